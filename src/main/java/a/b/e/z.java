package a.b.e;

public final class z extends x {
    public z(int index) {
        super(index);
    }

    @Override
    public final boolean a(a.b.b.i root, a.b.b.i element) {
        // Strictly less, so the element at index a itself does not match.
        return element.p() < a;
    }

    @Override
    public final String toString() {
        return String.format(":lt(%d)", a);
    }
}
