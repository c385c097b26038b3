/*
 * Checks ConfigHolder's merged config. Built-in defaults are replaced by values stored through
 * DataCollectionTestSupport.setConfig once the config reloads. The tests also cover the ping host
 * list parsed from one stored string and the MeasurementConfig built for the video test type. Each
 * test resets the module's statics first, so a value stored by one test is not seen by the next.
 */
package com.raltatia.datacollection.config;

import com.raltatia.datacollection.DataCollectionTestSupport;
import com.raltatia.datacollection.measurements.MeasurementLauncher.MeasurementType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The loaded config: built-in values, with stored values on top.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfigHolderTest {

    @Before
    public void setUp() {
        DataCollectionTestSupport.reset();
    }

    @Test
    public void storedValuesOverrideTheBuiltInOnes() {
        // Before any override, the defaults are event-driven on and a cell sample end of 60000.
        assertTrue(ConfigHolder.getInstance().settings.isEventDriven());
        assertEquals(60000, ConfigHolder.getInstance().settings.getCellSampleEnd());

        DataCollectionTestSupport.setConfig("event_driven", "false");
        // The key cell_sample_interval_ms is the one that getCellSampleEnd reads, as the 30000
        // asserted below shows.
        DataCollectionTestSupport.setConfig("cell_sample_interval_ms", "30000");

        // get is read here and getInstance above, and both must return the reloaded values.
        assertFalse(ConfigHolder.get().settings.isEventDriven());
        assertEquals(30000, ConfigHolder.get().settings.getCellSampleEnd());
    }

    @Test
    public void pingHostsAreReadAsUrlAndNamePairs() {
        // Entries are split on commas, and each entry's url and name on the pipe. With no pipe, as
        // in the second entry, the name is expected to be the url itself.
        DataCollectionTestSupport.setConfig("ping_hosts", "https://a.example/p|first, https://b.example/p");

        List<PingHost> hosts = ConfigHolder.getInstance().getPingHosts();
        assertEquals(2, hosts.size());
        assertEquals("https://a.example/p", hosts.get(0).url);
        assertEquals("first", hosts.get(0).name);
        assertEquals("https://b.example/p", hosts.get(1).name);
    }

    @Test
    public void eachVideoTestGetsTheConfiguredVideo() {
        DataCollectionTestSupport.setConfig("video_url", "https://video.example/clip.mp4");

        // The configured video_url is expected on the config built for this type, and both its
        // type and its measurementNames entry equal the enum constant's name.
        MeasurementConfig config = ConfigHolder.getSensorMeasurement(MeasurementType.CORE_X_FACEBOOK_MEDIA_PLAYER_VIDEOTEST);
        assertEquals("https://video.example/clip.mp4", config.url);
        assertEquals("CORE_X_FACEBOOK_MEDIA_PLAYER_VIDEOTEST", config.type);
        assertEquals("CORE_X_FACEBOOK_MEDIA_PLAYER_VIDEOTEST",
                ConfigHolder.measurementNames.get(MeasurementType.CORE_X_FACEBOOK_MEDIA_PLAYER_VIDEOTEST));
    }
}
