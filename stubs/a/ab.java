// Stand-in for OkHttp's Response (obfuscated name a.ab); hands on to the real okhttp3.Response.
package a;

import java.io.Closeable;

public class ab implements Closeable {
    private final okhttp3.Response response;

    ab(okhttp3.Response response) {
        this.response = response;
    }

    /** code */
    public int b() {
        return response.code();
    }

    /** isSuccessful */
    public boolean c() {
        return response.isSuccessful();
    }

    /** message */
    public String d() {
        return response.message();
    }

    /** body */
    public ac g() {
        return response.body() == null ? null : new ac(response.body());
    }

    @Override
    public void close() {
        response.close();
    }

    @Override
    public String toString() {
        return response.toString();
    }
}
