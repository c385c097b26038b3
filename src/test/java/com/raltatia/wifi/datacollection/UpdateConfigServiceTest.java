/*
 * Checks that a config update broadcast makes the formatter follow a changed unit setting.
 * UpdateConfigReceiver starts UpdateConfigService, and running that service's start command
 * switches 200 m from metres to yards without the test calling refreshUnits.
 */
package com.raltatia.wifi.datacollection;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.raltatia.wifi.helpers.WifiSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UpdateConfigServiceTest {

    @Test
    public void aConfigUpdateMakesDistancesFollowTheChangedUnitSetting() {
        Application app = RuntimeEnvironment.getApplication();
        WifiSettings.setUsesKilometres(app, true);
        DistanceFormatter.refreshUnits(app);
        assertEquals("200 m", DistanceFormatter.formatDistance(200, app));

        WifiSettings.setUsesKilometres(app, false);
        new UpdateConfigReceiver().onReceive(app, new Intent());
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(UpdateConfigService.class.getName(), started.getComponent().getClassName());
        // Robolectric does not run started services by itself, so the service is built from the
        // captured intent and its start command is called with flags 0 and start id 1.
        Robolectric.buildService(UpdateConfigService.class, started).create().startCommand(0, 1);

        // 200 m is 218.7 yards and shows as "218 yds"; the inline form joins the number and unit
        // with a non-breaking space.
        assertEquals("218 yds", DistanceFormatter.formatDistance(200, app));
        assertEquals("218\u00a0yds", DistanceFormatter.formatDistanceInline(200, app));
    }
}
