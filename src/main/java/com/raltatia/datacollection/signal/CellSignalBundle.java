/*
 * Builds a Bundle once, in the constructor, from a TelephonyCellInfo: the snapshot's eight values
 * plus a "type" key holding a RadioType name.
 */
package com.raltatia.datacollection.signal;

import android.os.Build;
import android.os.Bundle;

import com.raltatia.datacollection.measurements.cell.CellInfoSource;
import com.raltatia.datacollection.storage.NetworkTypes.RadioType;

public class CellSignalBundle implements BundleProvider {

    private TelephonyCellInfo telephonyInfo;
    private final CellInfoSnapshot snapshot;
    private Bundle bundle;

    public CellSignalBundle(TelephonyCellInfo cellInfo) {
        this.telephonyInfo = cellInfo;
        this.snapshot = new CellInfoSnapshot(cellInfo);
        bundle = new Bundle();
        bundle.putAll(this.snapshot.values);
        // On SDK 22 and below "type" is always UNKNOWN; above that, the CN_TYPE value must be a
        // non-null RadioType for the cast and name() to succeed.
        String typeName = (Build.VERSION.SDK_INT > 22 ? (RadioType)this.telephonyInfo.source.getFieldValue(CellInfoSource.CellField.CN_TYPE) : RadioType.UNKNOWN).name();
        bundle.putString("type",typeName);

    }



    @Override
    public final Bundle getBundle() {
        return this.bundle;
    }
}
