// Stand-in for Realm's RealmObject: a stored copy knows its realm and key.
package io.realm;

public abstract class RealmObject {
    transient Realm realm;
    transient Object key;

    public void deleteFromRealm() {
        if (realm == null) {
            throw new IllegalStateException("not stored in a realm");
        }
        realm.delete(this);
        realm = null;
    }
}
