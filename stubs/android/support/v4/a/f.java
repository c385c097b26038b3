// Stand-in for the support library's CursorLoader (obfuscated name android.support.v4.a.f): the platform's
// CursorLoader.
package android.support.v4.a;

import android.content.Context;
import android.content.CursorLoader;
import android.database.Cursor;
import android.net.Uri;

public class f extends CursorLoader implements i<Cursor> {
    public f(Context context, Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        super(context, uri, projection, selection, selectionArgs, sortOrder);
    }
}
