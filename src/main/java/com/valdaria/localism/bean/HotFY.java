/*
 * Realm entity for one phrase entry with int primary key id, filled from the asset hot_fy.txt by
 * DataHelper.hotFy. createAllFromJson maps JSON keys to these field names, so the keys must match
 * them exactly. The category and schema ints group the entries. Each field has a plain getter and
 * setter.
 */
package com.valdaria.localism.bean;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class HotFY extends RealmObject {
    private String recordF;
    private String record;
    private String mand_pinyin;
    private String mandarin;
    private String loc_label;
    private String localism;
    private int category;
    private int schema;
    @PrimaryKey
    private int id;

    public int getCategory() {
        return category;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public String getRecordF() {
        return recordF;
    }

    public void setRecordF(String recordF) {
        this.recordF = recordF;
    }

    public String getRecord() {
        return record;
    }

    public void setRecord(String record) {
        this.record = record;
    }

    public String getMand_pinyin() {
        return mand_pinyin;
    }

    public void setMand_pinyin(String mand_pinyin) {
        this.mand_pinyin = mand_pinyin;
    }

    public String getLoc_label() {
        return loc_label;
    }

    public void setLoc_label(String loc_label) {
        this.loc_label = loc_label;
    }

    public String getLocalism() {
        return localism;
    }

    public void setLocalism(String localism) {
        this.localism = localism;
    }

    public String getMandarin() {
        return mandarin;
    }

    public void setMandarin(String mandarin) {
        this.mandarin = mandarin;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getSchema() {
        return schema;
    }

    public void setSchema(int schema) {
        this.schema = schema;
    }
}
