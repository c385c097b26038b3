// Stand-in for OkHttp's Call (obfuscated name a.e); hands on to the real okhttp3.Call.
package a;

import java.io.IOException;

public class e {
    private final okhttp3.Call call;

    e(okhttp3.Call call) {
        this.call = call;
    }

    /** execute */
    public ab a() throws IOException {
        return new ab(call.execute());
    }
}
