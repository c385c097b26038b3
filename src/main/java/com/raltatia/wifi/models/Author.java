/*
 * Holds an author's picture URL and display name, set only by the constructor since no setters
 * exist; getImageUrl and getName return the same two values as getPictureUrl and getDisplayName.
 */
package com.raltatia.wifi.models;

public class Author {
    private String pictureUrl;
    private String displayName;

    public Author(String pictureUrl, String displayName) {
        this.pictureUrl = pictureUrl;
        this.displayName = displayName;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getImageUrl() {
        return getPictureUrl();
    }

    public String getName() {
        return getDisplayName();
    }

    @Override
    public String toString() {
        return "Author{" + "mPictureUrl=" + "'" + pictureUrl + '\'' + ", mDisplayName="
                + "'" + displayName + '\'' + '}';
    }
}
