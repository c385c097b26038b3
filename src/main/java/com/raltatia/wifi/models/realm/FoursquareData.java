/*
 * Stores a category, id, name, URL and a list of picture entries as a Realm model. Each accessor
 * forwards to a realmGet$ or realmSet$ method that on a plain instance uses the private field. The
 * constructors inject the Realm object context first when the instance is a RealmObjectProxy.
 */
package com.raltatia.wifi.models.realm;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;
import io.realm.FoursquareDataRealmProxyInterface;

public class FoursquareData extends RealmObject implements FoursquareDataRealmProxyInterface {
    private String category;
    private String id;
    private String name;
    /**
     * Each picture is held as a RealmString element rather than a plain String.
     */
    private RealmList<RealmString> pictures;
    private String url;

    /**
     * All fields, including pictures, start null.
     */
    public FoursquareData() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * Argument order is category, url, id, name, pictures, which differs from the field order; the
     * first four are strings, so swapping them still compiles.
     */
    public FoursquareData(String category, String url, String id, String name, RealmList<RealmString> pictures) {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        realmSet$category(category);
        realmSet$url(url);
        realmSet$id(id);
        realmSet$name(name);
        realmSet$pictures(pictures);
    }

    public String getCategory() {
        return realmGet$category();
    }

    public void setCategory(String category) {
        realmSet$category(category);
    }

    public String getUrl() {
        return realmGet$url();
    }

    public void setUrl(String url) {
        realmSet$url(url);
    }

    public String getId() {
        return realmGet$id();
    }

    public void setId(String id) {
        realmSet$id(id);
    }

    public String getName() {
        return realmGet$name();
    }

    public void setName(String name) {
        realmSet$name(name);
    }

    /**
     * Returns null when no list was ever set.
     */
    public RealmList<RealmString> getPictures() {
        return realmGet$pictures();
    }

    public void setPictures(RealmList<RealmString> pictures) {
        realmSet$pictures(pictures);
    }

    @Override
    public String realmGet$category() {
        return this.category;
    }

    @Override
    public String realmGet$id() {
        return this.id;
    }

    @Override
    public String realmGet$name() {
        return this.name;
    }

    @Override
    public RealmList realmGet$pictures() {
        return this.pictures;
    }

    @Override
    public String realmGet$url() {
        return this.url;
    }

    @Override
    public void realmSet$category(String str) {
        this.category = str;
    }

    public void realmSet$id(String str) {
        this.id = str;
    }

    @Override
    public void realmSet$name(String str) {
        this.name = str;
    }

    /**
     * On a plain instance the passed list itself is stored, not a copy, so later changes to it
     * show through getPictures.
     */
    public void realmSet$pictures(RealmList pictures) {
        this.pictures = pictures;
    }

    @Override
    public void realmSet$url(String str) {
        this.url = str;
    }
}
