// Stand-in for OkHttp's MediaType (obfuscated name a.u); hands on to the real okhttp3.MediaType.
package a;

public class u {
    final okhttp3.MediaType type;

    private u(okhttp3.MediaType type) {
        this.type = type;
    }

    /** parse: null when the text is no media type */
    public static u a(String text) {
        okhttp3.MediaType type = okhttp3.MediaType.parse(text);
        return type == null ? null : new u(type);
    }

    @Override
    public String toString() {
        return type.toString();
    }
}
