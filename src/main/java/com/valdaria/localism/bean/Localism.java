/*
 * Holds one Realm-persisted phrase: a dialect expression and its Mandarin equivalent, each with a
 * label and pinyin, plus a record string, schema and category numbers, and grade and favourite
 * state with their times. Two static helpers turn the stored numbers into text. getSchema uses a
 * Context's string resources and getCategory uses the fixed desc table, and both return an empty
 * string for numbers they do not cover.
 */
package com.valdaria.localism.bean;

import android.content.Context;

import com.valdaria.localism.R;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class Localism extends RealmObject {
    /**
     * Realm enforces id as unique, so inserting a second object with an existing id fails unless
     * an update-style copy is used.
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
    private int schema;
    //everyday, travel, business, home, clothes, food, mood...
    private int category;
    /**
     * grade and grade_time, like fav and fav_time, are set separately; nothing here updates a time
     * when its value changes.
     */
    private int grade;
    private boolean fav;
    private long grade_time;
    private long fav_time;

    public static final int SCHEMA_YUEYU = 0;
    public static final int SCHEMA_SHANXI_GZ = 1;
    public static final int SCHEMA_SHANGHAI = 2;
    public static final int SCHEMA_SHANXI_SB = 3;

    /**
     * Category numbers 0 to 20 double as indices into desc, so these constants and the desc
     * entries must stay in the same order.
     */
    public static final int CATE_NORMAL = 0;
    public static final int CATE_WORK = 1;
    public static final int CATE_OUTDOOR = 2;
    public static final int CATE_SWHY = 3;
    public static final int CATE_JCQJ = 4;
    public static final int CATE_SYGW = 5;
    public static final int CATE_SBJY = 6;
    public static final int CATE_SZSJ = 7;
    public static final int CATE_FSMR = 8;
    public static final int CATE_QKJC = 9;
    public static final int CATE_FWDC = 10;
    public static final int CATE_CXJT = 11;
    public static final int CATE_YZJR = 12;
    public static final int CATE_YXAH = 13;
    public static final int CATE_GGLY = 14;
    public static final int CATE_ZNJY = 15;
    public static final int CATE_ZQHY = 16;
    public static final int CATE_QRBM = 17;
    public static final int CATE_QZGZ = 18;
    public static final int CATE_JSRS = 19;
    public static final int CATE_QGBD = 20;

    /**
     * Going through Context.getString makes the text follow the current locale. For example,
     * schema_nu 2 hits SCHEMA_SHANGHAI and returns R.string.schema_shanghai, while 7 matches no
     * case and the initial empty string is returned.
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

    /**
     * Holds 21 names, one per category constant; a new category needs both a constant and an entry
     * here, and the upper bound in getCategory uses CATE_QGBD.
     */
    public static final String[] desc = {"礼貌用语", "日常用语", "生活用语", "商务会议",
                                            "家常起居", "商业购物", "生病就医", "数字时间",
                                            "服饰美容", "请客就餐", "房屋地产", "出行交通",
                                            "邮政金融", "游戏爱好", "观光旅游", "子女教育",
                                            "走亲会友", "请人帮忙", "求职工作", "介绍认识",
                                            "情感表达"};
    public static String getCategory(int cate) {
        String result = "";
        // The bounds check stops out-of-range numbers from throwing
        // ArrayIndexOutOfBoundsException: cate 4 returns desc[4], while -1 or 21 fall through to
        // the empty string.
        if(cate >= CATE_NORMAL && cate <= CATE_QGBD) {
            result = desc[cate];
        }
        return result;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getLocalism() {
        return localism;
    }

    public void setLocalism(String localism) {
        this.localism = localism;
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

    public String getMandarin() {
        return mandarin;
    }

    public void setMandarin(String mandarin) {
        this.mandarin = mandarin;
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

    public int getCategory() {
        return category;
    }

    public void setCategory(int category) {
        this.category = category;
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
}
