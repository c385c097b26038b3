/*
 * Builds and caches a list of `TelephonyManager`s, one per distinct active SIM where the platform
 * allows it, and maps a manager back to its `SubscriptionInfo` by matching SIM serial to ICCID.
 * The first entry is always the default manager from the app context. Per-subscription managers
 * are added only with the `READ_PHONE_STATE` permission, API 24 or higher, and at least two active
 * subscriptions. Both list methods synchronize on the instance, and callers receive copies of the
 * cache.
 */
package com.raltatia.datacollection.storage;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import com.raltatia.datacollection.DataCollectionApp;
import com.raltatia.datacollection.permissions.FeatureGate;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class SubscriptionResolver {

    private FeatureGate owner;
    private SubscriptionManager subscriptionManager;

    /**
     * This is filled once by `loadTelephonyManagers` and then served as is.
     */
    private List<TelephonyManager> telephonyManagers;

    public SubscriptionResolver(FeatureGate featureGate,
                                SubscriptionManager subscriptionManager) {
        this.owner = featureGate;
        this.subscriptionManager = subscriptionManager;
        telephonyManagers = new CopyOnWriteArrayList<TelephonyManager>();
    }

    @SuppressLint("MissingPermission")
    private synchronized List<TelephonyManager> loadTelephonyManagers() {
        // return the previously loaded list if there is one
        if (telephonyManagers != null && !telephonyManagers.isEmpty()) {
            return telephonyManagers;
        }

        final Context context = DataCollectionApp.context;
        if (context == null) {
            return telephonyManagers;
        }
        TelephonyManager baseTelephony = (TelephonyManager)
                context.getSystemService(Context.TELEPHONY_SERVICE);

        if (baseTelephony == null) {
            return telephonyManagers;
        }

        telephonyManagers.add(baseTelephony);

        if (!owner.hasPermission(Manifest.permission.READ_PHONE_STATE)) {
            return telephonyManagers;
        }

        // `createForSubscriptionId` needs API 24, so older devices keep only the default manager.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return telephonyManagers;
        }

        if (subscriptionManager.getActiveSubscriptionInfoCount() < 2) {
            // either no dual sim support or no 2 sims (or no access to any)
            return telephonyManagers;
        }

        // A set removes repeated subscription ids before managers are created.
        Set<Integer> subscriptionIds = new HashSet<>();

        List<SubscriptionInfo> subscriptionInfos = subscriptionManager.getActiveSubscriptionInfoList();
        if (subscriptionInfos == null) {
            return telephonyManagers;
        }

        for (SubscriptionInfo subscriptionInfo : subscriptionInfos) {
            subscriptionIds.add(subscriptionInfo.getSubscriptionId());
        }

        String baseSubscriberId = readSubscriberId(baseTelephony);

        for (Integer subscriptionId : subscriptionIds) {
            // `contains` relies on `TelephonyManager` equality to skip managers already in the
            // list.
            TelephonyManager tm = baseTelephony.createForSubscriptionId(subscriptionId);
            if (telephonyManagers.contains(tm)) {
                continue;
            }

            String subscriberId = readSubscriberId(tm);
            boolean allowedToAdd = false;
            // A manager is added when either subscriber id is unreadable, or when both differ. For
            // example, if the default manager reads id A and the subscriptions read A and B, only
            // the manager for B is added, giving [default, B].
            if (baseSubscriberId == null || subscriberId == null) {
                allowedToAdd = true;
            } else {
                if (!baseSubscriberId.equals(subscriberId)) {
                    // we have access to both and they are different
                    allowedToAdd = true;
                }
            }

            if (allowedToAdd) {
                telephonyManagers.add(tm);
            }
        }

        return telephonyManagers;
    }

    public final synchronized List<TelephonyManager> getTelephonyManagers() {
        // A copy is returned, so callers cannot change the cache.
        return new ArrayList<>(loadTelephonyManagers());
    }

    /**
     * Returns null when the subscriber id cannot be read.
     */
    @SuppressLint("MissingPermission")
    private static String readSubscriberId(TelephonyManager tm) {
        try {
            return tm.getSubscriberId();
        } catch (SecurityException e) {
            return null;
        }
    }

    @SuppressLint("MissingPermission")
    private static boolean matchesSim(TelephonyManager tm, SubscriptionInfo si) {
        try {
            return tm.getSimSerialNumber().equals(si.getIccId());
        } catch (NullPointerException e) {
            return false;
        } catch (SecurityException e) {
            return false;
        }
    }

    /**
     * Returns the first active subscription whose ICCID equals the manager's SIM serial, or null
     * without permission, a manager or a list.
     */
    public final SubscriptionInfo findSubscriptionInfo(TelephonyManager tm) {
        if (!owner.hasPermission(Manifest.permission.READ_PHONE_STATE)){
            return null;
        }

        if (subscriptionManager == null) {
            return null;
        }

        List<SubscriptionInfo> sil = subscriptionManager.getActiveSubscriptionInfoList();

        if (sil == null) {
            return null;
        }

        for (SubscriptionInfo si : sil) {
            if (matchesSim(tm, si)) {
                // this one is it
                return si;
            }
        }

        // no luck
        return null;
    }
}
