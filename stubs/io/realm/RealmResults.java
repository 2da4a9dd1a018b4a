/*
 * Stand-in for Realm's RealmResults (the Realm library runs only on Android's native code): the
 * matches of a query. They are live: read after a change to the store, they hold the current
 * matches.
 */
package io.realm;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class RealmResults<E> extends AbstractList<E> implements OrderedRealmCollection<E> {
    final RealmStore store;
    private final RealmQuery<E> query;
    private List<E> matches;
    private long version = -1;

    RealmResults(RealmQuery<E> query) {
        this.store = query.store;
        this.query = query;
    }

    private synchronized List<E> matches() {
        long current = store.version();
        if (matches == null || version != current) {
            version = current;
            matches = query.run();
        }
        return matches;
    }

    @Override
    public E get(int location) {
        return matches().get(location);
    }

    @Override
    public int size() {
        return matches().size();
    }

    @Override
    public boolean deleteAllFromRealm() {
        List<E> items = new ArrayList<>(matches());
        for (E item : items) {
            ((RealmObject) item).deleteFromRealm();
        }
        return !items.isEmpty();
    }

    @Override
    public RealmQuery<E> where() {
        return new RealmQuery<>(store, new RealmQuery.Source<E>() {
            @Override
            public List<E> items() {
                return new ArrayList<>(matches());
            }
        });
    }
}
