package a.b.e;

public final class z extends x {
    public z(int index) {
        super(index);
    }

    @Override
    public final boolean matches(org.jsoup.nodes.Element root, org.jsoup.nodes.Element element) {
        // Strictly less, so the element at index a itself does not match.
        return element.elementSiblingIndex() < a;
    }

    @Override
    public final String toString() {
        return String.format(":lt(%d)", a);
    }
}
