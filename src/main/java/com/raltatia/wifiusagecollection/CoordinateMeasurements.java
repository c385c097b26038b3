/*
 * Takes one measurement record per Wi-Fi connect or disconnect. It either resets or collects power
 * and screen statistics, starts sensor listeners and the measurement classes, then saves the
 * record to the database after a delay. Every step writes into the same MeasurementData object,
 * which the delayed save reads.
 */
package com.raltatia.wifiusagecollection;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.raltatia.wifiusagecollection.base.SensorListenerFactory;
import com.raltatia.wifiusagecollection.base.SensorReading;
import com.raltatia.wifiusagecollection.measurement.BatteryStateMeasurement;
import com.raltatia.wifiusagecollection.measurement.LocationMeasurement;
import com.raltatia.wifiusagecollection.measurement.NetworkTrafficMeasurement;
import com.raltatia.wifiusagecollection.measurement.PhoneNetworkMeasurement;
import com.raltatia.wifiusagecollection.measurement.WifiMeasurement;

public class CoordinateMeasurements extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("WifiMeasurement", "onStartCommand");
        startMeasurement(intent, this);
        // If the system kills the service, it is not restarted until a new start intent arrives,
        // so a killed run is simply lost.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is only driven through startService.
        return null;
    }

    public void startMeasurement(Intent intent, Context context) {
        boolean just_conn = intent.getExtras().getString("wifi_state").equals("wifi_conn");
        Log.e("WifiMeasurement", "Just conn "+just_conn);
        final MeasurementData measurementData = new MeasurementData();
        measurementData.setConnected(just_conn);

        // A connect starts a fresh counting period by resetting the power and screen statistics. A
        // disconnect copies the statistics gathered since then into this record.
        if (just_conn) {
            PowerConnectedReceiver.resetPowerStats(context);
            ScreenReceiver.resetScreenStats(context);
        } else {
            PowerConnectedReceiver.collectPowerStats(context, measurementData);
            ScreenReceiver.collectScreenStats(context, measurementData);
        }
        Log.d("WifiMeasurement", "kick off listeners");

        // The factory is given the same measurementData, so sensor readings land in the record
        // that gets saved.
        SensorListenerFactory sensorFactory = SensorListenerFactory.getInstance(context, measurementData);
        for (int type : SensorReading.SENSOR_TYPES) {
            sensorFactory.registerSensor(type);
        }

        // Orientation callbacks also write into the shared record, whenever they fire.
        SensorListenerFactory.addOrientationListener(new SensorListenerFactory.OrientationListener() {
            @Override
            public void onOrientation(float[] orientation) {
                measurementData.putOrientation(orientation);
            }
        });
        // The listeners are unregistered two seconds later, after their first readings.
        sensorFactory.killAllListeners(context);

        (new WifiMeasurement(context, measurementData)).scheduleRecord();
        (new PhoneNetworkMeasurement(context, measurementData)).measure();
        (new LocationMeasurement(context, measurementData)).measure();
        (new NetworkTrafficMeasurement(context, measurementData)).measure();
        (new BatteryStateMeasurement(context, measurementData)).measure();

        Runnable r = new Runnable() {
            @Override
            public void run() {
                WifiUsageDatabase db = WifiUsageDatabase.getInstance(context);
                // Locking the shared database instance keeps concurrent saves from interleaving
                // their open, save and close calls.
                synchronized (db) {
                    db.open();
                    db.saveReading(measurementData, context);
                    db.close();
                }
            }
        };

        // The save runs 25 seconds later on this thread's looper. Anything written into
        // measurementData after that point is not stored.
        new Handler().postDelayed(r, 1000*25);
    }
}
