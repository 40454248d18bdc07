package a.b.e;

public abstract class x extends org.jsoup.select.Evaluator {
    /**
     * Package-visible index that the subclass matchers compare p() against.
     */
    int a;

    public x(int index) {
        this.a = index;
    }
}
