/*
 * Wraps one string as a list entry that is either a section label or a phrase item, with type
 * recording which constructor built it.
 */
package com.valdaria.localism.bean;

public class LocalismItem {
    public static final int TYPE_LABEL = 0;
    public static final int TYPE_ITEM = 1;

    private int type;
    private String itemid;

    public LocalismItem(String label) {
        type = TYPE_LABEL;
        itemid = label;
    }

    public LocalismItem(String localism, int sonid) {
        type = TYPE_ITEM;
        itemid = localism;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getItem() {
        return itemid;
    }

    public void setItem(String item) {
        this.itemid = item;
    }
}
