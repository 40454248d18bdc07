package org.jsoup.select;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public abstract class CssNthEvaluator extends Evaluator {
    protected final int a;
    protected final int b;

    public CssNthEvaluator(int step, int offset) {
        this.a = step;
        this.b = offset;
    }

    protected abstract int calculatePosition(Element element);

    protected abstract String getPseudoClass();

    @Override
    public final boolean matches(Element root, Element element) {
        Element parent = element.parent();
        boolean matches;

        // Elements with no parent, or whose parent is the Document, never match.
        if (parent == null || parent instanceof Document) {
            matches = false;
        } else {
            int pos = calculatePosition(element);
            if (a == 0) {
                matches = pos == b;
            } else {
                // Matches pos = a*n + b for some n >= 0. For example, a=2, b=1 accepts 1, 3, 5,
                // and a=-1, b=3 accepts 1 to 3.
                matches = ((pos - b) * a >= 0 && (pos - b) % a == 0);
            }
        }

        return matches;
    }

    @Override
    public String toString() {
        if (a == 0)
            return String.format(":%s(%d)", getPseudoClass(), b);
        else if (b == 0)
            return String.format(":%s(%dn)", getPseudoClass(), a);
        else
            return String.format(":%s(%dn%+d)", getPseudoClass(), a, b);
    }
}
