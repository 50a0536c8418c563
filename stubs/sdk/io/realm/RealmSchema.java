// Stand-in for Realm's schema; the in-memory store has none to change.
package io.realm;

public class RealmSchema {
}
