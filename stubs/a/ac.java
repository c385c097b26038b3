// Stand-in for OkHttp's ResponseBody (obfuscated name a.ac); hands on to the real okhttp3.ResponseBody.
package a;

import java.io.Closeable;
import java.io.IOException;

public class ac implements Closeable {
    private final okhttp3.ResponseBody body;

    ac(okhttp3.ResponseBody body) {
        this.body = body;
    }

    /** string */
    public String e() throws IOException {
        return body.string();
    }

    @Override
    public void close() {
        body.close();
    }
}
