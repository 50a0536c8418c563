/*
 * Acts as the migration Realm calls when it opens a database stored under an older schema version
 * than the one configured.
 */
package ltd.pte.houdini.driven.models;

import io.realm.DynamicRealm;
import io.realm.RealmMigration;
import io.realm.RealmSchema;

public class Migration implements RealmMigration {

    @Override
    public void migrate(DynamicRealm realm, long oldVersion, long newVersion) {
        RealmSchema schema = realm.getSchema();
    }
}
