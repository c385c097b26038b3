/*
 * Holds a single nullable String as a Realm object so strings can sit in a RealmList. getValue and
 * setValue forward to the realmGet$/realmSet$ pair, which a Realm proxy overrides.
 */
package com.raltatia.wifi.models.realm;

import io.realm.RealmObject;
import io.realm.RealmStringRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

/**
 * Wraps one String so a list of strings can be stored as RealmList<RealmString> elements.
 */
public class RealmString
    extends RealmObject
    implements RealmStringRealmProxyInterface {

  private String value;

  public RealmString() {
    if (this instanceof RealmObjectProxy) {
      ((RealmObjectProxy) this).realm$injectObjectContext();
    }
  }

  /**
   * Convenience form for building list elements: it injects the proxy context, then stores value,
   * which may be null.
   */
  public RealmString(String value) {
    if (this instanceof RealmObjectProxy) {
      ((RealmObjectProxy) this).realm$injectObjectContext();
    }
    realmSet$value(value);
  }

  public String getValue() {
    return realmGet$value();
  }

  public void setValue(String value) {
    realmSet$value(value);
  }

  @Override public String realmGet$value() {
    return value;
  }

  @Override public void realmSet$value(String value) {
    this.value = value;
  }
}
