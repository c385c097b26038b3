/*
 * Stores two int counters, down and up, as a Realm object. Its public accessors forward to the
 * realmGet$/realmSet$ pair so that Realm proxies can override them.
 */
package com.raltatia.wifi.models.realm;

import io.realm.RealmObject;
import io.realm.VoteRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

public class Vote
    extends RealmObject
    implements VoteRealmProxyInterface {

  private int down;
  private int up;

  public Vote() {
    if (this instanceof RealmObjectProxy) {
      ((RealmObjectProxy) this).realm$injectObjectContext();
    }
  }

  /**
   * down comes first, then up. For example, new Vote(2, 5) sets down to 2 and up to 5. With the
   * no-argument form both stay 0.
   */
  public Vote(int down, int up) {
    if (this instanceof RealmObjectProxy) {
      ((RealmObjectProxy) this).realm$injectObjectContext();
    }
    realmSet$down(down);
    realmSet$up(up);
  }

  public int getDown() {
    return realmGet$down();
  }

  public void setDown(int down) {
    realmSet$down(down);
  }

  public int getUp() {
    return realmGet$up();
  }

  public void setUp(int up) {
    realmSet$up(up);
  }

  @Override public int realmGet$down() {
    return down;
  }

  @Override public int realmGet$up() {
    return up;
  }

  @Override public void realmSet$down(int down) {
    this.down = down;
  }

  @Override public void realmSet$up(int up) {
    this.up = up;
  }
}
