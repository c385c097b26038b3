/*
 * Holds an author's display name and picture URL as a Realm model. Each public getter and setter
 * goes through the matching realmGet$ or realmSet$ method, which on a plain instance reads or
 * writes the private field. When the instance is a RealmObjectProxy, the constructors first call
 * realm$injectObjectContext.
 */
package com.raltatia.wifi.models.realm;

import io.realm.RealmObject;
import io.realm.AuthorRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

public class Author extends RealmObject implements AuthorRealmProxyInterface {
    private String display_name;
    private String picture_url;

    public Author() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * Takes the picture URL first and the display name second; both are strings, so swapped
     * arguments still compile.
     */
    public Author(String picture_url, String display_name) {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        realmSet$picture_url(picture_url);
        realmSet$display_name(display_name);
    }

    public String getPicture_url() {
        return realmGet$picture_url();
    }

    public void setPicture_url(String picture_url) {
        realmSet$picture_url(picture_url);
    }

    public String getDisplay_name() {
        return realmGet$display_name();
    }

    public void setDisplay_name(String display_name) {
        realmSet$display_name(display_name);
    }

    @Override
    public String realmGet$display_name() {
        return this.display_name;
    }

    @Override
    public String realmGet$picture_url() {
        return this.picture_url;
    }

    @Override
    public void realmSet$display_name(String str) {
        this.display_name = str;
    }

    @Override
    public void realmSet$picture_url(String str) {
        this.picture_url = str;
    }
}
