/*
 * Carries the same fields as LabelInfo but boxed, so unset numbers stay null.
 */
package com.cyvolio.deepvoice.bean;

import com.cyvolio.deepvoice.net.NoObfuscationClassBase;

public class LabelModel extends NoObfuscationClassBase {
    public Long id;
    public String create_time;
    public String update_time;
    public Integer weight;
    public String name;
    public String type;
}
