// Stand-in for Google Play services' Plus People API (obfuscated name b_2, with LoadPeopleResult a_2):
// a(client) is getCurrentPerson, made from the Google account the client signed in: its email is the
// id, the part before '@' the display name; the image URL is a placeholder on the reserved .invalid
// domain (a device account has no photo), so it never loads. Null when no account is signed in.
package com.google.android.gms.plus;

import android.accounts.Account;

import com.google.android.gms.common.api.GoogleApiClient;

public final class b_2 {
    b_2() {
    }

    /** People.LoadPeopleResult */
    public interface a_2 {
    }

    /** getCurrentPerson */
    public com.google.android.gms.plus.a.a.a_2 a(com.google.android.gms.common.api.c client) {
        return person(client);
    }

    /** getCurrentPerson */
    public com.google.android.gms.plus.a.a.a_2 a(com.google.android.gms.common.api.d client) {
        return person(client.getClient());
    }

    private static com.google.android.gms.plus.a.a.a_2 person(GoogleApiClient client) {
        Account account = client.getAccount();
        if (account == null) {
            return null;
        }
        final String email = account.name;
        final String name = email.indexOf('@') > 0 ? email.substring(0, email.indexOf('@')) : email;
        final String imageUrl = "https://photo.invalid/" + email + "/photo.jpg?sz=50";
        final com.google.android.gms.plus.a.a.a_2.a_3 image = new com.google.android.gms.plus.a.a.a_2.a_3() {
            @Override
            public String d() {
                return imageUrl;
            }

            @Override
            public String e() {
                return imageUrl;
            }

            @Override
            public boolean f() {
                return true;
            }
        };
        return new com.google.android.gms.plus.a.a.a_2() {
            @Override
            public String d() {
                return name;
            }

            @Override
            public String e() {
                return name;
            }

            @Override
            public com.google.android.gms.plus.a.a.a_2.a_3 f() {
                return image;
            }

            @Override
            public String g() {
                return email;
            }
        };
    }
}
