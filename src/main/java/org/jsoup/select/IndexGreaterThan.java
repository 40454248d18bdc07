/*
 * Selector evaluator for :gt that matches elements whose zero-based index among their element
 * siblings is above a; an a of 1 matches the third sibling onward.
 */
package org.jsoup.select;

import org.jsoup.nodes.Element;

public final class IndexGreaterThan extends IndexEvaluator {
    public IndexGreaterThan(int index) {
        super(index);
    }

    @Override
    public final boolean matches(Element root, Element element) {
        return element.elementSiblingIndex() > a;
    }

    @Override
    public final String toString() {
        return String.format(":gt(%d)", a);
    }
}
