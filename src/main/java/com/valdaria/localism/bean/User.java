/*
 * Realm model for one user row, keyed by uname, holding nickname, pwd, salt, email, user_pic and
 * sessid strings, two Dates and the ints schema, state and type. It only stores values: nothing is
 * hashed, checked or derived here, so callers set every value themselves.
 */
package com.valdaria.localism.bean;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.Date;

public class User extends RealmObject {
    /**
     * As the primary key, there is at most one User per uname, and a copyToRealmOrUpdate with a
     * known uname replaces that row.
     */
    @PrimaryKey
    private String uname;
    private String nickname;
    private String pwd;
    private String salt;
    private String email;
    private String user_pic;
    private Date createdate;
    private Date logindate;
    /**
     * schema, state and type are stored exactly as given with no range check, and they read 0
     * until set.
     */
    private int schema;
    private String sessid;
    private int state;
    private int type;
    /**
     * Realm needs a public no-argument constructor to build managed instances, so it must stay
     * even though it does nothing.
     */
    public User() {
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getUser_pic() {
        return user_pic;
    }

    public void setUser_pic(String user_pic) {
        this.user_pic = user_pic;
    }

    public Date getCreatedate() {
        return createdate;
    }

    public void setCreatedate(Date createdate) {
        this.createdate = createdate;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public String getSalt() {
        return salt;
    }

    public void setSalt(String salt) {
        this.salt = salt;
    }

    public int getSchema() {
        return schema;
    }

    public void setSchema(int schema) {
        this.schema = schema;
    }

    public String getSessid() {
        return sessid;
    }

    public void setSessid(String sessid) {
        this.sessid = sessid;
    }

    public String getUname() {
        return uname;
    }

    public void setUname(String uname) {
        this.uname = uname;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public Date getLogindate() {
        return logindate;
    }

    public void setLogindate(Date logindate) {
        this.logindate = logindate;
    }
}
