/*
 * Stores a category's id, name, slug and root parent as a Realm model, routing each getter and
 * setter through a realmGet$ or realmSet$ method that on a plain instance touches the private
 * field directly. Both constructors call realm$injectObjectContext first when the instance is a
 * RealmObjectProxy, before any field is set.
 */
package com.raltatia.wifi.models.realm;

import io.realm.RealmObject;
import io.realm.CategoryRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

public class Category extends RealmObject implements CategoryRealmProxyInterface {
    private String id;
    private String name;
    /**
     * Kept as a plain string, not as a link to another Category object.
     */
    private String root_parent;
    private String slug;

    /**
     * Leaves all four strings null until a setter is called.
     */
    public Category() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * Argument order is id, name, slug, root_parent, which differs from the field order; all four
     * are strings, so a swap still compiles.
     */
    public Category(String id, String name, String slug, String root_parent) {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        realmSet$id(id);
        realmSet$name(name);
        realmSet$slug(slug);
        realmSet$root_parent(root_parent);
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

    public String getSlug() {
        return realmGet$slug();
    }

    public void setSlug(String slug) {
        realmSet$slug(slug);
    }

    public String getRoot_parent() {
        return realmGet$root_parent();
    }

    public void setRoot_parent(String root_parent) {
        realmSet$root_parent(root_parent);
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
    public String realmGet$root_parent() {
        return this.root_parent;
    }

    @Override
    public String realmGet$slug() {
        return this.slug;
    }

    public void realmSet$id(String str) {
        this.id = str;
    }

    @Override
    public void realmSet$name(String str) {
        this.name = str;
    }

    @Override
    public void realmSet$root_parent(String str) {
        this.root_parent = str;
    }

    @Override
    public void realmSet$slug(String str) {
        this.slug = str;
    }
}
