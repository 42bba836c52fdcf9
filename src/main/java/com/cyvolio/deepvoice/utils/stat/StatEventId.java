/*
 * Central table of analytics event ids. Each public static final String is the id for one user
 * action, grouped by screen under the Chinese section headings: centre tabs, follow list, my page,
 * search and player. The value is what identifies an event, not the field name, so renaming a
 * field leaves the recorded id unchanged. Being compile-time constants, the values are inlined
 * into the classes that use them, so a changed value takes effect only in classes rebuilt against
 * it.
 */
package com.cyvolio.deepvoice.utils.stat;

/**
 * Holds only static constants and no state, so it is used without creating instances.
 */
public class StatEventId {
    /**
     * ** 中心页
     */
    //点击听单
    public static final String id_click_tingdan_fragment = "id_click_tingdan_fragment";
    //点击发现
    public static final String id_click_find_fragment = "id_click_find_fragment";
    //点击我
    public static final String id_click_mine_fragment = "id_click_mine_fragment";

    /**
     *---听单栏
     */
    //听单 点击登录
    public static final String id_clicklogin_intingdan = "id_clicklogin_intingdan";
    //听单 点击我的关注
    public static final String id_click_playmyconcern = "id_click_playmyconcern";
    /**
     * Has no section comment of its own; it belongs to the follow-list group only by where it
     * sits.
     */
    public static final String id_select_speaker = "id_select_speaker";
    //listen all
    public static final String id_click_playall_intingdan = "id_click_playall_intingdan";
    //followed item
    public static final String id_clickitemplay_intingdan = "id_clickitemplay_intingdan";
    //follwed icon play
    public static final String id_clickiconplay_intingdan = "id_clickiconplay_intingdan";
    //点击播放历史
    public static final String id_click_playhistory = "id_click_playhistory";
    /**
     * Its value differs from id_click_playhistory, so the two are counted as separate events.
     */
    public static final String id_click_playhistory_item = "id_click_playhistory_item";


    /**
     * ---我的界面---
     */
    //点击登录 我的界面
    public static final String id_click_login = "id_click_login";
    /**
     * My-page ids under the heading above; each has its own value in this group.
     */
    public static final String id_click_mylabel = "id_click_mylabel";
    public static final String id_click_myfavorite = "id_click_myfavorite";
    public static final String id_click_setting = "id_click_setting";
    public static final String id_click_share = "id__click_share";
    /**
     * ---搜索界面---
     */
    public static final String id_input_search = "id_input_search";
    //searchview recommend
    public static final String id_recommend_label = "id_recommend_label";
    //发现 点击标签
    public static final String id_click_label_search = "id_click_label_search";
    public static final String id_click_search = "id_click_search";
    public static final String id_labels_find = "id_labels_find";

    /**
     * This group uses a click_ prefix instead of id_. Matching is by the whole string, so the two
     * naming schemes can coexist in one table.
     */
    public static final String click_do_search = "click_do_search";
    public static final String click_search_recommend = "click_search_recommend";
    public static final String click_subscription_onsearch = "click_subscription_onsearch";
    public static final String click_subscription_ondetail = "click_subscription_ondetail";
    public static final String click_listenall_ondetail = "click_listenall_ondetail";
    public static final String click_discover_recommend = " click_discover_recommend";

    public static final String click_searchresult_officeaccount = "click_searchresult_officeaccount";
    public static final String click_subscription_onplay ="click_subscription_onplay";

    /**
     * The ids from here to id_add_userlabel carry no section heading, so only the name hints at
     * the screen.
     */
    public static final String id_click_bookinfindfragment = "id_click_bookinfindfragment";
    public static final String id_click_newsbg = "id_click_newsbg";
    public static final String id_click_homeheadimg = "id_click_homeheadimg";
    public static final String id_click_news = "id_click_news";
    public static final String id_click_feedback = "id_click_feedback";
    public static final String id_clear_cache = "id_clear_cache";
    public static final String id_clear_history = "id_clear_history";
    public static final String id_read_article = "id_read_article";
    public static final String id_recommand_label_play = "id_recommand_label_play";
    public static final String id_recommand_label_addfavorate = "id_recommand_label_addfavorate";
    //播放器
    public static final String id_timer_close = "id_timer_close";
    /**
     * Listed under the player comment with id_timer_close; their values are unrelated to the
     * player-screen ids further down.
     */
    public static final String id_setting_space = "id_setting_space";
    public static final String id_delete_spaceline = "id_delete_spaceline";

    public static final String id_click_gotoplayer = "id_click_gotoplayer";
    public static final String id_click_publish = "id_click_publish";
    public static final String id_speed = "id_speed";
    public static final String id_speaker = "id_speaker";
    public static final String id_follow = "id_follow";
    public static final String id_add_userlabel = "id_add_userlabel";
    public static final String id_remove_userlabel = "id_remove_userlabel";
    public static final String id_logoff = "id_logoff";

    /**
     * ---播放器界面---
     */
    public static final String id_pause_play = "id_pause_play";
    /**
     * Player-screen ids. id_playspeed here and id_speed above are different strings, so they are
     * recorded as different events.
     */
    public static final String id_playlist = "id_playlist";
    public static final String id_timer = "id_timer";
    public static final String id_playspeed = "id_playspeed";
    public static final String id_play_searchresult = "id_play_searchresult";
    public static final String id_needto_public = "id_needto_share";
    public static final String id_addtolist = "id_addtolist";
    public static final String id_addfavorate = "id_addfavorate";
    public static final String id_share = "id_share";


    /**
     * The semicolon sits on the next line. Java ignores the line break, so this is still a single
     * constant declaration.
     */
    public static final String click_subscribe_searchresult_officeaccount = "click_searchresult_officeaccount"
            ;
}
