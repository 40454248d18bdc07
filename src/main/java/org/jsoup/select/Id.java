/*
 * Selector evaluator that matches elements whose id attribute equals a exactly, with case
 * counting; toString renders it as "#" followed by a.
 */
package org.jsoup.select;

import org.jsoup.nodes.Element;

public final class Id extends Evaluator {
    private String a;

    public Id(String id) {
        this.a = id;
    }

    @Override
    public final boolean matches(Element root, Element element) {
        return a.equals(element.attr("id") == null ? "" : element.attr("id"));
    }

    @Override
    public final String toString() {
        return String.format("#%s", a);
    }
}
