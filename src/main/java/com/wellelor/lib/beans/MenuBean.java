package com.wellelor.lib.beans;

import android.graphics.drawable.Drawable;

/**
 * One row of a check list: a title, an optional icon and whether the row is selected.
 */
public class MenuBean {
    private final String title;
    private final Drawable icon;
    private boolean select;

    public MenuBean(String title, Drawable icon, boolean select) {
        this.title = title;
        this.icon = icon;
        this.select = select;
    }

    public String getTitle() {
        return title;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
