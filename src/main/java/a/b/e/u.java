package a.b.e;

public abstract class u extends org.jsoup.select.Evaluator {
    protected final int a;
    protected final int b;

    public u(int step, int offset) {
        this.a = step;
        this.b = offset;
    }

    protected abstract int a(org.jsoup.nodes.Element element);

    protected abstract String a();

    @Override
    public final boolean matches(org.jsoup.nodes.Element root, org.jsoup.nodes.Element element) {
        org.jsoup.nodes.Element parent = element.parent();
        boolean matches;

        // Elements with no parent, or whose parent is an a.b.b.e, never match.
        if (parent == null || parent instanceof org.jsoup.nodes.Document) {
            matches = false;
        } else {
            int pos = a(element);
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
            return String.format(":%s(%d)", a(), b);
        else if (b == 0)
            return String.format(":%s(%dn)", a(), a);
        else
            return String.format(":%s(%dn%+d)", a(), a, b);
    }
}
