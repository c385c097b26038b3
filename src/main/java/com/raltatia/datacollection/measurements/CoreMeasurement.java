/*
 * Combines the readings of a fixed set of component measurers into one composite measurement, and
 * on API 24 and later builds one composite per subscription. A call to start, or to
 * setTelephonyManagers, starts every component, then a one-shot timer waits for the largest value
 * any component returns from getType before reading their results. When the task is enabled, the
 * composite is saved to the measurement database unless its timestamp and task name match the
 * previous save. The composite is then passed to the static listener set and to the inherited
 * listeners. queryRows returns stored composites, and deleteRows rolls a range of them up into
 * daily and hourly tables before removing it.
 */
package com.raltatia.datacollection.measurements;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import com.raltatia.datacollection.DataCollectionApp;
import com.raltatia.datacollection.config.ConfigHolder;
import com.raltatia.datacollection.permissions.FeatureGate;
import com.raltatia.datacollection.measurements.MeasurementLauncher.MeasurementType;
import com.raltatia.datacollection.measurements.callbacks.ListenerMeasurement;
import com.raltatia.datacollection.measurements.callbacks.MeasurementListener;
import com.raltatia.datacollection.measurements.callbacks.Measurer;
import com.raltatia.datacollection.measurements.callbacks.CursorHolder;
import com.raltatia.datacollection.measurements.callbacks.TelephonyTracker;
import com.raltatia.datacollection.measurements.cell.AggregateMeasurement;
import com.raltatia.datacollection.measurements.cell.BatteryLevelMeasurement;
import com.raltatia.datacollection.measurements.cell.BatteryMeasurement;
import com.raltatia.datacollection.measurements.cell.CellInfoMeasurement;
import com.raltatia.datacollection.measurements.cell.CellLocationMeasurement;
import com.raltatia.datacollection.measurements.cell.DataUsageMeasurement;
import com.raltatia.datacollection.measurements.cell.HumidityMeasurement;
import com.raltatia.datacollection.measurements.cell.LightMeasurement;
import com.raltatia.datacollection.measurements.cell.LocationMeasurement;
import com.raltatia.datacollection.measurements.cell.PermissionMeasurement;
import com.raltatia.datacollection.measurements.cell.PressureMeasurement;
import com.raltatia.datacollection.measurements.cell.ProximityMeasurement;
import com.raltatia.datacollection.measurements.cell.ScreenOnOffMeasurement;
import com.raltatia.datacollection.measurements.cell.ServiceStateMeasurement;
import com.raltatia.datacollection.measurements.cell.SignalStrengthMeasurement;
import com.raltatia.datacollection.measurements.cell.SignificantMotionMeasurement;
import com.raltatia.datacollection.measurements.cell.StepOccurredMeasurement;
import com.raltatia.datacollection.measurements.cell.TemperatureMeasurement;
import com.raltatia.datacollection.measurements.cell.TimeMeasurement;
import com.raltatia.datacollection.measurements.cell.TotalDataUsageMeasurement;
import com.raltatia.datacollection.measurements.cell.WifiBssidMeasurement;
import com.raltatia.datacollection.measurements.cell.WifiConnectedMeasurement;
import com.raltatia.datacollection.measurements.cell.WifiOnOffMeasurement;
import com.raltatia.datacollection.measurements.MeasurementSpec;
import com.raltatia.datacollection.storage.AppUtils;
import com.raltatia.datacollection.storage.DatabaseProvider;
import com.raltatia.datacollection.storage.DatabaseUtil;
import com.raltatia.datacollection.storage.SubscriptionResolver;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArraySet;

