/*
 * Holds an empty nested permission class that declares no constants.
 */
package com.raltatia.wifi;

public final class Manifest {

    public static final class permission {
    }
}
