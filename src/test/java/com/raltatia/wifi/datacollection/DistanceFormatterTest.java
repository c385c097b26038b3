/*
 * Checks distance formatting in both unit systems: 333 m still shows in metres and 1500 m as "1.5
 * km", then yards and miles once the setting is switched. refreshUnits is called after each
 * setting change so the formatter picks it up.
 */
package com.raltatia.wifi.datacollection;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.raltatia.wifi.helpers.WifiSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DistanceFormatterTest {

	@Test
	public void switchesUnitAt333MetresAndFollowsTheUnitSetting() {
		Context c = RuntimeEnvironment.getApplication();
		WifiSettings.setUsesKilometres(c, true);
		DistanceFormatter.refreshUnits(c);
		assertEquals("333 m", DistanceFormatter.formatDistance(333, c));
		assertEquals("1.5 km", DistanceFormatter.formatDistance(1500, c));

		WifiSettings.setUsesKilometres(c, false);
		DistanceFormatter.refreshUnits(c);
		// 300 m is 328.08 yards, shown as "328 yds"; 2000 m is about 1.24 miles, shown as "1.2
		// mil".
		assertEquals("328 yds", DistanceFormatter.formatDistance(300, c));
		assertEquals("1.2 mil", DistanceFormatter.formatDistance(2000, c));
	}
}
