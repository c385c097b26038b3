package com.raltatia.datacollection.exceptions;

/**
 * Thrown when the data collection facade is given an unusable argument, such as a null context.
 */
public class DataCollectionException extends Exception {

    public DataCollectionException(String message) {
        super(message);
    }
}
