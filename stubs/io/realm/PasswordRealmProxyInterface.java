// Stand-in for Realm's generated PasswordRealmProxyInterface: the accessors of the Password model.
package io.realm;

import com.raltatia.wifi.models.realm.Author;
import com.raltatia.wifi.models.realm.Connection;
import com.raltatia.wifi.models.realm.Vote;

public interface PasswordRealmProxyInterface {
    Author realmGet$author();
    Connection realmGet$connections();
    String realmGet$created();
    String realmGet$id();
    Boolean realmGet$mine();
    Boolean realmGet$my_last_vote();
    double realmGet$score();
    String realmGet$text();
    String realmGet$url();
    Boolean realmGet$user_created();
    Vote realmGet$votes();
    void realmSet$author(Author author);
    void realmSet$connections(Connection connections);
    void realmSet$created(String created);
    void realmSet$id(String id);
    void realmSet$mine(Boolean mine);
    void realmSet$my_last_vote(Boolean my_last_vote);
    void realmSet$score(double score);
    void realmSet$text(String text);
    void realmSet$url(String url);
    void realmSet$user_created(Boolean user_created);
    void realmSet$votes(Vote votes);
}
