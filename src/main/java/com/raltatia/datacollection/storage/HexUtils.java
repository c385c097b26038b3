package com.raltatia.datacollection.storage;

/**
 * Hex text of byte arrays.
 */
public class HexUtils {

    /**
     * Two upper-case hex digits per byte, with the separator between bytes.
     */
    public static String toHex(byte[] bytes, String separator) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            if (i > 0) {
                b.append(separator);
            }
            b.append(String.format("%02X", bytes[i] & 0xFF));
        }
        return b.toString();
    }
}
