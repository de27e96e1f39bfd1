/*
 * Realm-stored account record whose long id is the primary key, so Realm upserts match rows by id.
 * It also holds a token, a display name, a signup time stored as a long, and an int schema value.
 * All fields are private with plain getters and setters.
 */
package com.valdaria.localism.bean;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class Account extends RealmObject{
    @PrimaryKey
    private long id;
    private String token;

    private String name;
    private long signup_time;
    private int schema;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getSignup_time() {
        return signup_time;
    }

    public void setSignup_time(long signup_time) {
        this.signup_time = signup_time;
    }

    public int getSchema() {
        return schema;
    }

    public void setSchema(int schema) {
        this.schema = schema;
    }

}
