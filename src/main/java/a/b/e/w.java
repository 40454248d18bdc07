package a.b.e;

public final class w extends x {
    public w(int index) {
        super(index);
    }

    @Override
    public final boolean matches(org.jsoup.nodes.Element root, org.jsoup.nodes.Element element) {
        // Matches only when p() equals the index given at construction.
        return element.elementSiblingIndex() == a;
    }

    @Override
    public final String toString() {
        return String.format(":eq(%d)", a);
    }
}
