package io.realm;

import io.realm.internal.Row;

/**
 * Stand-in for Realm's base class of model classes. A managed object is a proxy whose realm and row
 * are set by Realm; a plain instance has neither.
 */
public abstract class RealmObject {

    protected Realm realm;
    protected Row row;

    public boolean isValid() {
        return realm != null && !realm.isClosed() && row != null;
    }
}
