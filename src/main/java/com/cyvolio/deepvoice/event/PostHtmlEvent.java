/*
 * Event carrying a content string and an int search type, both set only through the constructor
 * and read through getters; neither value is checked, so null content passes through.
 */
package com.cyvolio.deepvoice.event;

/**
 * Describe: 上传离线数据到H5的事件
 */
public class PostHtmlEvent extends BaseEvent {
    String content;
    int searchType;

    /**
     * 获取需要传到H5的数据
     * @return string 相关的数据格式
     */
    public String getContent() {
        return content;
    }

    /**
     * 获取搜索的类型
     */
    public int getSearchType() {
        return searchType;
    }

    public PostHtmlEvent(String content,int searchType){
        this.content = content;
        this.searchType = searchType;
    }
}
