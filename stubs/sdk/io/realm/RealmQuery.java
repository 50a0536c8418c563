// Stand-in for Realm's query: findAll gives every stored object of the class.
package io.realm;

public class RealmQuery<E extends RealmObject> {
    private final Realm realm;
    private final Class<E> type;

    RealmQuery(Realm realm, Class<E> type) {
        this.realm = realm;
        this.type = type;
    }

    @SuppressWarnings("unchecked")
    public RealmResults<E> findAll() {
        // The results are a snapshot, while Realm's results update live as the store changes.
        RealmResults<E> results = new RealmResults<>();
        synchronized (realm) {
            if (realm.tables.get(type) != null) {
                for (RealmObject object : realm.tables.get(type).values()) {
                    results.add((E) object);
                }
            }
        }
        return results;
    }
}
