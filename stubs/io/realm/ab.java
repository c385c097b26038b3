// Stand-in for Realm's generated MyLastSuggestionRealmProxyInterface (obfuscated name io.realm.ab): the accessors of the MyLastSuggestion model.
package io.realm;

import com.raltatia.wifi.models.realm.Content;

public interface ab {
    Content realmGet$content();
    String realmGet$suggested();
    void realmSet$content(Content content);
    void realmSet$suggested(String str);
}
