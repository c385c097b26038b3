// Stand-in for Google Play services' Result (real name): what a PendingResult delivers.
package com.google.android.gms.common.api;

public interface Result {
}
