package org.jsoup.select;

public abstract class IndexEvaluator extends Evaluator {
    /**
     * Package-visible index that the subclass matchers compare the sibling index against.
     */
    int a;

    public IndexEvaluator(int index) {
        this.a = index;
    }
}
