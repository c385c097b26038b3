/*
 * Copies every value of a CellInfo2 into a Bundle once, in the constructor, and answers all later
 * getter calls from that Bundle, so readings stay fixed after the source changes. The Bundle is
 * shared, not copied: getBundle returns it, and the bundle classes copy it with putAll.
 */
package com.raltatia.datacollection.signal;

import android.os.Bundle;

import com.raltatia.datacollection.storage.AppUtils;

class CellInfoSnapshot implements CellInfo2, BundleProvider {

    /**
     * Package-visible so CellSignalBundle and WifiSignalBundle can copy it directly.
     */
    Bundle values;
    private CellInfo2 source;

    public CellInfoSnapshot(CellInfo2 cellInfo) {
        source = cellInfo;
        values = new Bundle();
        values.putInt("signal_dbm",source.getSignalDbm());
        values.putInt("old_lac",source.getLac());
        values.putInt("old_cid",source.getCid());
        values.putInt("old_psc",source.getPsc());
        values.putString("network_type_detailed",source.getNetworkType());
        values.putInt("signal_strength_percent",source.getSignalPercent());
        values.putString("network_id",source.getNetworkId());
        values.putInt("strength_bars",source.getStrengthBars());
    }

    @Override
    public int getLac() {
        // The constructor writes all eight keys, so the 0 default applies only if a key was
        // removed from the shared Bundle.
        return values.getInt("old_lac",0);
    }

    @Override
    public int getPsc() {
        return values.getInt("old_psc",0);
    }

    @Override
    public int getCid() {
        return values.getInt("old_cid",0);
    }

    @Override
    public int getSignalDbm() {
        return values.getInt("signal_dbm",0);
    }

    @Override
    public int getSignalPercent() {
        return values.getInt("signal_strength_percent",0);
    }

    @Override
    public int getStrengthBars() {
        return values.getInt("strength_bars",0);
    }

    @Override
    public String getNetworkType() {
        return AppUtils.asString(values.getString("network_type_detailed"));
    }

    @Override
    public String getNetworkId() {
        return AppUtils.asString(this.values.getString("network_id"));
    }

    @Override
    public final Bundle getBundle() {
        return this.values;
    }
}
