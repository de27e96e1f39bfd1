// Stand-in for the Realm database library (in-memory, for running under Robolectric):
// only carries the path that Realm.getPath() reports; nothing is written there.
package io.realm;

import java.io.File;

public class RealmConfiguration {
    final String path;

    RealmConfiguration(String path) {
        this.path = path;
    }

    public static class Builder {
        public RealmConfiguration build() {
            return new RealmConfiguration(new File(Realm.context.getFilesDir(), "default.realm").getAbsolutePath());
        }
    }
}
