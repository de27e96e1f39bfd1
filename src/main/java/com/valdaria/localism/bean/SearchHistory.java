/*
 * Realm model for one stored record: a string primary key, a uname string and a long cdate, each
 * read and written through a plain getter and setter.
 */
package com.valdaria.localism.bean;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class SearchHistory extends RealmObject {
    /**
     * As the primary key, an existing key makes copyToRealmOrUpdate replace that row instead of
     * adding one.
     */
    @PrimaryKey
    private String key;
    private String uname;
    private long cdate;

    public SearchHistory() {
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getUname() {
        return uname;
    }

    public void setUname(String uname) {
        this.uname = uname;
    }

    public long getCdate() {
        return cdate;
    }

    public void setCdate(long cdate) {
        this.cdate = cdate;
    }
}
