package a.b.e;

public final class y extends x {
    public y(int index) {
        super(index);
    }

    @Override
    public final boolean matches(org.jsoup.nodes.Element root, org.jsoup.nodes.Element element) {
        // Strictly greater, so the element at index a itself does not match.
        return element.elementSiblingIndex() > a;
    }

    @Override
    public final String toString() {
        return String.format(":gt(%d)", a);
    }
}
