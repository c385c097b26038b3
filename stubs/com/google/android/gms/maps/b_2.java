// Stand-in for Google Play services' maps CameraUpdateFactory under its second obfuscated name b_2:
// the factory b, which it extends.
package com.google.android.gms.maps;

public class b_2 extends b {
}
