package com.raltatia.datacollection.measurements.telephony;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.telephony.PhoneStateListener;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import com.raltatia.datacollection.DataCollectionApp;
import com.raltatia.datacollection.permissions.FeatureGate;
import com.raltatia.datacollection.storage.SubscriptionResolver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Monitors for events published by a {@link TelephonyManager} using a {@link PhoneStateListener}
 * Extension classes are expected to override the {@link #createListener(TelephonyManager)}
 * and {@link #getEventFlags()}
 */
public abstract class PhoneStateMonitor implements com.raltatia.datacollection.measurements.MeasurementSpec {

    /**
     * Listeners are created on this thread, so their callbacks arrive on its looper rather than on
     * the main thread.
     */
    private HandlerThread handlerThread;

    /**
     * Keyed by manager so stop can unregister each listener from the manager it was registered on.
     */
    private final Map<TelephonyManager, PhoneStateListener> listeners = new HashMap<>();

    /**
     * Guards start and stop so each runs once per state change; repeated calls do nothing.
     */
    private final AtomicBoolean running = new AtomicBoolean(false);

    private List<TelephonyManager> phoneManagers;

    /**
     * The thread is started at construction so start can post to its looper straight away.
     */
    PhoneStateMonitor() {
        // Start the handler thread
        startThread();
    }

    @Override
    public final void start() {
        // Be careful not to allow multiple initialisations!
        if (running.compareAndSet(false, true)) {
        // From N on, one manager per resolved subscription, so each SIM gets its own listener.
        // Earlier versions use the single default manager.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            SubscriptionManager subscriptionManager = (SubscriptionManager) DataCollectionApp.context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
            SubscriptionResolver resolver = new SubscriptionResolver(FeatureGate.getInstance(), subscriptionManager);
            phoneManagers = resolver.getTelephonyManagers();
        } else {
            phoneManagers = new ArrayList<>();
            TelephonyManager phoneStateManager = (TelephonyManager) DataCollectionApp.context.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
            phoneManagers.add(phoneStateManager);
        }
        if (handlerThread.getLooper() == null ) {
            // The Looper on the Handler Thread has been released;
            // Resurrect it, otherwise the PhoneStateListeners will never give us any results
            startThread();
        }
        // Listeners are created inside the posted runnable so they bind to the handler thread's
        // looper, not the caller's.
        new Handler(handlerThread.getLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (TelephonyManager phoneManager : phoneManagers) {
                    final PhoneStateListener phoneStateListener = createListener(phoneManager);
                    phoneManager.listen(phoneStateListener, getEventFlags());
                    listeners.put(phoneManager, phoneStateListener);
                }
            }
        });
        } else {
            // Already running
        }
    }

    @Override
    public final void stop() {
        if (running.compareAndSet(true, false)) {
            if (handlerThread != null) {
                // After quit the thread ends and getLooper returns null, which start uses to
                // recreate the thread.
                handlerThread.quit();
            }

            for (Map.Entry<TelephonyManager, PhoneStateListener> entry : listeners.entrySet()) {
                TelephonyManager telephonyManager = entry.getKey();
                PhoneStateListener listener = entry.getValue();

                if (listener != null) {
                    // LISTEN_NONE unregisters the listener from this manager.
                    telephonyManager.listen(listener, PhoneStateListener.LISTEN_NONE);
                }
                // Called even when the listener is null, so subclasses can drop per-manager state.
                releaseListener(telephonyManager);
            }
            // Cleared so a later start registers fresh listeners with no stale entries.
            listeners.clear();
        } else {
            // Not running
        }
    }

    private void startThread() {
        // Always a new HandlerThread, because a thread that has quit cannot be started again.
        handlerThread = new HandlerThread(getName());
        handlerThread.start();
    }

    /**
     * Creates a new {@link PhoneStateListener} instance to listen for {@link #getEventFlags()}
     * See {@link PhoneStateListener#LISTEN_CELL_LOCATION} for valid event types.
     */
    abstract PhoneStateListener createListener(TelephonyManager phoneManager);

    /**
     * Called when a Listeners is removed
     */
    abstract void releaseListener(TelephonyManager phoneManager);

    /**
     * Return a flags to set on the {@link PhoneStateListener}
     * See {@link PhoneStateListener} for valid flags
     */
    abstract int getEventFlags();

    /**
     * Used as the handler thread's name.
     */
    abstract String getName();

}
