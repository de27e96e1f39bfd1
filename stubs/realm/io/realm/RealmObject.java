// Stand-in for the Realm database library (in-memory, for running under Robolectric):
// base class of the stored beans. The store keeps the bean instances themselves.
package io.realm;

public abstract class RealmObject implements RealmModel {
}
