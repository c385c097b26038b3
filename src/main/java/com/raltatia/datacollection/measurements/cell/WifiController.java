/*
 * Holds one shared wifi on/off state, built on OnOffState with the WIFI_ON column and the WIFI_ON
 * and WIFI_OFF routine events. Callers reach it through getInstance, write it with setWifiOn and
 * read it with isWifiOn, and both calls delegate to OnOffState. The static methods turn the single
 * WIFI_ON column into schema text through DatabaseUtil.
 */
package com.raltatia.datacollection.measurements.cell;

import com.raltatia.datacollection.schedules.EventScheduler;
import com.raltatia.datacollection.storage.ColumnDefinition;
import com.raltatia.datacollection.storage.DatabaseUtil;

import java.util.List;

/**
 * Whether wifi is switched on, as last told by the wifi monitors. The one instance is also the reading of its measurement.
 */
public class WifiController extends OnOffState {

    /**
     * Created when the class loads. The private constructor keeps this the only instance, so every
     * caller shares one state.
     */
    private static final WifiController instance = new WifiController();

    private WifiController() {
        super(WifiStateField.WIFI_ON, EventScheduler.RoutineEvent.WIFI_ON, EventScheduler.RoutineEvent.WIFI_OFF);
    }

    public static WifiController getInstance() {
        return instance;
    }

    public void setWifiOn(boolean wifiOn) {
        set(wifiOn);
    }

    /**
     * Returns the boxed Boolean from get as it is, without converting it to a primitive.
     */
    public Boolean isWifiOn() {
        return get();
    }

    public enum WifiStateField implements ColumnDefinition {
        WIFI_ON(Boolean.class);

        final Class valueType;

        WifiStateField(Class valueType) {
            this.valueType = valueType;
        }

        @Override
        public final String getColumnName() {
            return name();
        }

        @Override
        public final Class getColumnType() {
            return valueType;
        }

        @Override
        public final int getVersion() {
            return 3000000;
        }
    }

    public static List<String> getUpgradeStatements(int newVersion, int oldVersion, String tableName,
                                                    DatabaseUtil.DatabaseConfig config) {
        // Passes the one-element WifiStateField array, so at most the WIFI_ON column is involved.
        return DatabaseUtil.buildAlterStatements(newVersion, oldVersion, tableName, WifiStateField.values(), config);
    }

    public static String getColumnDefinitions(DatabaseUtil.DatabaseConfig config) {
        return DatabaseUtil.buildColumnDefinitions(WifiStateField.values(), config);
    }
}
