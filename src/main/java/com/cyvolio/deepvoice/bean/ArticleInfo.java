/*
 * Wraps a SelectedForm and derives a local storage path from its title under AppConfig's data
 * path. It also carries a completion flag and optional account info. Equality and hashing depend
 * on the wrapped form alone, so two wrappers with different paths or flags still match.
 */
package com.cyvolio.deepvoice.bean;

import android.text.TextUtils;

import com.cyvolio.deepvoice.config.AppConfig;
import com.cyvolio.deepvoice.net.NoObfuscationClassBase;

import java.io.Serializable;

public class ArticleInfo extends NoObfuscationClassBase implements Serializable {
    private SelectedForm selectedForm;
    private String localPath; //本地沉浸播放器 保存路径
    public boolean isComplete;
    public WxOfficeAccountInfo wxOfficeAccountInfo;

    /**
     * Leaves selectedForm and localPath null until setSelectedForm or setLocalPath is called.
     */
    public ArticleInfo (){
        super ();
        isComplete = false;
        wxOfficeAccountInfo = null;
    }

    public ArticleInfo(SelectedForm selectedForm) {
        super ();
        isComplete = false;
        wxOfficeAccountInfo = null;
        setSelectedForm (selectedForm);
    }


    /**
     * Requires a non-null form. The path is the data path plus the cleaned title, then "/" and the
     * cleaned title again: a title "a/b" gives dataPath + "ab/ab". An empty title gives dataPath +
     * "/".
     */
    public void setSelectedForm(SelectedForm selectedForm) {
        this.selectedForm = selectedForm;
        String pathData = AppConfig.getDataPath () + handleTitle (selectedForm.title);
        localPath = pathData + "/" + handleTitle (selectedForm.title);
    }


    public void setWxOfficeAccountInfo(WxOfficeAccountInfo wxOfficeAccountInfo) {
        this.wxOfficeAccountInfo = wxOfficeAccountInfo;
    }
    public SelectedForm getSelectedForm(){
        return selectedForm;
    }
    public WxOfficeAccountInfo getWxOfficeAccountInfo(){
        return wxOfficeAccountInfo;
    }

    /**
     * Drops every slash so the title cannot add extra directory levels; null or empty becomes "".
     */
    private String handleTitle(String title){
        if (TextUtils.isEmpty (title)) {
            return "";
        }
         return title.replace ("/","");
    }

    public String getLocalPath() {
        return localPath;
    }

    /**
     * Overrides the derived path; a later setSelectedForm call recomputes and replaces it.
     */
    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }


    /**
     * Compares only the wrapped forms and ignores localPath, isComplete and account info; the
     * other object's form must be set.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null || !(obj instanceof ArticleInfo)) {
            return false;
        }
        ArticleInfo articleInfo = (ArticleInfo) obj;

        return articleInfo.getSelectedForm ().equals (selectedForm);
    }

    @Override
    public int hashCode() {
        return selectedForm == null ? 0 : selectedForm.hashCode ();
    }

    /**
     * Serializable because ArticleInfo is Serializable and holds a reference to it.
     */
    public static class WxOfficeAccountInfo extends NoObfuscationClassBase implements Serializable {
        public long id;
        public boolean followed;
        public String name;
        public String coverImgUrl;
    }
}
