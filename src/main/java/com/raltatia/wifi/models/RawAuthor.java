/*
 * Public-field pair of picture URL and display name, with no accessors or checks.
 */
package com.raltatia.wifi.models;

public class RawAuthor {
    public String pictureUrl;
    public String displayName;

    public RawAuthor(String pictureUrl, String displayName) {
        this.pictureUrl = pictureUrl;
        this.displayName = displayName;
    }
}
