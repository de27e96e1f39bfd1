/*
 * Describes a persisted sub-group node holding a title, two int image values and a list of
 * NewLocalism entries. It has the same count scratch fields as NewCategory but no child list, so
 * nesting stops here.
 */
package com.valdaria.localism.bean;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;

public class NewSubCategory extends RealmObject{
    @PrimaryKey
    private long id;
    private String title;
    private int img;
    private int large_img;
    private RealmList<NewLocalism> content;
    @Ignore
    private int count;
    @Ignore
    private int count_comp;
    private int isyezi;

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

    public int getIsyezi() {
        return isyezi;
    }

    public void setIsyezi(int isyezi) {
        this.isyezi = isyezi;
    }

    public RealmList<NewLocalism> getContent() {
        return content;
    }

    public void setContent(RealmList<NewLocalism> content) {
        this.content = content;
    }
}
