// Stand-in for the Realm database library (in-memory, for running under Robolectric):
// filters the stored objects (or a RealmList) by reading their fields by reflection.
package io.realm;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;

public class RealmQuery<E extends RealmModel> {
    private final Class<E> clazz;
    private final List<E> source;
    private final List<Predicate<Object>> conditions = new ArrayList<>();
    private boolean or;

    RealmQuery(Class<E> clazz, List<E> source) {
        this.clazz = clazz;
        this.source = source;
    }

    // or() joins the next condition with the one before it, as in Realm.
    private RealmQuery<E> add(Predicate<Object> p) {
        if (or) {
            p = conditions.remove(conditions.size() - 1).or(p);
            or = false;
        }
        conditions.add(p);
        return this;
    }

    public RealmQuery<E> or() {
        or = true;
        return this;
    }

    public RealmQuery<E> equalTo(String field, String value) {
        return add(o -> Objects.equals(Realm.get(o, field), value));
    }

    public RealmQuery<E> equalTo(String field, Boolean value) {
        return add(o -> Objects.equals(Realm.get(o, field), value));
    }

    public RealmQuery<E> equalTo(String field, Integer value) {
        return number(field, value);
    }

    public RealmQuery<E> equalTo(String field, Long value) {
        return number(field, value);
    }

    // int and long fields compare by value whatever the argument's type.
    private RealmQuery<E> number(String field, Number value) {
        return add(o -> {
            Object v = Realm.get(o, field);
            return v == null || value == null ? v == value : ((Number) v).longValue() == value.longValue();
        });
    }

    public RealmQuery<E> greaterThan(String field, long value) {
        return add(o -> ((Number) Realm.get(o, field)).longValue() > value);
    }

    public RealmQuery<E> lessThan(String field, long value) {
        return add(o -> ((Number) Realm.get(o, field)).longValue() < value);
    }

    public RealmQuery<E> contains(String field, String value) {
        return add(o -> {
            Object v = Realm.get(o, field);
            return v != null && ((String) v).contains(value);
        });
    }

    private List<E> run() {
        List<E> out = new ArrayList<>();
        synchronized (Realm.STORE) {
            for (E o : source != null ? new ArrayList<>(source) : Realm.all(clazz)) {
                if (conditions.stream().allMatch(p -> p.test(o))) {
                    out.add(o);
                }
            }
        }
        return out;
    }

    /**
     * Unlike Realm, whose results update themselves after each committed write, this stub returns
     * a snapshot list taken at the moment of the call.
     */
    public RealmResults<E> findAll() {
        return new RealmResults<>(run());
    }

    public E findFirst() {
        List<E> found = run();
        return found.isEmpty() ? null : found.get(0);
    }

    public long count() {
        return run().size();
    }

    public RealmResults<E> findAllSorted(String field, Sort order) {
        return findAll().sort(field, order);
    }

    public RealmResults<E> findAllSortedAsync(String field) {
        return findAllSortedAsync(field, Sort.ASCENDING);
    }

    public RealmResults<E> findAllSortedAsync(String field, Sort order) {
        // Unlike Realm, which runs an async query on a background thread, this stub runs it on the
        // calling thread's Looper through the results' Handler.
        return new RealmResults<>(this, field, order);
    }
}
