/*
 * Holds the data shown in one cell (title, subtitle, icon and notice), set through setters that
 * each return the same instance so calls can be chained.
 */
package com.cyvolio.deepvoice.views;

import android.graphics.drawable.Drawable;

public class TableCell {
    public String title;
    public String subTitle;
    public Drawable icon;
    public String notice;
    /**
     * The checkbox key and its default value have no setters here and are assigned directly.
     */
    public String checkBoxPreferenceKey;
    public Boolean defaultCheckBoxPrefVal;

    public TableCell setTitle(String title) {
        this.title = title;
        return this;
    }

    public TableCell setSubTitle(String subTitle) {
        this.subTitle = subTitle;
        return this;
    }

    public TableCell setIcon(Drawable icon) {
        this.icon = icon;
        return this;
    }

    public TableCell setNotice(String notice) {
        this.notice = notice;
        return this;
    }
}
