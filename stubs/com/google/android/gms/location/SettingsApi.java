// Stand-in for Google Play services' SettingsApi (never named by the app: the type of
// LocationServices.SettingsApi): the check answers from the platform LocationManager, status 0 when
// location is on, 6 (resolution required) when it is off, delivered on the client's thread.
package com.google.android.gms.location;

import android.content.Context;
import android.location.LocationManager;
import android.os.Handler;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public final class SettingsApi {
    SettingsApi() {
    }

    public PendingResult<LocationSettingsResult> checkLocationSettings(GoogleApiClient client,
                                                                      LocationSettingsRequest request) {
        LocationManager locationManager =
                (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
        Status status = new Status(locationManager.isLocationEnabled() ? 0 : 6);
        return new PendingResult<LocationSettingsResult>(new LocationSettingsResult(status),
                new Handler(client.getLooper()));
    }
}
