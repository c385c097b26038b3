// Stand-in for OkHttp's RequestBody (obfuscated name a.aa); hands on to the real okhttp3.RequestBody.
package a;

public class aa {
    final okhttp3.RequestBody body;

    aa(okhttp3.RequestBody body) {
        this.body = body;
    }

    /** create */
    public static aa a(u type, String content) {
        return new aa(okhttp3.RequestBody.create(type == null ? null : type.type, content));
    }

    /** create */
    public static aa a(u type, byte[] content) {
        return new aa(okhttp3.RequestBody.create(type == null ? null : type.type, content));
    }
}
