package io.realm;

/**
 * Stand-in for Realm's column types: the two the stored models use.
 */
public enum RealmFieldType {
    STRING,
    DOUBLE
}
