/*
 * Records a favourite state that links a phrase id and an account id by number, with an int flag
 * and a time. With no primary key, Realm allows several rows for the same pair.
 */
package com.valdaria.localism.bean;

import io.realm.RealmObject;

public class NewFav extends RealmObject {
    private long localismId;
    private long accoutId;
    private long favTime;
    private int isFav;

    public long getAccoutId() {
        return accoutId;
    }

    public void setAccoutId(long accoutId) {
        this.accoutId = accoutId;
    }

    public long getFavTime() {
        return favTime;
    }

    public void setFavTime(long favTime) {
        this.favTime = favTime;
    }

    public int getIsFav() {
        return isFav;
    }

    public void setIsFav(int isFav) {
        this.isFav = isFav;
    }

    public long getLocalismId() {
        return localismId;
    }

    public void setLocalismId(long localismId) {
        this.localismId = localismId;
    }
}
