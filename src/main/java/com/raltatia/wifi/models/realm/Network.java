/*
 * Stores one network record as a Realm object with eight scalar fields and a list of RealmString
 * attributes. Each public getter and setter forwards to the matching realmGet$ or realmSet$
 * accessor instead of touching the field. When the instance is a Realm proxy, the overriding
 * accessors supply the value, so the plain fields serve only an unmanaged instance. Both
 * constructors inject the proxy context before any accessor runs.
 */
package com.raltatia.wifi.models.realm;

import io.realm.NetworkRealmProxyInterface;
import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;

public class Network
    extends RealmObject
    implements NetworkRealmProxyInterface {

  private String id;
  private String name;
  private String country_code;
  private String category;
  private String type;
  private String icon;
  private String description;
  private int num_hotspots;
  private RealmList<RealmString> attributes;

  /**
   * Realm needs this public no-argument form to create instances. It only prepares the proxy
   * context and leaves every field at its Java default: null strings, 0 for num_hotspots and a
   * null attributes list.
   */
  public Network() {
    if (this instanceof RealmObjectProxy) {
      ((RealmObjectProxy) this).realm$injectObjectContext();
    }
  }

  public Network(String id, String name, String country_code, String category, String type,
      String icon, String description, int num_hotspots, RealmList<RealmString> attributes) {
    // The context injection has to stay ahead of the realmSet$ calls below, because on a proxy
    // those calls go to the overriding accessors. On a plain instance the check is false and the
    // setters just assign the fields.
    if (this instanceof RealmObjectProxy) {
      ((RealmObjectProxy) this).realm$injectObjectContext();
    }
    realmSet$id(id);
    realmSet$name(name);
    realmSet$country_code(country_code);
    realmSet$category(category);
    realmSet$type(type);
    realmSet$icon(icon);
    realmSet$description(description);
    realmSet$num_hotspots(num_hotspots);
    // On an unmanaged instance the list is kept by reference as passed, null included, so later
    // edits by the caller to that same list show through getAttributes.
    realmSet$attributes(attributes);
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

  public String getCategory() {
    return realmGet$category();
  }

  public void setCategory(String category) {
    realmSet$category(category);
  }

  public String getType() {
    return realmGet$type();
  }

  public void setType(String type) {
    realmSet$type(type);
  }

  public String getIcon() {
    return realmGet$icon();
  }

  public void setIcon(String icon) {
    realmSet$icon(icon);
  }

  public String getDescription() {
    return realmGet$description();
  }

  public void setDescription(String description) {
    realmSet$description(description);
  }

  /**
   * num_hotspots is a primitive int, so an unset value reads as 0 rather than null, unlike the
   * String fields.
   */
  public int getNum_hotspots() {
    return realmGet$num_hotspots();
  }

  public void setNum_hotspots(int num_hotspots) {
    realmSet$num_hotspots(num_hotspots);
  }

  /**
   * Returns null on an unmanaged instance whose list was never set, because no path here creates
   * an empty list.
   */
  public RealmList<RealmString> getAttributes() {
    return realmGet$attributes();
  }

  public void setAttributes(RealmList<RealmString> attributes) {
    realmSet$attributes(attributes);
  }

  /**
   * Declared with the raw RealmList type, so the RealmList<RealmString> getter relies on an
   * unchecked conversion. Nothing here checks the element type.
   */
  @Override public RealmList realmGet$attributes() {
    return attributes;
  }

  @Override public String realmGet$category() {
    return category;
  }

  @Override public String realmGet$country_code() {
    return country_code;
  }

  @Override public String realmGet$description() {
    return description;
  }

  @Override public String realmGet$icon() {
    return icon;
  }

  @Override public String realmGet$id() {
    return id;
  }

  @Override public String realmGet$name() {
    return name;
  }

  @Override public int realmGet$num_hotspots() {
    return num_hotspots;
  }

  @Override public String realmGet$type() {
    return type;
  }

  /**
   * Accepts a raw RealmList. A list holding something other than RealmString is stored without
   * complaint and only fails when an element is read as RealmString.
   */
  public void realmSet$attributes(RealmList attributes) {
    this.attributes = attributes;
  }

  @Override public void realmSet$category(String category) {
    this.category = category;
  }

  @Override public void realmSet$country_code(String country_code) {
    this.country_code = country_code;
  }

  @Override public void realmSet$description(String description) {
    this.description = description;
  }

  @Override public void realmSet$icon(String icon) {
    this.icon = icon;
  }

  public void realmSet$id(String id) {
    this.id = id;
  }

  @Override public void realmSet$name(String name) {
    this.name = name;
  }

  @Override public void realmSet$num_hotspots(int num_hotspots) {
    this.num_hotspots = num_hotspots;
  }

  @Override public void realmSet$type(String type) {
    this.type = type;
  }
}
