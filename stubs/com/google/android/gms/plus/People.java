// Stand-in for Google Play services' Plus People API (with LoadPeopleResult): getCurrentPerson is made
// from the Google account the client signed in: its email is the id, the part before '@' the display
// name; the image URL is a placeholder on the reserved .invalid domain (a device account has no photo),
// so it never loads. Null when no account is signed in.
package com.google.android.gms.plus;

import android.accounts.Account;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.plus.model.people.Person;

public final class People {
    People() {
    }

    public interface LoadPeopleResult extends Result {
    }

    public Person getCurrentPerson(GoogleApiClient client) {
        Account account = client.getAccount();
        if (account == null) {
            return null;
        }
        final String email = account.name;
        final String name = email.indexOf('@') > 0 ? email.substring(0, email.indexOf('@')) : email;
        final String imageUrl = "https://photo.invalid/" + email + "/photo.jpg?sz=50";
        final Person.Image image = new Person.Image() {
            @Override
            public String getUrl() {
                return imageUrl;
            }

            @Override
            public boolean hasUrl() {
                return true;
            }
        };
        return new Person() {
            @Override
            public String getDisplayName() {
                return name;
            }

            @Override
            public Person.Image getImage() {
                return image;
            }

            @Override
            public String getId() {
                return email;
            }
        };
    }
}
