package com.raltatia.wifiusagecollection;

import android.content.Context;

public class SettingsStore
{
    /**
     * @param ctx
     *            {@link Context}
     * @return The time stamp of the last time we tried to post wifi usage. This
     *         is {@code 0} if we never tried to post.
     */
    public static long getLastPostTime(Context ctx)
    {
        // Shares the "default" preferences file with the screen and power counters, so key names
        // must not clash.
        return ctx.getSharedPreferences("default",
                Context.MODE_PRIVATE)
                .getLong("wm.wifiusagecollection.settings.last_wifi_usage_post_time", 0);
    }

    /**
     * @param ctx
     *            {@link Context}
     * @param lastPostTime
     *            The new value for the last post time.
     * @return Whether the value of {@code lastPostTime} was stored.
     */
    public static boolean setLastPostTime(Context ctx, long lastPostTime)
    {
        // commit writes synchronously so the return value reflects whether storage succeeded.
        return ctx.getSharedPreferences("default",
                Context.MODE_PRIVATE).edit()
                .putLong("wm.wifiusagecollection.settings.last_wifi_usage_post_time", lastPostTime)
                .commit();
    }

    /**
     * @param ctx
     *            {@link Context}
     * @return This method returns the value of the preference, or false if the
     *         value does not exist.
     */
    public static boolean isDataCollectionEnabled(Context ctx)
    {
        // Collection stays off until explicitly enabled.
        return ctx.getSharedPreferences("default",
                Context.MODE_PRIVATE).getBoolean(
                "wm.wifiusagecollection.settings.data_collection", false);
    }

    /**
     * @param ctx
     *            {@link Context}
     * @param value
     *            The new value for the preference.
     * @return This method returns {@code true} if the new values were
     *         successfully written to persistent storage.
     */
    public static boolean setDataCollectionEnabled(Context ctx, boolean value)
    {
        return ctx.getSharedPreferences("default",
                Context.MODE_PRIVATE).edit()
                .putBoolean("wm.wifiusagecollection.settings.data_collection", value).commit();
    }
}
