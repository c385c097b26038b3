/*
 * Relays core measurement events to bound clients over Android Messenger IPC. Clients bind through
 * onBind, then send message code 1 to register their replyTo Messenger and code 2 to unregister
 * it, and CoreServiceHandler handles both on its handler's thread. One MeasurementListener,
 * created lazily, is attached to CoreMeasurement and sends a bare message with code 3 to every
 * registered client for each single measurement. The listener is detached when the client set
 * becomes empty or the service is destroyed, and the static client set is shared by all instances
 * of the service.
 */
package com.raltatia.datacollection.measurements;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.raltatia.datacollection.measurements.callbacks.Measurement;
import com.raltatia.datacollection.measurements.callbacks.MeasurementListener;

import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Service which bound {@link #clients} use to get notified of core measurements.
 */
public class CoreMeasurementListenerService extends Service {

    /**
     * The Messenger which clients bind to.
     */
    final Messenger messenger = new Messenger(new CoreServiceHandler());

    /**
     * The set of clients which have bound to this service.
     */
    static final Set<Messenger> clients = new CopyOnWriteArraySet<>();

    /**
     * The single {@link MeasurementListener} instance which notifies the clients.
     */
    private com.raltatia.datacollection.measurements.callbacks.MeasurementListener listener;

    @Override
    public IBinder onBind(Intent intent) {
        // Every bind returns the same Messenger binder, so all clients talk to the single
        // CoreServiceHandler.
        return messenger.getBinder();
    }

    @Override
    public void onDestroy() {
        // The listener exists only after a first registration, so the null check covers a service
        // destroyed without ever having a client.
        if (listener != null) {
            CoreMeasurement.removeListener(listener);
        }
        // clients is static and would otherwise outlive this service instance, so it is emptied
        // here.
        clients.clear();
        super.onDestroy();
    }

    /**
     * Handler which handles incoming messages from clients.
     */
    class CoreServiceHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Register the client.
                    if (listener == null) {
                        // Created only once and kept in the field, so later registrations and the
                        // unregister path reuse the same listener object.
                        listener = new MeasurementListener() {
                            @Override
                            public void onMeasurement(Measurement measurement) {
                                // Notify every client.
                                for (Messenger client : clients) {
                                    Message response = new Message();
                                    // The message carries only code 3 and no data, so clients
                                    // learn that a measurement happened but not its values.
                                    response.what = 3;
                                    try {
                                        // A client that has died is dropped from clients, and the
                                        // listener is detached once no clients remain.
                                        client.send(response);
                                    } catch (RemoteException e) {
                                        clients.remove(client);
                                        if (clients.isEmpty()) {
                                            CoreMeasurement.removeListener(this);
                                        }
                                    }
                                }
                            }

                            // Batched measurements are not relayed; only single measurements reach
                            // clients.
                            @Override
                            public final void onMeasurements(List<Measurement> measurements) {
                                // Do nothing.
                            }
                        };
                    }
                    CoreMeasurement.addListener(listener);
                    // Being a set, registering the same replyTo twice keeps one entry; the
                    // copy-on-write set lets the listener loop over it while it removes dead
                    // clients.
                    clients.add(msg.replyTo);
                    break;
                case 2:
                    // Unregister the client.
                    clients.remove(msg.replyTo);
                    // When the last client leaves, the listener is detached from CoreMeasurement
                    // but kept in the field, so a later registration reattaches the same object.
                    if (clients.size() == 0) {
                        if (listener == null) {
                            listener = new MeasurementListener() {
                                @Override
                                public void onMeasurement(Measurement measurement) {
                                    // Notify every client.
                                    for (Messenger client : clients) {
                                        Message response = new Message();
                                        response.what = 3;
                                        try {
                                            client.send(response);
                                        } catch (RemoteException e) {
                                            clients.remove(client);
                                            if (clients.isEmpty()) {
                                                CoreMeasurement.removeListener(this);
                                            }
                                        }
                                    }
                                }

                                @Override
                                public final void onMeasurements(List<com.raltatia.datacollection.measurements.callbacks.Measurement> measurements) {
                                    // do nothing
                                }
                            };
                        }
                        CoreMeasurement.removeListener(listener);
                    }
                    break;
                default:
                    // Codes other than 1 and 2 go to the base Handler.
                    super.handleMessage(msg);
            }
        }
    }
}
