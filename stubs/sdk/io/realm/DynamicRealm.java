// Stand-in for Realm's schema-level view used in migrations.
package io.realm;

public class DynamicRealm {
    public RealmSchema getSchema() {
        return new RealmSchema();
    }
}
