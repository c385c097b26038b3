// Stand-in for the support library's ActivityCompat (a ContextCompat).
package android.support.v4.app;

import android.support.v4.content.ContextCompat;

public class ActivityCompat extends ContextCompat {
}
