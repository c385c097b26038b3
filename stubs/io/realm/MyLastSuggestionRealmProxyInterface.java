// Stand-in for Realm's generated MyLastSuggestionRealmProxyInterface: the accessors of the MyLastSuggestion model.
package io.realm;

import com.raltatia.wifi.models.realm.Content;

public interface MyLastSuggestionRealmProxyInterface {
    Content realmGet$content();
    String realmGet$suggested();
    void realmSet$content(Content content);
    void realmSet$suggested(String str);
}
