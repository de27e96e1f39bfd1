// Stand-in for the Realm database library (in-memory, for running under Robolectric):
// query results as a snapshot list of the stored objects. Async results load on the calling
// thread's Looper, and load again there after each committed write; their listeners are called
// on the first load and whenever the results changed.
package io.realm;

import android.os.Handler;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class RealmResults<E extends RealmModel> extends ArrayList<E> {
    private final List<RealmChangeListener<RealmResults<E>>> listeners = new ArrayList<>();
    private Handler handler;
    private Runnable load;
    private boolean loaded;

    RealmResults(Collection<E> items) {
        super(items);
    }

    @SuppressWarnings("deprecation")
    RealmResults(final RealmQuery<E> query, final String field, final Sort order) {
        handler = new Handler();
        load = () -> {
            List<E> found = query.findAllSorted(field, order);
            if (loaded && found.equals(this)) {
                return;
            }
            loaded = true;
            clear();
            addAll(found);
            for (RealmChangeListener<RealmResults<E>> l : new ArrayList<>(listeners)) {
                l.onChange(this);
            }
        };
        handler.post(load);
        Realm.live(this);
    }

    void changed() {
        handler.post(load);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public RealmResults<E> sort(String field, Sort order) {
        Comparator<E> c = (a, b) -> {
            Object x = Realm.get(a, field), y = Realm.get(b, field);
            return x == null ? (y == null ? 0 : -1) : y == null ? 1 : ((Comparable) x).compareTo(y);
        };
        List<E> sorted = new ArrayList<>(this);
        Collections.sort(sorted, order == Sort.DESCENDING ? c.reversed() : c);
        return new RealmResults<>(sorted);
    }

    public E first() {
        return get(0);
    }

    public boolean isValid() {
        return true;
    }

    public void addChangeListener(RealmChangeListener<RealmResults<E>> listener) {
        listeners.add(listener);
    }

    public void removeChangeListeners() {
        listeners.clear();
    }
}
