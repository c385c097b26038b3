// Stand-in for okio's ByteString (obfuscated name b.f); hands on to the real okio.ByteString.
package b;

public class f {
    private final okio.ByteString bytes;

    private f(okio.ByteString bytes) {
        this.bytes = bytes;
    }

    /** decodeBase64: null when the text is no Base64 */
    public static f b(String base64) {
        okio.ByteString bytes = okio.ByteString.decodeBase64(base64);
        return bytes == null ? null : new f(bytes);
    }

    /** toByteArray */
    public byte[] h() {
        return bytes.toByteArray();
    }
}
