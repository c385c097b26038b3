/*
 * Finds which app moved the most network data over a fixed interval. start() records per-uid
 * traffic counters for every running process into a fresh snapshot. A one-shot Timer then fires
 * after intervalMillis, records end counters, picks the uid whose received-plus-sent total grew
 * most, and stores its package name and counters on that same snapshot. getResult() notifies
 * listeners and returns the snapshot, whose end fields are filled only once the timer has run.
 */
package com.raltatia.datacollection.measurements.cell;

import android.app.ActivityManager;
import android.os.SystemClock;

import com.raltatia.datacollection.DataCollectionApp;
import com.raltatia.datacollection.measurements.ListenerSupport;
import com.raltatia.datacollection.measurements.MeasurementLauncher;
import com.raltatia.datacollection.measurements.MeasurementTask;
import com.raltatia.datacollection.measurements.callbacks.Measurement;
import com.raltatia.datacollection.measurements.callbacks.Measurer;

import java.math.BigInteger;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class DataUsageMeasurement extends ListenerSupport implements Measurer
{
    private UsageSnapshot usageSnapshot;
    /**
     * Delay before the end snapshot is taken; the no-argument constructor leaves it 0, so the
     * timer fires with no delay.
     */
    private int intervalMillis;

    public DataUsageMeasurement() {
        super();
    }

    public DataUsageMeasurement(int intervalMillis) {
        this();
        this.intervalMillis = intervalMillis;
    }

    @Override
    public void start(MeasurementTask measurementTask)
    {
        // The field and the local share one new snapshot, and the timer task writes through the
        // local, so a later start() that replaces the field does not redirect an earlier task's
        // results.
        final UsageSnapshot usageSnapshot = (this.usageSnapshot = new UsageSnapshot());

        usageSnapshot.startTime = SystemClock.elapsedRealtime();
        List<ActivityManager.RunningAppProcessInfo> runningProcesses = UsageSnapshot.getRunningProcesses();
        if (runningProcesses != null)
        {

            for (ActivityManager.RunningAppProcessInfo next : runningProcesses)
            {
                int uid = next.uid;
                // Only uids running now get a baseline; uids that start later are skipped when
                // ranking.
                usageSnapshot.startCounters.put(uid, UsageSnapshot.getUsageForUid(uid));
            }
        }
        final Timer timer = new Timer();
        timer.schedule(new TimerTask()
        {
            @Override
            public void run()
            {
                // Cancelling from inside the task lets this run finish but ends the Timer's
                // thread, since only one run is needed.
                timer.cancel();
                UsageSnapshot snapshot = usageSnapshot;
                snapshot.endTime = SystemClock.elapsedRealtime();

                List<ActivityManager.RunningAppProcessInfo> runningProcesses = UsageSnapshot.getRunningProcesses();
                if (runningProcesses != null)
                {
                    for (ActivityManager.RunningAppProcessInfo next : runningProcesses)
                    {
                        int uid = next.uid;
                        snapshot.endCounters.put(uid, UsageSnapshot.getUsageForUid(uid));
                    }

                    // Find the uid with the most traffic since the start snapshot
                    int topUid = -1;
                    long toptraffic = -1;
                    for (int i = 0; i < snapshot.endCounters.size(); i++)
                    {
                        int uid = snapshot.endCounters.keyAt(i);
                        Map<String, Long> end = snapshot.endCounters.get(uid);
                        Map<String, Long> start = snapshot.startCounters.get(uid, null);

                        // A uid with end counters but no start counters has no baseline, so it is
                        // left out.
                        if (start == null)
                        {
                            continue;
                        }
                        // The sums are done in BigInteger so they cannot overflow before the
                        // difference is taken; for example start rx 1000 and tx 500 with end rx
                        // 4000 and tx 700 gives 4700 - 1500 = 3200 bytes.
                        long traffic = BigInteger.valueOf(end.get(UsageSnapshot.UsageField.DT_APP_0_TOT_RX_BYTES.name()))
                                .add(BigInteger.valueOf(end.get(UsageSnapshot.UsageField.DT_APP_0_TOT_TX_BYTES.name())))
                                .subtract(BigInteger.valueOf(start.get(UsageSnapshot.UsageField.DT_APP_0_TOT_RX_BYTES.name()))
                                        .add(BigInteger.valueOf(start.get(UsageSnapshot.UsageField.DT_APP_0_TOT_TX_BYTES.name()))))
                                .longValue();
                        // Strict comparison keeps the first uid seen on a tie; because toptraffic
                        // starts at -1, even zero traffic wins, and topUid stays -1 only when no
                        // uid has a baseline.
                        if (traffic > toptraffic)
                        {
                            topUid = uid;
                            toptraffic = traffic;
                        }
                    }
                    snapshot.topUid = topUid;
                    snapshot.topPackageName = DataCollectionApp.context.getPackageManager().getNameForUid(snapshot.topUid);
                    snapshot.topEndCounters = snapshot.endCounters.get(snapshot.topUid);
                    snapshot.topStartCounters = snapshot.startCounters.get(snapshot.topUid, null);
                }
            }
        }, this.intervalMillis);
    }

    @Override
    public final Measurement getResult()
    {
        this.notifyListeners();
        return this.usageSnapshot;
    }

    @Override
    public final int getType()
    {
        // The type code is the interval plus 100, so 5000 ms gives 5100, and different intervals
        // yield different codes.
        return this.intervalMillis + 100;
    }

    @Override
    public final MeasurementLauncher.MeasurementType getMeasurementType()
    {
        return MeasurementLauncher.MeasurementType.DATA_USAGE;
    }
}
