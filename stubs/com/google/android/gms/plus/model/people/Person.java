// Stand-in for Google Play services' Plus Person and its Image.
package com.google.android.gms.plus.model.people;

public interface Person {
    String getDisplayName();

    Image getImage();

    String getId();

    interface Image {
        String getUrl();

        boolean hasUrl();
    }
}
