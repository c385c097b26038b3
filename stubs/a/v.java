// Stand-in for OkHttp's MultipartBody and MultipartBody.Builder (obfuscated names a.v, a.v.a_2); hands on to the real okhttp3.MultipartBody.
package a;

public class v extends aa {

    v(okhttp3.MultipartBody body) {
        super(body);
    }

    /** Stand-in for MultipartBody.Builder. */
    public static class a_2 {
        private final okhttp3.MultipartBody.Builder builder;

        public a_2() {
            builder = new okhttp3.MultipartBody.Builder();
        }

        public a_2(String boundary) {
            builder = new okhttp3.MultipartBody.Builder(boundary);
        }

        /** setType */
        public a_2 a(u type) {
            builder.setType(type.type);
            return this;
        }

        /** addPart */
        public a_2 a(r headers, aa body) {
            builder.addPart(headers.headers, body.body);
            return this;
        }

        /** build */
        public v a() {
            return new v(builder.build());
        }
    }
}
