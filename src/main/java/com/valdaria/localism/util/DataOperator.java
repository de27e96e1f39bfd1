package com.valdaria.localism.util;

import android.content.Context;

import com.valdaria.localism.bean.NewLocalism;
import com.valdaria.localism.bean.User;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

/**
 * Realm access for one caller. The Realm is opened on the calling thread (Realm instances are
 * thread-confined) and reopened by getRealm() after closeRealm()/destoryRealm().
 * The current user is the User with state 1 (set by login, cleared by logout).
 */
public class DataOperator {
    private Realm realm;

    /**
     * context may be null: Realm.getDefaultInstance() needs none.
     */
    public DataOperator(Context context) {
        realm = Realm.getDefaultInstance();
    }

    public Realm getRealm() {
        if (realm == null || realm.isClosed()) {
            realm = Realm.getDefaultInstance();
        }
        return realm;
    }

    /**
     * Never null: without a logged-in user an unmanaged User with schema 1 is returned.
     */
    public User getCurrentUser() {
        return getCurrentUser(true);
    }

    /**
     * With fallback false, null is returned when nobody is logged in. If several users have
     * state 1, the one that logged in last is taken.
     */
    public User getCurrentUser(boolean fallback) {
        RealmResults<User> users = getRealm().where(User.class).equalTo("state", 1)
                .findAllSorted("logindate", Sort.DESCENDING);
        if (!users.isEmpty()) {
            return users.get(0);
        }
        if (!fallback) {
            return null;
        }
        User user = new User();
        user.setSchema(NewLocalism.SCHEMA_SHANXI_GZ);
        return user;
    }

    public void closeRealm() {
        if (realm != null && !realm.isClosed()) {
            realm.close();
        }
    }

    public void destoryRealm() {
        closeRealm();
        realm = null;
    }
}
