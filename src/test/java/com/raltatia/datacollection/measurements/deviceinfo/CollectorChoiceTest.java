package com.raltatia.datacollection.measurements.deviceinfo;

import android.app.Application;
import android.content.pm.PackageInfo;

import com.raltatia.datacollection.DataCollectionTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Which of several sibling apps collects.
 */
@RunWith(RobolectricTestRunner.class)
public class CollectorChoiceTest {

    private Application app;

    @Before
    public void setUp() {
        app = DataCollectionTestSupport.reset();
    }

    private void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    @Test
    public void thisAppCollectsUnlessTheFirstSiblingIsInstalled() {
        assertTrue(DeviceInfo.isCollectionAllowed(app));

        install("meteor.test.and.grade.internet.connection.speed");
        assertTrue(DeviceInfo.isCollectionAllowed(app));

        install("com.staircase3.raltatia");
        assertFalse(DeviceInfo.isCollectionAllowed(app));
    }

    @Test
    public void withoutAContextNothingCollects() {
        assertFalse(DeviceInfo.isCollectionAllowed(null));
    }
}
