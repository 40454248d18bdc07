package a.b.e;

public final class v extends org.jsoup.select.Evaluator {
    private String a;

    public v(String id) {
        this.a = id;
    }

    @Override
    public final boolean matches(org.jsoup.nodes.Element root, org.jsoup.nodes.Element element) {
        // A missing id is compared as an empty string, so null never reaches equals.
        return a.equals(element.attr("id") == null ? "" : element.attr("id"));
    }

    @Override
    public final String toString() {
        return String.format("#%s", a);
    }
}
