/*
 * Keeps a success count and a failure count as a Realm model, with the public accessors forwarding
 * to realmGet$ and realmSet$ methods that on a plain instance use the int fields directly.
 */
package com.raltatia.wifi.models.realm;

import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;
import io.realm.ConnectionRealmProxyInterface;

public class Connection extends RealmObject implements ConnectionRealmProxyInterface {
    private int failures;
    private int successes;

    /**
     * Both counts start at 0.
     */
    public Connection() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * Successes come first and failures second, the reverse of the field order; both are ints, so
     * a swap compiles silently.
     */
    public Connection(int successes, int failures) {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        realmSet$successes(successes);
        realmSet$failures(failures);
    }

    public int getSuccesses() {
        return realmGet$successes();
    }

    public void setSuccesses(int successes) {
        realmSet$successes(successes);
    }

    public int getFailures() {
        return realmGet$failures();
    }

    public void setFailures(int failures) {
        realmSet$failures(failures);
    }

    @Override
    public int realmGet$failures() {
        return this.failures;
    }

    @Override
    public int realmGet$successes() {
        return this.successes;
    }

    @Override
    public void realmSet$failures(int i) {
        this.failures = i;
    }

    @Override
    public void realmSet$successes(int i) {
        this.successes = i;
    }
}
