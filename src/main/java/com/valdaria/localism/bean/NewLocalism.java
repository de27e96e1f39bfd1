/*
 * Defines the Realm-persisted phrase entry held by the NewCategory and NewSubCategory lists: a
 * dialect expression and its Mandarin form, each with a label and pinyin, two record strings,
 * schema and category numbers, and grade and favourite state with times. getSchema turns a schema
 * number into localized text via a Context and returns an empty string for unknown numbers.
 */
package com.valdaria.localism.bean;

import android.content.Context;

import com.valdaria.localism.R;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class NewLocalism extends RealmObject {
    /**
     * id must be unique; because category lists link to entries rather than copying them, one
     * entry can appear in several lists and a change to it shows in each.
     */
    @PrimaryKey
    private long id;
    private String localism;
    private String loc_label;
    private String loc_pinyin;
    private String mandarin;
    private String mand_label;
    private String mand_pinyin;
    private String record;
    private String recordF;
    private int schema;
    private int category;
    /**
     * grade and grade_time are set separately, as are fav and fav_time, so updating a state
     * without its time leaves the old time stored.
     */
    private int grade;
    private boolean fav;
    private long grade_time;
    private long fav_time;

    /**
     * These numbers map to the same string resources as the constants in Localism, so the two sets
     * must keep equal values for a number to render the same in both classes.
     */
    public static final int SCHEMA_YUEYU = 0;
    public static final int SCHEMA_SHANXI_GZ = 1;
    public static final int SCHEMA_SHANGHAI = 2;
    public static final int SCHEMA_SHANXI_SB = 3;

    /**
     * For example, schema_nu 1 resolves R.string.schema_shanxi_gz through the Context, while 4
     * matches no case and yields the empty string. The Context must be non-null for any covered
     * number.
     */
    public static String getSchema(Context context, int schema_nu) {
        String result = "";
        switch (schema_nu) {
            case SCHEMA_SHANXI_GZ:
                result = context.getString(R.string.schema_shanxi_gz);
                break;
            case SCHEMA_SHANXI_SB:
                result = context.getString(R.string.schema_shanxi_sb);
                break;
            case SCHEMA_SHANGHAI:
                result = context.getString(R.string.schema_shanghai);
                break;
            case SCHEMA_YUEYU:
                result = context.getString(R.string.schema_yueyu);
                break;
        }
        return result;
    }

    public int getGrade() {
        return grade;
    }

    public void setGrade(int grade) {
        this.grade = grade;
    }

    public long getGrade_time() {
        return grade_time;
    }

    public void setGrade_time(long grade_time) {
        this.grade_time = grade_time;
    }

    public boolean isFav() {
        return fav;
    }

    public void setFav(boolean fav) {
        this.fav = fav;
    }

    public long getFav_time() {
        return fav_time;
    }

    public void setFav_time(long fav_time) {
        this.fav_time = fav_time;
    }

    public int getCategory() {
        return category;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getLoc_label() {
        return loc_label;
    }

    public void setLoc_label(String loc_label) {
        this.loc_label = loc_label;
    }

    public String getLoc_pinyin() {
        return loc_pinyin;
    }

    public void setLoc_pinyin(String loc_pinyin) {
        this.loc_pinyin = loc_pinyin;
    }

    public String getLocalism() {
        return localism;
    }

    public void setLocalism(String localism) {
        this.localism = localism;
    }

    public String getMand_label() {
        return mand_label;
    }

    public void setMand_label(String mand_label) {
        this.mand_label = mand_label;
    }

    public String getMand_pinyin() {
        return mand_pinyin;
    }

    public void setMand_pinyin(String mand_pinyin) {
        this.mand_pinyin = mand_pinyin;
    }

    public String getMandarin() {
        return mandarin;
    }

    public void setMandarin(String mandarin) {
        this.mandarin = mandarin;
    }

    public String getRecord() {
        return record;
    }

    public void setRecord(String record) {
        this.record = record;
    }

    public int getSchema() {
        return schema;
    }

    public void setSchema(int schema) {
        this.schema = schema;
    }

    public String getRecordF() {
        return recordF;
    }

    public void setRecordF(String recordF) {
        this.recordF = recordF;
    }
}
