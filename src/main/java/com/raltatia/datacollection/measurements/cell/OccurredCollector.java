package com.raltatia.datacollection.measurements.cell;

import com.raltatia.datacollection.storage.ColumnDefinition;

/**
 * A sensor reading written to one column: whether the sensor reported anything.
 */
class OccurredCollector extends SensorCollector {

    private final ColumnDefinition occurredColumn;

    OccurredCollector(ColumnDefinition column) {
        this.occurredColumn = column;
    }

    @Override
    final Object valueFor(ColumnDefinition column) {
        return value != null;
    }

    @Override
    final ColumnDefinition[] getColumns() {
        return new ColumnDefinition[]{occurredColumn};
    }
}
