// Stand-in for Realm's RealmConfiguration and its Builder (obfuscated names io.realm.ao, ao.a_2); the in-memory store needs no setting.
package io.realm;

public class ao {

    private ao() {
    }

    /** Stand-in for RealmConfiguration.Builder. */
    public static class a_2 {

        /** deleteRealmIfMigrationNeeded: nothing to migrate in memory */
        public a_2 a() {
            return this;
        }

        /** build */
        public ao b() {
            return new ao();
        }
    }
}
