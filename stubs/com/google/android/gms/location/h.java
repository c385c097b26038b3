// Stand-in for Google Play services' LocationServices under the obfuscated name h: a is the API, b the
// fused location provider, the same objects as in LocationServices, which it extends.
package com.google.android.gms.location;

import com.google.android.gms.common.api.Api;

public class h extends LocationServices {
    public static final Api a = API;
    public static final FusedLocationProviderApi b = FusedLocationApi;
}
