// Stand-in for OkHttp's Headers (obfuscated name a.r); hands on to the real okhttp3.Headers.
package a;

public class r {
    final okhttp3.Headers headers;

    private r(okhttp3.Headers headers) {
        this.headers = headers;
    }

    /** of */
    public static r a(String... namesAndValues) {
        return new r(okhttp3.Headers.of(namesAndValues));
    }
}
