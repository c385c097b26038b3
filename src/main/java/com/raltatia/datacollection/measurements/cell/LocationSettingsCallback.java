/*
 * Receives the asynchronous result of the location settings check started in
 * LocationProvider.onConnected and records it in that provider's locationEnabled flag.
 */
package com.raltatia.datacollection.measurements.cell;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.LocationSettingsResult;

class LocationSettingsCallback implements ResultCallback
{
    final LocationProvider locationProvider;

    LocationSettingsCallback(LocationProvider locationProvider) {
        this.locationProvider = locationProvider;
    }


    @Override
    public void onResult(Result result) {
        // The cast relies on this callback being attached only to a checkLocationSettings result.
        LocationSettingsResult locationSettingsResult = (LocationSettingsResult) result;

        new StringBuilder("onResult() called with: locationSettingsResult = [").append(locationSettingsResult).append("]");

        int status = locationSettingsResult.getStatus().getStatusCode();

        switch (status) {
            case 0: { // success
                locationProvider.locationSettings.locationEnabled.set(true);
                break;
            }

            // Any non-zero status, including codes that only ask the user to change settings,
            // marks location as disabled.
            default: {
                locationProvider.locationSettings.locationEnabled.set(false);
                break;
            }
        }
    }
}
