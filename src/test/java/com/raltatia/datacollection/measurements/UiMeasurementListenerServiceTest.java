package com.raltatia.datacollection.measurements;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.telephony.TelephonyManager;

import com.raltatia.datacollection.DataCollectionTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.CellIdentityLteBuilder;
import org.robolectric.shadows.CellInfoLteBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The live signal feed a bound client gets.
 */
@RunWith(RobolectricTestRunner.class)
public class UiMeasurementListenerServiceTest {

    private Application app;

    @Before
    public void setUp() {
        app = DataCollectionTestSupport.reset();
    }

    @Test
    public void aRegisteredClientGetsTheSignalAndTheCellBatch() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setAllCellInfo(Collections.singletonList(CellInfoLteBuilder.newBuilder().setRegistered(true)
                .setCellIdentity(CellIdentityLteBuilder.newBuilder().setCi(42).setPci(3).setTac(7).build()).build()));

        final List<Message> received = new ArrayList<>();
        Messenger client = new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                Message copy = Message.obtain(msg);
                received.add(copy);
            }
        });
        UiMeasurementListenerService service = Robolectric.buildService(UiMeasurementListenerService.class).create().get();
        Messenger serviceMessenger = new Messenger(service.onBind(new Intent()));
        Message register = Message.obtain(null, 1);
        register.replyTo = client;
        serviceMessenger.send(register);
        shadowOf(Looper.getMainLooper()).idle();

        DataCollectionTestSupport.waitFor("the signal message", () -> {
            for (Message m : received) {
                if (m.what == 3) {
                    return true;
                }
            }
            return false;
        }, 10000);

        List<Integer> codes = new ArrayList<>();
        for (Message m : received) {
            codes.add(m.what);
        }
        // A cell batch is framed by 4 and 6, with one 5 per cell.
        int start = codes.indexOf(4);
        assertTrue(start >= 0);
        assertEquals(Integer.valueOf(5), codes.get(start + 1));
        assertEquals(Integer.valueOf(6), codes.get(start + 2));
        assertEquals("LTE", received.get(start + 1).getData().getString("type"));
        for (Message m : received) {
            if (m.what == 3) {
                assertTrue(m.getData().containsKey("time"));
            }
        }

        Message unregister = Message.obtain(null, 2);
        unregister.replyTo = client;
        serviceMessenger.send(unregister);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(UiMeasurementListenerService.clients.isEmpty());
    }
}
