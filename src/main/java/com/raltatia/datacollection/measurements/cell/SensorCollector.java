package com.raltatia.datacollection.measurements.cell;

/**
 * One sensor reading: its first value and its accuracy, written to the columns of the subclass.
 */
public abstract class SensorCollector extends ColumnResult implements java.io.Serializable {

    Float value;
    Float accuracy;
}
