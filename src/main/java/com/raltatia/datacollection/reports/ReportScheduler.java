/*
 * Decides whether queued reports may be sent now, and maps each measurement type to its upload
 * endpoint. A single instance, created lazily through the holder class, keeps a list of required
 * device events. isSendAllowed rebuilds that list on each call, drops conditions as time passes
 * through the send window, adjusts the list by the stored WiFi preference, and then requires every
 * remaining event to be active in EventScheduler. SendingPreference reads that preference from
 * SettingsStore and caches it.
 */
package com.raltatia.datacollection.reports;

import com.raltatia.datacollection.measurements.MeasurementLauncher.MeasurementType;
import com.raltatia.datacollection.schedules.EventScheduler;
import com.raltatia.datacollection.schedules.EventScheduler.RoutineEvent;
import com.raltatia.datacollection.storage.SettingsStore;

import java.util.ArrayList;
import java.util.List;

public class ReportScheduler
{
    static long backoffMillis = 0;
    static long lastCheckTime = 0;
    /**
     * Events that must all be active for a send; the list is shared by every call of
     * isSendAllowed, which clears and refills it.
     */
    private final List<RoutineEvent> conditions = new ArrayList();
    SendingPreference pref;

    private ReportScheduler()
    {
        conditions.add(EventScheduler.RoutineEvent.WIFI_CONNECTED);
        conditions.add(EventScheduler.RoutineEvent.POWER_CONNECTED);
        pref = new SendingPreference();
    }

    /**
     * Holder idiom: the JVM initialises INSTANCE the first time getInstance touches this class, so
     * construction is lazy and happens once.
     */
    private static final class InstanceHolder
    {
        public static final ReportScheduler INSTANCE = new ReportScheduler();
    }

    /** Decides if it's ok to send, based on the time since the last send and the SendingPreference e.g WiFi vs Mobile */
    public final boolean isSendAllowed(long lastSentTime, long millisStart, long millisEnd)
    {
        // Outside the window the answer depends only on time: before lastSentTime+millisStart it
        // is false, after lastSentTime+millisEnd it is true, and between them the event conditions
        // decide.
        long currentTime = System.currentTimeMillis();
        if ((lastSentTime + millisStart) > currentTime)
        {
            return false;
        }

        if ((lastSentTime + millisEnd) < currentTime)
        {
            return true;
        }

        // This starts at lastSentTime plus millisStart, the start of the send window.
        long threshold = millisStart + lastSentTime;
        long deltaMillis = millisEnd - millisStart;

        // Refilled in this order so that POWER_CONNECTED is the first condition relaxed and
        // WIFI_CONNECTED the second.
        conditions.clear();
        conditions.add(EventScheduler.RoutineEvent.WIFI_CONNECTED);
        conditions.add(EventScheduler.RoutineEvent.POWER_CONNECTED);

        long spread = 0;
        if (conditions.size() > 0)
        {
            spread = deltaMillis / conditions.size();
        }

        // The window is split into one slice per condition, and one condition is dropped from the
        // end for each slice that has fully elapsed. Example: lastSentTime 0, start 1000, end
        // 3000, now 2500 gives a spread of 1000; threshold 2000 is passed, so POWER_CONNECTED is
        // dropped, but threshold 3000 is not, so only WIFI_CONNECTED remains.
        while (conditions.size() > 0)
        {
            threshold += spread;
            if (currentTime > threshold)
            {
                // The full list is rebuilt at the start of each call, so a relaxed condition
                // only stays gone for this call.
                conditions.remove(conditions.size() - 1);
            }
            else
            {
                break;
            }
        }

        /** Manages the SendingPreference - whether we send on any connection, or only WiFi */
        if (pref.getValue() == 0 && !conditions.contains(EventScheduler.RoutineEvent.WIFI_CONNECTED))
        {
            // Preference 0 puts WiFi back even when the window had relaxed it, so WiFi is never
            // dropped in that mode. Preference 1 removes it anywhere in the window, and other
            // values leave the list as the loop set it.
            conditions.add(EventScheduler.RoutineEvent.WIFI_CONNECTED);
        }
        else if (pref.getValue() == 1 && conditions.contains(EventScheduler.RoutineEvent.WIFI_CONNECTED))
        {
            conditions.remove(EventScheduler.RoutineEvent.WIFI_CONNECTED);
        }

        for (RoutineEvent condition : conditions)
        {
            // An empty list passes this loop, so once all conditions are relaxed or removed the
            // send is allowed.
            if (!EventScheduler.isActive(condition.name()))
            {
                return false;
            }
        }

        return true;
    }

    /** Selects the correct endpoint, depending on the measurement type */
    static String buildEndpointUrl(MeasurementType type)
    {
        // The type's path segment is appended to a fixed base; types not listed get an empty
        // segment and therefore the bare base URL.
        StringBuilder builder = new StringBuilder("https://reports.example/android/v3/");

        String url;
        switch (type)
        {
            case DAILY:
                url = "daily";
                break;

            case CORE:
                url = "core";
                break;

            case CORE_SESSION:
                url = "session";
                break;

            case CORE_X_REPORT:
                url = "report";
                break;

            case CORE_X_WIFISCAN:
                url = "wifiscan";
                break;

            case CORE_X_SPEED:
                url = "speed";
                break;

            /** All video tests go to the same endpoint. */
            case CORE_X_NETFLIX_MEDIA_PLAYER_VIDEOTEST:
            case CORE_X_YOUTUBE_MEDIA_PLAYER_VIDEOTEST:
            case CORE_X_RALTATIA_MEDIA_PLAYER_VIDEOTEST:
            case CORE_X_FACEBOOK_MEDIA_PLAYER_VIDEOTEST:
            case CORE_X_YOUTUBE_EXOPLAYER_VIDEOTEST:
            case CORE_X_RALTATIA_EXOPLAYER_VIDEOTEST:
                url = "video";
                break;

            default:
                url = "";
                break;
        }

        builder.append(url);
        return builder.toString();
    }

    public static boolean isSpeedOrVideoType(MeasurementType type)
    {
        // True for the speed and report types and all six video test types; CORE_X_REPORT is
        // counted here although it has its own endpoint.
        return (type == MeasurementType.CORE_X_SPEED || type == MeasurementType.CORE_X_REPORT ||
                type == MeasurementType.CORE_X_NETFLIX_MEDIA_PLAYER_VIDEOTEST ||
                type == MeasurementType.CORE_X_YOUTUBE_MEDIA_PLAYER_VIDEOTEST ||
                type == MeasurementType.CORE_X_RALTATIA_MEDIA_PLAYER_VIDEOTEST ||
                type == MeasurementType.CORE_X_FACEBOOK_MEDIA_PLAYER_VIDEOTEST ||
                type == MeasurementType.CORE_X_YOUTUBE_EXOPLAYER_VIDEOTEST ||
                type == MeasurementType.CORE_X_RALTATIA_EXOPLAYER_VIDEOTEST);
    }

    public static ReportScheduler getInstance()
    {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Manages the SendingPreference - whether we send on any connection, or only WiFi.
     */
    public static class SendingPreference
    {
        /**
         * -1 means not loaded yet; a negative result from both sources is stored as is, so the
         * next call reads the settings again.
         */
        private int value = -1;

        public final int getValue()
        {
            if (this.value < 0)
            {
                int result = SettingsStore.getPreferences()
                        .getInt("sending_preference", -1);
                // A missing key falls back to the value from SettingsStore.getSendingPreference.
                if (result == -1)
                {
                    result = SettingsStore.getSendingPreference();
                }

                this.value = result;
            }

            return this.value;
        }
    }
}
