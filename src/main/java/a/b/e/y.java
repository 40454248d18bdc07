package a.b.e;

public final class y extends x {
    public y(int index) {
        super(index);
    }

    @Override
    public final boolean a(a.b.b.i root, a.b.b.i element) {
        // Strictly greater, so the element at index a itself does not match.
        return element.p() > a;
    }

    @Override
    public final String toString() {
        return String.format(":gt(%d)", a);
    }
}
