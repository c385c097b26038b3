// Stand-in for OkHttp's OkHttpClient (obfuscated name a.w); hands on to the real okhttp3.OkHttpClient.
package a;

import java.util.concurrent.TimeUnit;

public class w {
    final okhttp3.OkHttpClient client;

    public w() {
        this(new okhttp3.OkHttpClient());
    }

    w(okhttp3.OkHttpClient client) {
        this.client = client;
    }

    /** newBuilder */
    public a y() {
        return new a(client.newBuilder());
    }

    /** newCall */
    public e a(z request) {
        return new e(client.newCall(request.request));
    }

    /** Stand-in for OkHttpClient.Builder. */
    public static class a {
        private final okhttp3.OkHttpClient.Builder builder;

        a(okhttp3.OkHttpClient.Builder builder) {
            this.builder = builder;
        }

        /** connectTimeout */
        public a a(long timeout, TimeUnit unit) {
            builder.connectTimeout(timeout, unit);
            return this;
        }

        /** readTimeout */
        public a b(long timeout, TimeUnit unit) {
            builder.readTimeout(timeout, unit);
            return this;
        }

        /** followSslRedirects */
        public a a(boolean follow) {
            builder.followSslRedirects(follow);
            return this;
        }

        /** build */
        public w a() {
            return new w(builder.build());
        }
    }
}
