/*
 * Holds the screen on/off state in one shared instance built on OnOffState. The instance is tied
 * to the SCREEN_ON column and to the screen-on and screen-off routine events, and it supplies that
 * column's schema strings through DatabaseUtil. setOn and isOn are thin wrappers over OnOffState's
 * set and get.
 */
package com.raltatia.datacollection.measurements.cell;

import com.raltatia.datacollection.schedules.EventScheduler;
import com.raltatia.datacollection.storage.ColumnDefinition;
import com.raltatia.datacollection.storage.DatabaseUtil;

import java.util.List;

/**
 * Whether the screen is on, as last told by the screen receivers. The one instance is also the reading of its measurement.
 */
public class ScreenStateSetting extends OnOffState {

    /**
     * Created eagerly when the class loads, so getInstance never returns null and every caller
     * shares one state.
     */
    private static final ScreenStateSetting instance = new ScreenStateSetting();

    private ScreenStateSetting() {
        super(ScreenStateField.SCREEN_ON, EventScheduler.RoutineEvent.SCREEN_ON, EventScheduler.RoutineEvent.SCREEN_OFF);
    }

    public static ScreenStateSetting getInstance() {
        return instance;
    }

    /**
     * Delegates to OnOffState.set; any use of the events passed to the constructor happens there.
     */
    public void setOn(boolean on) {
        set(on);
    }

    /**
     * Returns the Boolean from get as it is, without unboxing.
     */
    public Boolean isOn() {
        return get();
    }

    /**
     * The column is named after the constant, and its Boolean type matches what isOn returns.
     */
    public enum ScreenStateField implements ColumnDefinition {
        SCREEN_ON(Boolean.class);

        final Class valueType;

        ScreenStateField(Class valueType) {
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
        return DatabaseUtil.buildAlterStatements(newVersion, oldVersion, tableName, ScreenStateField.values(), config);
    }

    public static String getColumnDefinitions(DatabaseUtil.DatabaseConfig config) {
        return DatabaseUtil.buildColumnDefinitions(ScreenStateField.values(), config);
    }
}
