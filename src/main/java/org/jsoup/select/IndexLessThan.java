/*
 * Selector evaluator for :lt that matches elements whose zero-based index among their element
 * siblings is below a; an a of 2 matches only the first two.
 */
package org.jsoup.select;

import org.jsoup.nodes.Element;

public final class IndexLessThan extends IndexEvaluator {
    public IndexLessThan(int index) {
        super(index);
    }

    @Override
    public final boolean matches(Element root, Element element) {
        return element.elementSiblingIndex() < a;
    }

    @Override
    public final String toString() {
        return String.format(":lt(%d)", a);
    }
}
