package io.realm.internal;

import io.realm.RealmObject;

/**
 * Stand-in for Realm's marker of generated proxy classes, with the cache entry that detached copies
 * use.
 */
public interface RealmObjectProxy {

    class CacheData<E extends RealmObject> {
        public int minDepth;
        public final E object;

        public CacheData(int minDepth, E object) {
            this.minDepth = minDepth;
            this.object = object;
        }
    }
}
