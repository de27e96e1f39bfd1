/*
 * Plain in-memory list item, not a Realm object, whose public fields the constructor sets once
 * from its arguments.
 */
package com.valdaria.localism.bean;

/**
 *category item
 */

public class Category {
    public String title;
    public int img;
    public int large_img;
    public int count;
    public int count_comp;

    public Category(String title, int img, int large_img, int count, int count_comp){
        this.title = title;
        this.img = img;
        this.large_img = large_img;
        this.count = count;
        this.count_comp = count_comp;
    }
}
