/*
 * Realm model that links a lid and a uname with a favourite flag, a schema int and a creation
 * Date, keyed by a string id.
 */
package com.valdaria.localism.bean;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.Date;

public class Ucollection extends RealmObject {
    /**
     * At most one row can exist per id, and this class does not build the id from lid or uname.
     */
    @PrimaryKey
    private String id;
    /**
     * Because the field is named isFav, its accessors take the boolean bean form isFav() and
     * setFav() rather than getIsFav.
     */
    private boolean isFav;
    private long lid;
    private String uname;
    private int schema;
    private Date create_time;

    public Date getCreate_time() {
        return create_time;
    }

    public void setCreate_time(Date create_time) {
        this.create_time = create_time;
    }

    public long getLid() {
        return lid;
    }

    public void setLid(long lid) {
        this.lid = lid;
    }

    public int getSchema() {
        return schema;
    }

    public void setSchema(int schema) {
        this.schema = schema;
    }

    public String getUname() {
        return uname;
    }

    public void setUname(String uname) {
        this.uname = uname;
    }

    public boolean isFav() {
        return isFav;
    }

    public void setFav(boolean fav) {
        isFav = fav;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
