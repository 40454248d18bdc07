package a.b.e;

public final class w extends x {
    public w(int index) {
        super(index);
    }

    @Override
    public final boolean a(a.b.b.i root, a.b.b.i element) {
        // Matches only when p() equals the index given at construction.
        return element.p() == a;
    }

    @Override
    public final String toString() {
        return String.format(":eq(%d)", a);
    }
}
