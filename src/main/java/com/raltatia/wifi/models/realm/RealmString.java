/*
 * Wraps one String, the element type of the ap<RealmString> lists in Network and WifiObject;
 * getValue and setValue forward to realmGet$value and realmSet$value, the only code touching the
 * field.
 */
package com.raltatia.wifi.models.realm;

import io.realm.at;
import io.realm.ba;
import io.realm.internal.m;

public class RealmString
    extends at
    implements ba {

  private String value;

  public RealmString() {
    if (this instanceof m) {
      ((m) this).a();
    }
  }

  public RealmString(String value) {
    if (this instanceof m) {
      ((m) this).a();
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
