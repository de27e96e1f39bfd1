/*
 * Describes a persisted category node with a title, two int image values, a list of NewLocalism
 * entries and a list of NewSubCategory children, so a category can carry phrases directly, nested
 * groups, or both. The two count fields are kept out of storage and act as per-instance scratch
 * values.
 */
package com.valdaria.localism.bean;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;

public class NewCategory extends RealmObject {
    @PrimaryKey
    private long id;
    private String title;
    private int img;
    private int large_img;
    /**
     * Adding to these lists on a managed object needs a write transaction, and the lists link to
     * stored entries rather than copying them.
     */
    private RealmList<NewLocalism> content;
    private RealmList<NewSubCategory> subC;
    @Ignore
    private int count;
    @Ignore
    private int count_comp;
    private int isyezi;
    private int subId;

    public int getSubId() {
        return subId;
    }

    public void setSubId(int subId) {
        this.subId = subId;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getImg() {
        return img;
    }

    public void setImg(int img) {
        this.img = img;
    }

    public int getLarge_img() {
        return large_img;
    }

    public void setLarge_img(int large_img) {
        this.large_img = large_img;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public RealmList<NewLocalism> getContent() {
        return content;
    }

    public void setContent(RealmList<NewLocalism> content) {
        this.content = content;
    }

    public RealmList<NewSubCategory> getSubC() {
        return subC;
    }

    public void setSubC(RealmList<NewSubCategory> subC) {
        this.subC = subC;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getCount_comp() {
        return count_comp;
    }

    public void setCount_comp(int count_comp) {
        this.count_comp = count_comp;
    }

    public int getIsyezi() {
        return isyezi;
    }

    public void setIsyezi(int isyezi) {
        this.isyezi = isyezi;
    }
}
