package org.jsoup.select;

import org.jsoup.nodes.Element;

public final class IndexEquals extends IndexEvaluator {
    public IndexEquals(int index) {
        super(index);
    }

    @Override
    public final boolean matches(Element root, Element element) {
        // Matches only when the sibling index equals the index given at construction.
        return element.elementSiblingIndex() == a;
    }

    @Override
    public final String toString() {
        return String.format(":eq(%d)", a);
    }
}
