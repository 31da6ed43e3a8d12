/*
 * Serializable public-field holder for a title, an icon string and four boolean flags; the
 * one-argument constructor sets only the title, leaving every flag false.
 */
package com.dream.bookkeeping.model;

import java.io.Serializable;

public class CategoryInfo implements Serializable {

    public String itemTitle;
    public String itemIcon;

    public boolean itemIncome;
    public boolean itemSystem;

    public boolean isEnableEdit;
    public boolean isSelectItem;

    public CategoryInfo() {

    }

    public CategoryInfo(String title) {
        itemTitle = title;
    }
}
