/*
 * Pairs a suggested string with a Content object as a Realm model. The accessors forward to
 * realmGet$ and realmSet$ methods that on a plain instance read and write the two fields directly,
 * after the constructors inject the Realm context for a RealmObjectProxy.
 */
package com.raltatia.wifi.models.realm;

import io.realm.RealmObject;
import io.realm.MyLastSuggestionRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

public class MyLastSuggestion extends RealmObject implements MyLastSuggestionRealmProxyInterface {
    private Content content;
    private String suggested;

    /**
     * Both suggested and content start null, so calling getContent().isSecure() on such an
     * instance throws a NullPointerException.
     */
    public MyLastSuggestion() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * The Content argument is stored as given and may be null.
     */
    public MyLastSuggestion(String suggested, Content content) {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        realmSet$suggested(suggested);
        realmSet$content(content);
    }

    public String getSuggested() {
        return realmGet$suggested();
    }

    public void setSuggested(String suggested) {
        realmSet$suggested(suggested);
    }

    public Content getContent() {
        return realmGet$content();
    }

    public void setContent(Content content) {
        realmSet$content(content);
    }

    @Override
    public Content realmGet$content() {
        return this.content;
    }

    @Override
    public String realmGet$suggested() {
        return this.suggested;
    }

    @Override
    public void realmSet$content(Content content) {
        this.content = content;
    }

    @Override
    public void realmSet$suggested(String str) {
        this.suggested = str;
    }
}
