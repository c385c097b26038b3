package com.raltatia.datacollection.schedules;

import java.io.Serializable;

/**
 * When a routine's measurement runs.
 */
public abstract class Schedule implements Serializable {
}
