/*
 * Wraps a single secure flag as a Realm model, read and written through realmGet$secure and
 * realmSet$secure.
 */
package com.raltatia.wifi.models.realm;

import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;
import io.realm.ContentRealmProxyInterface;

public class Content extends RealmObject implements ContentRealmProxyInterface {
    private boolean secure;

    /**
     * The flag starts false, so an instance built this way reads as not secure until setSecure is
     * called.
     */
    public Content() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    public Content(boolean secure) {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        realmSet$secure(secure);
    }

    public boolean isSecure() {
        return realmGet$secure();
    }

    public void setSecure(boolean secure) {
        realmSet$secure(secure);
    }

    @Override
    public boolean realmGet$secure() {
        return this.secure;
    }

    @Override
    public void realmSet$secure(boolean secure) {
        this.secure = secure;
    }
}
