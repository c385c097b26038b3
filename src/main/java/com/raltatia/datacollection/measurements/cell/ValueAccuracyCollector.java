/*
 * A sensor collector that writes a reading into two caller-chosen columns. The value field goes
 * into the value column as it is, and the accuracy field goes into the accuracy column as an int.
 * Any other column yields null.
 */
package com.raltatia.datacollection.measurements.cell;

import com.raltatia.datacollection.storage.ColumnDefinition;

/**
 * A sensor reading written to two columns: its value, and its accuracy as an integer.
 */
class ValueAccuracyCollector extends SensorCollector {

    private final ColumnDefinition valueColumn;
    private final ColumnDefinition accuracyColumn;

    ValueAccuracyCollector(ColumnDefinition valueColumn, ColumnDefinition accuracyColumn) {
        this.valueColumn = valueColumn;
        this.accuracyColumn = accuracyColumn;
    }

    @Override
    final Object valueFor(ColumnDefinition column) {
        // Compares columns by identity, which fits the enum constants passed in.
        if (column == valueColumn) {
            return value;
        }
        if (column == accuracyColumn) {
            // A null accuracy stays null. Otherwise it is narrowed with intValue, so any fraction
            // is dropped.
            return accuracy == null ? null : accuracy.intValue();
        }
        return null;
    }

    @Override
    final ColumnDefinition[] getColumns() {
        return new ColumnDefinition[]{valueColumn, accuracyColumn};
    }
}
