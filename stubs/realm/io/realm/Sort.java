// Stand-in for the Realm database library (in-memory, for running under Robolectric).
package io.realm;

public enum Sort {
    ASCENDING, DESCENDING
}
