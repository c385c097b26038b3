package com.raltatia.datacollection.measurements;

import android.app.Service;
import android.content.Intent;
import android.os.DeadObjectException;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.raltatia.datacollection.measurements.cell.LocationProvider;
import com.raltatia.datacollection.measurements.callbacks.Measurement;
import com.raltatia.datacollection.measurements.callbacks.MeasurementListener;
import com.raltatia.datacollection.signal.BundleProvider;
import com.raltatia.datacollection.signal.CellSignalBundle;
import com.raltatia.datacollection.signal.MeasurementCellInfo;
import com.raltatia.datacollection.signal.TelephonyCellInfo;
import com.raltatia.datacollection.signal.WifiSignalBundle;

import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Service which bound {@link #clients} use to receive UI measurements.
 */
public class UiMeasurementListenerService extends Service {

    /**
     * The Messenger which clients bind to.
     */
    final Messenger messenger = new Messenger(new UiServiceHandler());

    /**
     * The set of clients which have bound to this service.
     */
    static final Set<Messenger> clients = new CopyOnWriteArraySet<>();

    /**
     * The single {@link MeasurementListener} instance which sends measurements to the clients.
     */
    private com.raltatia.datacollection.measurements.callbacks.MeasurementListener listener;

    @Override
    public IBinder onBind(Intent intent) {
        // All bindings share this Messenger and therefore one handler and one client set.
        return messenger.getBinder();
    }

    @Override
    public void onDestroy() {
        if (listener != null) {
            UiMeasurement.removeListener(listener);
        }
        clients.clear();
        super.onDestroy();
    }

    /**
     * Handler which handles incoming Messages from clients.
     */
    class UiServiceHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Codes: 1 registers msg.replyTo, 2 unregisters it; replies are 3 for a single
            // measurement and 4, 5, 6 for a cell batch.
            switch (msg.what) {
                case 1:
                    // Register the client.
                    if (listener == null) {
                        // Built once and reused, so every registration passes the same instance to
                        // UiMeasurement.
                        listener = new MeasurementListener() {
                            @Override
                            public void onMeasurement(Measurement measurement) {
                                // Send response.
                                for (Messenger client : clients) {
                                    // The cast requires single measurements to be the concrete
                                    // measurements.Measurement type; anything else throws
                                    // ClassCastException.
                                    MeasurementCellInfo measurementCellInfo =
                                            new MeasurementCellInfo(
                                            (com.raltatia.datacollection.measurements.Measurement)
                                                    measurement);
                                    // The payload is built again for each client, inside the loop.
                                    sendWithData(client, 3,
                                            new WifiSignalBundle(measurementCellInfo,
                                                    LocationProvider.getInstance()));
                                }
                            }

                            @Override
                            public final void onMeasurements(List<Measurement> measurements) {
                                // Responses: start marker, one message per cell, end marker.
                                for (Messenger client : clients) {
                                    // Each client gets 4, then one 5 per cell, then 6. An empty
                                    // list still sends 4 and 6, so the client sees an empty batch.
                                    sendEmpty(client, 4);
                                    for (Measurement measurement : measurements) {
                                        // Each list entry must be a CellInfoSource, or the cast
                                        // throws partway through the batch.
                                        TelephonyCellInfo telephonyCellInfo =
                                                new TelephonyCellInfo(
                                                        (com.raltatia.datacollection.measurements
                                                                .cell
                                                                .CellInfoSource) measurement);
                                        sendWithData(client, 5,
                                                new CellSignalBundle(telephonyCellInfo));
                                    }
                                    sendEmpty(client, 6);
                                }
                            }
                        };
                    }
                    // Called on every registration; how duplicate adds behave depends on
                    // UiMeasurement.
                    UiMeasurement.addListener(listener);
                    clients.add(msg.replyTo);
                    MeasurementLauncher.MeasurementType.UI.start(new MeasurementTask("ui",
                            MeasurementLauncher.MeasurementType.UI, "", false));
                    break;
                case 2:
                    // Unregister the client.
                    clients.remove(msg.replyTo);
                    // Only the last unregister detaches the listener; a null listener is replaced
                    // first so removeListener never gets null.
                    if (clients.size() == 0) {
                        if (listener == null) {
                            // Matches the listener built in case 1, including the 4/5/6 batch
                            // framing.
                            listener = new MeasurementListener() {
                                @Override
                                public void onMeasurement(Measurement measurement) {
                                    // Send responses
                                    for (Messenger client : clients) {
                                        MeasurementCellInfo measurementCellInfo =
                                                new MeasurementCellInfo(
                                                (com.raltatia.datacollection.measurements
                                                        .Measurement) measurement);
                                        sendWithData(client, 3,
                                                new WifiSignalBundle(measurementCellInfo,
                                                        LocationProvider.getInstance()));
                                    }
                                }

                                @Override
                                public final void onMeasurements(List<Measurement> measurements) {
                                    for (Messenger client : clients) {
                                        sendEmpty(client, 4);
                                        for (Measurement measurement : measurements) {
                                            TelephonyCellInfo telephonyCellInfo =
                                                    new TelephonyCellInfo(
                                                            (com.raltatia.datacollection
                                                                    .measurements.cell
                                                                    .CellInfoSource) measurement);
                                            sendWithData(client, 5,
                                                    new CellSignalBundle(telephonyCellInfo));
                                        }
                                        sendEmpty(client, 6);
                                    }
                                }
                            };
                        }
                        // The listener field is kept, so a later registration reattaches the same
                        // instance.
                        UiMeasurement.removeListener(listener);
                    }
                    break;
                default:
                    super.handleMessage(msg);
            }
        }
    }


    /**
     * Sends a Message with data, ignoring delivery failures and dropping clients that have died.
     *
     * @param client The {@link UiMeasurementListenerService#clients} to which message is sent
     * @param what   The message code
     * @param data   The data which is sent in the {@link Message}
     */
    static void sendWithData(Messenger client, int what, BundleProvider data) {
        Message message = new Message();
        message.what = what;
        // Unlike sendEmpty, IllegalArgumentException is also swallowed here, so a failed send just
        // drops that message for that client, unless the client has died.
        message.setData(data.getBundle());
        try {
            client.send(message);
        } catch (DeadObjectException e) {
            clients.remove(client);
        } catch (RemoteException | IllegalArgumentException e) {
            // Ignored.
        }
    }

    /**
     * Sends a Message without data, ignoring delivery failures and dropping clients that have died.
     *
     * @param client The {@link UiMeasurementListenerService#clients} to which message is sent
     * @param what   The message code
     */
    static void sendEmpty(Messenger client, int what) {
        Message message = new Message();
        message.what = what;
        try {
            // A failure drops only this message; a dead client is removed from clients.
            client.send(message);
        } catch (DeadObjectException e) {
            clients.remove(client);
        } catch (RemoteException e) {
            // Ignored.
        }
    }
}
