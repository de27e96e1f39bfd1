/*
 * Realm model with a string primary key id and the fields lid, uname, stu_time, rec_path, schema
 * and sub_cate, each read and written through a getter and setter that do no checks.
 */
package com.valdaria.localism.bean;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.Date;

public class StudyHistory extends RealmObject {
    /**
     * Realm keys rows by id, so a copyToRealmOrUpdate with an id that already exists overwrites
     * that row instead of adding one.
     */
    @PrimaryKey
    private String id;
    private long lid;
    private String uname;
    /**
     * This Date may hold null, while the primitive fields read zero until they are set.
     */
    private Date stu_time;
    private String rec_path;
    private int schema;
    private int sub_cate;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public long getLid() {
        return lid;
    }

    public void setLid(long lid) {
        this.lid = lid;
    }

    public String getRec_path() {
        return rec_path;
    }

    public void setRec_path(String rec_path) {
        this.rec_path = rec_path;
    }

    public int getSchema() {
        return schema;
    }

    public void setSchema(int schema) {
        this.schema = schema;
    }

    public Date getStu_time() {
        return stu_time;
    }

    public void setStu_time(Date stu_time) {
        this.stu_time = stu_time;
    }

    public String getUname() {
        return uname;
    }

    public void setUname(String uname) {
        this.uname = uname;
    }

    public int getSub_cate() {
        return sub_cate;
    }

    public void setSub_cate(int sub_cate) {
        this.sub_cate = sub_cate;
    }
}
