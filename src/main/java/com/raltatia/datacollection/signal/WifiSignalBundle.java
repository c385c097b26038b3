/*
 * Assembles an Android Bundle describing one measurement: it starts from a CellInfoSnapshot's
 * values and then adds wifi fields, MCC, timestamp, connectivity, operator name, network
 * generation, radio technology and last known location. All values come from a
 * MeasurementCellInfo, partly through its package-private component fields. The bundle is built in
 * the constructor and the same instance is handed out by getBundle.
 */
package com.raltatia.datacollection.signal;

import android.os.Bundle;

import com.raltatia.datacollection.measurements.cell.CellInfoMeasurement2;
import com.raltatia.datacollection.measurements.cell.LocationProvider;
import com.raltatia.datacollection.measurements.cell.ServiceStateMeasurement2;
import com.raltatia.datacollection.measurements.cell.WifiMeasurement;
import com.raltatia.datacollection.storage.AppUtils;
import com.raltatia.datacollection.storage.NetworkTypes;

public class WifiSignalBundle implements BundleProvider {

    /**
     * Created from cellInfo in the constructor before buildBundle runs, since buildBundle copies
     * its values first.
     */
    private final CellInfoSnapshot snapshot;
    private Bundle bundle;

    private MeasurementCellInfo cellInfo;

    private LocationProvider location;

    public WifiSignalBundle(MeasurementCellInfo cellInfo, LocationProvider location) {
        this.cellInfo = cellInfo;
        this.location = location;
        this.snapshot = new CellInfoSnapshot(cellInfo);
        buildBundle();
    }


    @Override
    public final Bundle getBundle() {
        // buildBundle assigns this field during construction, so this branch does not run
        // afterwards and each call returns the same mutable instance.
        if(this.bundle == null) {
            buildBundle();
        }
        return this.bundle;
    }

    /**
     * Keys are the enum constant names, e.g. "WF_SSID".
     */
    static final String ssidKey = WifiMeasurement.WifiField.WF_SSID.name();
    static final String bssidKey = WifiMeasurement.WifiField.WF_BSSID.name();
    static final String ipKey = WifiMeasurement.WifiField.WF_IP.name();
    static final String macAddressKey = WifiMeasurement.WifiField.WF_MAC_ADDRESS.name();
    static final String capabilitiesKey = WifiMeasurement.WifiField.WF_CAPABILITIES.name();


    private void buildBundle() {
        this.bundle = new Bundle();
        // The snapshot values go in first, so any later put with the same key overwrites them.
        this.bundle.putAll(this.snapshot.values);
        // network name...
        String ssid = this.cellInfo.readWifiString(WifiMeasurement.WifiField.WF_SSID);
        this.bundle.putString(ssidKey, ssid);
        String bssid = this.cellInfo.readWifiString(WifiMeasurement.WifiField.WF_BSSID);
        this.bundle.putString(bssidKey,bssid);
        // The IP is stored as an int, unlike the other wifi values, which are strings.
        int ipAddress = AppUtils.asInt(cellInfo.wifiMeasurement == null ? null : this.cellInfo.wifiMeasurement.getWifiValue(WifiMeasurement.WifiField.WF_IP));
        this.bundle.putInt(ipKey,ipAddress);
        String capabilities = this.cellInfo.readWifiString(WifiMeasurement.WifiField.WF_CAPABILITIES);
        this.bundle.putString(capabilitiesKey,capabilities);
        String macAddress = this.cellInfo.readWifiString(WifiMeasurement.WifiField.WF_MAC_ADDRESS);
        this.bundle.putString(macAddressKey,macAddress);
        // 0 when the network id has no parsable three-character prefix.
        this.bundle.putInt("mcc",cellInfo.getMcc());
        // 0L when there is no aggregate measurement.
        this.bundle.putLong("time",cellInfo.timeMeasurement == null ? 0L : this.cellInfo.timeMeasurement.timestamp);
        // The connection type is stored only when a connectivity measurement exists.
        if(this.cellInfo.connectivityMeasurement != null) {
            this.bundle.putInt("network_connection_type",this.cellInfo.connectivityMeasurement.networkConnectionType);
        }
        // True only for a connectivity measurement whose wifiConnected is a non-null true; the
        // null checks come before the unboxing.
        this.bundle.putBoolean("is_wifi_connected",this.cellInfo.connectivityMeasurement != null && this.cellInfo.connectivityMeasurement.wifiConnected != null && this.cellInfo.connectivityMeasurement.wifiConnected);
        // NETWORK_NAME_SIM is used only when NETWORK_NAME is null; with no network measurement
        // readNetworkString returns "", so the name is "".
        this.bundle.putString("network_name",this.cellInfo.readNetworkString(CellInfoMeasurement2.CellParameter.NETWORK_NAME) != null ? cellInfo.readNetworkString(CellInfoMeasurement2.CellParameter.NETWORK_NAME) : cellInfo.readNetworkString(CellInfoMeasurement2.CellParameter.NETWORK_NAME_SIM));
        NetworkTypes.NetworkGeneration networkGeneration;
        // UNKNOWN unless both measurements exist and both NETWORK_TYPE_INT and SS_STATE are
        // non-null.
        if(cellInfo.networkMeasurement == null || cellInfo.serviceMeasurement == null) {
            networkGeneration = NetworkTypes.NetworkGeneration.UNKNOWN;
        } else {
            Object networkTypeInt = cellInfo.networkMeasurement.getCellValue(CellInfoMeasurement2.CellParameter.NETWORK_TYPE_INT);
            Object serviceState = cellInfo.serviceMeasurement.getServiceStateValue(ServiceStateMeasurement2.ServiceStateField.SS_STATE);
            if(networkTypeInt == null || serviceState == null) {
                networkGeneration = NetworkTypes.NetworkGeneration.UNKNOWN;
            } else {
                networkGeneration = NetworkTypes.getServiceState(
                        ((Integer) networkTypeInt).intValue(),
                        ((Integer) serviceState).intValue()
                );
            }
        }
        this.bundle.putString("network_generation",networkGeneration.name());
        // A missing network measurement or NETWORK_TYPE_INT value yields UNKNOWN.
        this.bundle.putString("strength_type",(cellInfo.networkMeasurement == null || cellInfo.networkMeasurement.getCellValue(CellInfoMeasurement2.CellParameter.NETWORK_TYPE_INT) == null ? NetworkTypes.RadioGeneration.UNKNOWN : NetworkTypes.getRadioTechnology(((Integer) cellInfo.networkMeasurement.getCellValue(CellInfoMeasurement2.CellParameter.NETWORK_TYPE_INT)).intValue())).name());
        // The location provider is dereferenced here, so it must be non-null.
        this.bundle.putParcelable("location",this.location.getLastLocation());
    }
}
