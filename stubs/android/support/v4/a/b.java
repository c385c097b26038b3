// Stand-in for the support library's ContextCompat under its obfuscated name android.support.v4.a.b.
package android.support.v4.a;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

public class b extends ContextCompat {
    /** getDrawable */
    public static Drawable a(Context context, int id) {
        return getDrawable(context, id);
    }
}
