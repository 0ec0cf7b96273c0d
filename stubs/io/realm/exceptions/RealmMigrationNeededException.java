package io.realm.exceptions;

/**
 * Stand-in for Realm's exception: a stored table does not match the model class.
 */
public class RealmMigrationNeededException extends RuntimeException {

    public RealmMigrationNeededException(String canonicalRealmPath, String detailMessage) {
        super(canonicalRealmPath + ": " + detailMessage);
    }
}
