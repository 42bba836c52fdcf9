/*
 * Holds an article's id, image and link strings, time strings, title and an embedded SelectedForm.
 */
package com.cyvolio.deepvoice.bean;

import com.cyvolio.deepvoice.net.NoObfuscationClassBase;

public class OfficeAccountArticleDataInfo extends NoObfuscationClassBase {
    public long id;
    public String img_src;
    public String href;
    public String create_time;
    public String update_time;
    public String title;
    public String publish_time;
    public SelectedForm selected;
}
