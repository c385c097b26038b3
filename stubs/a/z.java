// Stand-in for OkHttp's Request and Request.Builder (obfuscated names a.z, a.z.a_2); hands on to the real okhttp3.Request.
package a;

import java.net.URL;

public class z {
    final okhttp3.Request request;

    z(okhttp3.Request request) {
        this.request = request;
    }

    @Override
    public String toString() {
        return request.toString();
    }

    /** Stand-in for Request.Builder. */
    public static class a_2 {
        private final okhttp3.Request.Builder builder = new okhttp3.Request.Builder();

        /** url */
        public a_2 a(String url) {
            builder.url(url);
            return this;
        }

        /** url */
        public a_2 a(URL url) {
            builder.url(url);
            return this;
        }

        /** header */
        public a_2 a(String name, String value) {
            builder.header(name, value);
            return this;
        }

        /** addHeader */
        public a_2 b(String name, String value) {
            builder.addHeader(name, value);
            return this;
        }

        /** get */
        public a_2 a() {
            builder.get();
            return this;
        }

        /** post */
        public a_2 a(aa body) {
            builder.post(body.body);
            return this;
        }

        /** delete */
        public a_2 b(aa body) {
            // A null body throws NullPointerException here, unlike OkHttp's
            // Request.Builder.delete, which accepts null and sends a DELETE with no body.
            builder.delete(body.body);
            return this;
        }

        /** put */
        public a_2 c(aa body) {
            builder.put(body.body);
            return this;
        }

        /** patch */
        public a_2 d(aa body) {
            builder.patch(body.body);
            return this;
        }

        /** build */
        public z b() {
            return new z(builder.build());
        }
    }
}
