// Stand-in for the Realm database library (in-memory, for running under Robolectric):
// a plain list of stored objects that can be queried.
package io.realm;

import java.util.ArrayList;

public class RealmList<E extends RealmModel> extends ArrayList<E> {
    public RealmList() {
    }

    public RealmQuery<E> where() {
        return new RealmQuery<>(null, this);
    }
}
