/*
 * Holds a content item's metadata, pricing, counters, account and user info. Equality and hashing
 * use only title, file_hash and author, so items with different ids or prices can still match.
 * ArticleInfo and PlayerHistoryModel build their equality on this.
 */
package com.cyvolio.deepvoice.bean;

import android.text.TextUtils;

import com.cyvolio.deepvoice.net.NoObfuscationClassBase;

import java.io.Serializable;
import java.util.Arrays;

public class SelectedForm extends NoObfuscationClassBase implements Serializable {
    public Long id;
    public String author;
    public Integer type;
    public String title;
    public String recommend;
    public String file_id_url;
    public String file_hash;
    public String description;
    public String cover_img_id_url;
    public String source_name;
    public String selected_type;
    public Integer post_total_minutes;
    public Long views;
    public String words;
    public Double price;
    public String create_time;
    public String update_time;
    public SubscribeDataInfo weixin_subscription;
    public boolean payed;//用户是否买过
    public int is_personal;//是否是本人
    public String metadata;
    public UserInfo user_info;//users

    /**
     * TextUtils.equals treats two nulls as equal, so two forms with all three fields null match.
     */
    @Override
    public boolean equals(Object obj) {

        if (obj == null || !(obj instanceof SelectedForm)) {
            return false;
        }
        SelectedForm model = (SelectedForm) obj;
        if (TextUtils.equals (model.title, title) && TextUtils.equals (model.file_hash, file_hash) && TextUtils.equals (model.author, author)) {
            return true;
        }
        return false;
    }

    /**
     * Hashes the same three fields as equals, keeping equal forms in the same hash bucket;
     * Arrays.hashCode counts null entries as 0.
     */
    @Override
    public int hashCode() {
        return Arrays.hashCode (new Object[]{title, file_hash, author});
    }
}
