/*
 * Holds a label's id, timestamps as strings, weight, name and type, with equality over identity
 * fields only.
 */
package com.cyvolio.deepvoice.bean;

import android.text.TextUtils;

import com.cyvolio.deepvoice.net.NoObfuscationClassBase;

public class LabelInfo extends NoObfuscationClassBase {
    public long id;
    public String create_time;
    public String update_time;
    public int weight;
    public String name;
    public String type;

    /**
     * Matches when name, type and id agree; TextUtils.equals counts two nulls as equal, and weight
     * and times are ignored.
     */
    @Override
    public boolean equals(Object obj) {

        if (obj == null || !(obj instanceof LabelInfo)) {
            return false;
        }
        LabelInfo model = (LabelInfo) obj;
        if (TextUtils.equals (name, model.name) && TextUtils.equals (type, model.type) && id == model.id) {
            return true;
        }
        return false;
    }

}