public class CoreMeasurement extends ListenerSupport
        implements CursorHolder, ListenerMeasurement, TelephonyTracker, Measurer {

    /**
     * Shared by every instance: the timestamp and the task name (currentConfig.name) of the last
     * saved composite. They are used to skip saving the same reading twice.
     */
    private static long lastTimestamp = 0;
    private static String lastSubscriberId = "";

    /**
     * Static, so listeners added through addListener hear from every instance. The copy-on-write
     * set lets notifyListeners4 iterate while another thread adds or removes a listener.
     */
    private static final Set<MeasurementListener> listeners2 =
            new CopyOnWriteArraySet<MeasurementListener>();
    /**
     * Results are added to the builder in this array's order. The two data-usage measurers take
     * the settings that ConfigHolder holds when this object is created.
     */
    private final Measurer[] measurements = new Measurer[]{
            new LocationMeasurement(),
            new ScreenOnOffMeasurement(),
            new TimeMeasurement(),
            new SignalStrengthMeasurement(),
            new PressureMeasurement(),
            new LightMeasurement(),
            new TemperatureMeasurement(),
            new HumidityMeasurement(),
            new CellLocationMeasurement(),
            new WifiBssidMeasurement(),
            new WifiConnectedMeasurement(),
            new ServiceStateMeasurement(),
            new BatteryMeasurement(),
            new BatteryLevelMeasurement(),
            new SignificantMotionMeasurement(),
            new StepOccurredMeasurement(),
            new CellInfoMeasurement(),
            new WifiOnOffMeasurement(),
            new TotalDataUsageMeasurement(ConfigHolder.getInstance().config.getSettings()),
            new PermissionMeasurement(),
            new ProximityMeasurement(),
            new DataUsageMeasurement(ConfigHolder.getInstance().config.getSettings())
    };
    /**
     * Reads at most the 3000 newest composite rows, highest _id first.
     */
    private final String query = "select * from composite_measurements order by _id desc limit 3000";

    /**
     * Set by start or setTelephonyManagers before any timer is scheduled. The timer tasks and
     * buildAggregate read its name and enabled flag.
     */
    private MeasurementTask currentConfig;
    /**
     * The latest composite, returned by getResult; it is null until a timer task has run.
     */
    private Measurement aggregate;
    /**
     * Per-manager composites from the API 24 path; null until that path's timer fires or
     * getReadingsByManager fills it.
     */
    private Map<TelephonyManager, com.raltatia.datacollection.measurements.callbacks.Measurement> aggregatesByManager;

    @Override
    public void start(final MeasurementTask config) {
        this.currentConfig = config;
        for (final Measurer m : measurements)
            m.start(config);

        // A new timer per start; the timer is cancelled once its single task runs.
        final Timer t = new Timer();

        // The delay is getType() milliseconds, the largest value over all components, so every
        // component has had its full time before results are read. For example, components
        // returning 2000 and 5000 give a 5000 ms wait.
        t.schedule(new TimerTask() {
            @Override
            public void run() {
                t.cancel();
                if (currentConfig == null)
                    throw new IllegalStateException("Was perform not called?");
                final Measurement.MeasurementBuilder builder = Measurement.builder();

                // Components with no result yet are left out of the composite.
                for (final Measurer m : measurements) {
                    if (m.getResult() != null)
                        builder.addComponent(m.getResult());
                }

                builder.name = currentConfig.name;
                aggregate = builder.build();

                if (currentConfig.enabled) {
                    // The timestamp of the AggregateMeasurement component identifies the reading.
                    // If two runs in a row give ts 1000 with task name "A", the second composite
                    // is not saved.
                    AggregateMeasurement agg = (AggregateMeasurement) aggregate.getComponent(AggregateMeasurement.class);
                    long ts = agg.timestamp;
                    boolean equalTimeStamp = ts == lastTimestamp && currentConfig.name.equals(lastSubscriberId);
                    if (!equalTimeStamp) {
                        lastTimestamp = ts;
                        lastSubscriberId = currentConfig.name;
                        MeasurementDatabase.getInstance().saveMeasurement(aggregate);
                    }
                }
                // Listeners are told even when the save was skipped as a duplicate or the task is
                // disabled.
                notifyListeners4();
                notifyListeners();
            }
        }, getType());
    }

    /**
     * Builds the composite for one subscription. A component that tracks telephony contributes its
     * reading for tm, and is left out when it has none for that manager. Every other component
     * contributes its single shared result. currentConfig must be set first.
     */
    private Measurement buildAggregate(TelephonyManager tm) {
        Measurement.MeasurementBuilder builder = Measurement.builder();
        builder.name = currentConfig.name;

        for (final Measurer m : measurements) {
            com.raltatia.datacollection.measurements.callbacks.Measurement component;
            if (TelephonyTracker.class.isAssignableFrom(m.getClass())) {
                component = ((TelephonyTracker) m).getReadingsByManager().get(tm);
            } else {
                component = m.getResult();
            }
            if (component != null) {
                builder.addComponent(component);
            }
        }

        return builder.build();
    }

    @Override
    public final com.raltatia.datacollection.measurements.callbacks.Measurement getResult() {
        return aggregate;
    }

    @Override
    public final MeasurementType getMeasurementType() {
        return MeasurementType.CORE;
    }

    /**
     * The union of the specs of the components that are ListenerMeasurements; the HashSet keeps
     * one copy of a spec that several components share.
     */
    @Override
    public final Set<MeasurementSpec> getSpecs() {
        final HashSet<MeasurementSpec> permissionKeys = new HashSet<MeasurementSpec>();

        for (final Measurer m : measurements) {
            if (m instanceof ListenerMeasurement) {
                permissionKeys
                        .addAll(((ListenerMeasurement) m).getSpecs());
            }
        }
        Integer.valueOf(permissionKeys.size());

        return permissionKeys;
    }

    @Override
    public final int getType() {

        // Starting from -1, the loop keeps the largest value over all components.
        int max = -1;

        for (final Measurer m : measurements)
            max = Math.max(max, m.getType());

        return max;
    }

    /**
     * Passes the current composite to each static listener.
     */
    private void notifyListeners4() {
        for (final MeasurementListener l : listeners2)
            l.onMeasurement(aggregate);
    }

    public static void addListener(final MeasurementListener l) {
        if (!listeners2.contains(l))
            listeners2.add(l);
    }

    public static void removeListener(final MeasurementListener l) {
        listeners2.remove(l);
    }

    @Override
    public final DatabaseProvider getStore() {
        return MeasurementDatabase.getInstance();
    }

    @Override
    public final String getTableName() {
        return "composite_measurements";
    }

    @Override
    public final Cursor queryRows() {
        MeasurementDatabase.getInstance();
        return MeasurementDatabase.database.rawQuery(query, null);
    }

    /**
     * Rolls the composite rows with _id from oldestRowId to latestRowId, both inclusive, into the
     * hourly and daily network-type and data-use tables, and only then deletes them, so the rows
     * still exist while they are summarized. For example, 10 and 20 summarize and then delete ids
     * 10 through 20, while 20 and 10 throw.
     */
    @Override
    public final void deleteRows(int oldestRowId, int latestRowId) {
        MeasurementDatabase.getInstance();

        MeasurementDatabase.getInstance();
        SQLiteDatabase database = MeasurementDatabase.database;

        if (oldestRowId > latestRowId)
            throw new IllegalStateException("updateAggregateDbs: min>max");

        MeasurementDatabase.aggregateSamples(database, oldestRowId, latestRowId, "network_type_day", MeasurementDatabase.Period.DAY);
        MeasurementDatabase.aggregateSamples(database, oldestRowId, latestRowId, "network_type_hour",
                MeasurementDatabase.Period.HOUR);

        MeasurementDatabase.aggregateMinMax(database, oldestRowId, latestRowId, "data_use_day",
                MeasurementDatabase.Period.DAY);
        MeasurementDatabase.aggregateMinMax(database, oldestRowId, latestRowId,
                "data_use_hour", MeasurementDatabase.Period.HOUR);

        // Each summary table is pruned with a period length in milliseconds: 86400000 is one day
        // and 3600000 is one hour.
        MeasurementDatabase.pruneTable("network_type_day",
                86400000L);
        MeasurementDatabase.pruneTable("network_type_hour",
                3600000L);

        MeasurementDatabase.pruneTable("data_use_day", 86400000L);
        MeasurementDatabase.pruneTable("data_use_hour",
                3600000L);

        MeasurementDatabase.getInstance();
        // Deletes the same inclusive range that was summarized above.
        DatabaseUtil.execSafely(MeasurementDatabase.database, "delete from " + getTableName()
                + " where _id<=" + latestRowId + " and _id>=" + oldestRowId);
    }

    /**
     * Before API 24 the list is ignored and the single-composite start path runs. From API 24 the
     * given list is replaced by the managers that SubscriptionResolver reports. Each component
     * that AppUtils marks eligible is cast to TelephonyTracker and given those managers, and the
     * others are started normally.
     */
    @Override
    public final void setTelephonyManagers(final MeasurementTask config, List<TelephonyManager> telephonyManagers) {
        if (Build.VERSION.SDK_INT < 24) {
            start(config);
        } else {
            FeatureGate featureGate = FeatureGate.getInstance();
            SubscriptionManager sm = (SubscriptionManager) DataCollectionApp.context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
            SubscriptionResolver resolver = new SubscriptionResolver(featureGate, sm);
            telephonyManagers = resolver.getTelephonyManagers();

            this.currentConfig = config;
            for (final Measurer m : measurements) {
                if (AppUtils.isRoutineEligibleForJob(m)) {
                    ((TelephonyTracker) m).setTelephonyManagers(config, telephonyManagers);
                } else {
                    m.start(config);
                }
            }

            final Timer t = new Timer();
            // As in start, the wait is getType() ms, but the managers are resolved again when the
            // timer fires rather than reusing the earlier list.
            t.schedule(new TimerTask() {
                @Override
                public void run() {
                    t.cancel();
                    if (currentConfig == null) {
                        throw new IllegalStateException("Was perform not called?");
                    }
                    // A fresh map on every run; when the duplicate check below skips the save, the
                    // map stays empty until the next run.
                    aggregatesByManager = new HashMap<>();
                    FeatureGate featureGate = FeatureGate.getInstance();
                    SubscriptionManager sm = (SubscriptionManager) DataCollectionApp.context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
                    SubscriptionResolver resolver = new SubscriptionResolver(featureGate, sm);
                    // The list must hold at least one manager, because the first one is read below
                    // for the duplicate check.
                    List<TelephonyManager> telephonyManagers = resolver.getTelephonyManagers();
                    // Only store a new set of records when the first manager's timestamp or the task name changed
                    Measurement testMeas = buildAggregate(telephonyManagers.get(0));
                    AggregateMeasurement agg = (AggregateMeasurement) testMeas.getComponent(AggregateMeasurement.class);
                    long timestamp = agg.timestamp;
                    if (!(timestamp == lastTimestamp && currentConfig.name.equals(lastSubscriberId))) {
                        lastTimestamp = timestamp;
                        lastSubscriberId = currentConfig.name;
                        boolean first = true;
                        // Each manager gets its own composite, map entry and, if enabled, database
                        // row. The first manager's composite becomes the one returned by
                        // getResult.
                        for (TelephonyManager tm : telephonyManagers) {
                            Measurement measurement = buildAggregate(tm);
                            aggregatesByManager.put(tm, measurement);
                            if (currentConfig.enabled) {
                                MeasurementDatabase.getInstance().saveMeasurement(measurement);
                            }
                            if (first) {
                                aggregate = measurement;
                                first = false;
                            }
                        }
                        // Unlike start, listeners hear nothing when the reading was a duplicate.
                        notifyListeners4();
                        notifyListeners();
                    }
                }
            }, getType());
        }
    }

    @Override
    public final Map<TelephonyManager, com.raltatia.datacollection.measurements.callbacks.Measurement> getReadingsByManager() {
        // When no per-manager map exists yet, one is created holding the default TelephonyManager
        // mapped to the current composite.
        if (aggregatesByManager == null) {
            aggregatesByManager = new HashMap<>();
            TelephonyManager tm = (TelephonyManager) DataCollectionApp.context.getSystemService(Context.TELEPHONY_SERVICE);
            aggregatesByManager.put(tm, aggregate);
        }
        return aggregatesByManager;
    }
}
