/*
 * Stores a city's id, name, country code, slug and two administrative-level names as a Realm
 * model. Every accessor forwards to a realmGet$ or realmSet$ method, which on a plain instance
 * reads or writes the private field. Each constructor injects the Realm object context first when
 * the instance is a RealmObjectProxy, so the setters it calls afterwards run against that context.
 */
package com.raltatia.wifi.models.realm;

import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;
import io.realm.CityRealmProxyInterface;

public class City extends RealmObject implements CityRealmProxyInterface {
    /**
     * Both administrative levels are free strings, set only through the six-argument constructor
     * or their own setters.
     */
    private String administrative_level_1;
    private String administrative_level_2;
    private String country_code;
    private String id;
    private String name;
    private String slug;

    /**
     * All six fields start null.
     */
    public City() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * Sets only id, name and country_code; slug and both administrative levels stay null until
     * they are set.
     */
    public City(String id, String name, String country_code) {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        realmSet$id(id);
        realmSet$name(name);
        realmSet$country_code(country_code);
    }

    /**
     * Argument order is id, name, country_code, slug, administrative_level_1,
     * administrative_level_2; all six are strings, so the compiler cannot catch swapped arguments.
     */
    public City(String id, String name, String country_code, String slug, String administrative_level_1, String administrative_level_2) {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        realmSet$id(id);
        realmSet$name(name);
        realmSet$country_code(country_code);
        realmSet$slug(slug);
        realmSet$administrative_level_1(administrative_level_1);
        realmSet$administrative_level_2(administrative_level_2);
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

    public String getCountry_code() {
        return realmGet$country_code();
    }

    public void setCountry_code(String country_code) {
        realmSet$country_code(country_code);
    }

    public String getSlug() {
        return realmGet$slug();
    }

    public void setSlug(String slug) {
        realmSet$slug(slug);
    }

    public String getAdministrative_level_1() {
        return realmGet$administrative_level_1();
    }

    public void setAdministrative_level_1(String administrative_level_1) {
        realmSet$administrative_level_1(administrative_level_1);
    }

    public String getAdministrative_level_2() {
        return realmGet$administrative_level_2();
    }

    public void setAdministrative_level_2(String administrative_level_2) {
        realmSet$administrative_level_2(administrative_level_2);
    }

    /**
     * These realmGet$ and realmSet$ methods are the only code that touches the fields directly;
     * the public getters, setters and constructors all call through them.
     */
    @Override
    public String realmGet$administrative_level_1() {
        return this.administrative_level_1;
    }

    @Override
    public String realmGet$administrative_level_2() {
        return this.administrative_level_2;
    }

    @Override
    public String realmGet$country_code() {
        return this.country_code;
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
    public String realmGet$slug() {
        return this.slug;
    }

    @Override
    public void realmSet$administrative_level_1(String str) {
        this.administrative_level_1 = str;
    }

    @Override
    public void realmSet$administrative_level_2(String str) {
        this.administrative_level_2 = str;
    }

    @Override
    public void realmSet$country_code(String str) {
        this.country_code = str;
    }

    public void realmSet$id(String str) {
        this.id = str;
    }

    @Override
    public void realmSet$name(String str) {
        this.name = str;
    }

    @Override
    public void realmSet$slug(String str) {
        this.slug = str;
    }
}
