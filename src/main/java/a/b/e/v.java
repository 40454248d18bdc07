package a.b.e;

public final class v extends g {
    private String a;

    public v(String id) {
        this.a = id;
    }

    @Override
    public final boolean a(a.b.b.i root, a.b.b.i element) {
        // A missing id is compared as an empty string, so null never reaches equals.
        return a.equals(element.d("id") == null ? "" : element.d("id"));
    }

    @Override
    public final String toString() {
        return String.format("#%s", a);
    }
}
