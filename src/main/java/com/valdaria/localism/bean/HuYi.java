/*
 * Realm entity keyed by the int scheme that owns an ordered list of HuyiItem pairs, loaded from
 * the asset huyi.txt by DataHelper.updateData.
 */
package com.valdaria.localism.bean;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class HuYi extends RealmObject {
    @PrimaryKey
    private int scheme;
    RealmList<HuyiItem> txt;

    public int getScheme() {
        return scheme;
    }

    public void setScheme(int scheme) {
        this.scheme = scheme;
    }

    public RealmList<HuyiItem> getTxt() {
        return txt;
    }

    public void setTxt(RealmList<HuyiItem> txt) {
        this.txt = txt;
    }

}
