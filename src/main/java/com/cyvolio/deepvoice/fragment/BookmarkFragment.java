/*
 * Side dialog, sliding in from the left, that lists the bookmarks of the item currently playing.
 * The bookmark list and its adapter are static, shared by every instance and by the static methods
 * called from elsewhere; each view creation builds a new adapter over the same list. Adding,
 * deleting and clearing change the list, refresh the adapter and persist the whole list through
 * FileUtil under a key made from the user's fields and the current play item's selected-form
 * file_hash, while changeBookMarkList reloads the list from that key. A click moves the player
 * fragment tagged "PlayerPlugin" to the bookmark and closes the dialog; a long click offers delete
 * or clear.
 */
package com.cyvolio.deepvoice.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.cyvolio.deepvoice.R;
import com.cyvolio.deepvoice.adapter.BookMarkAdapter;
import com.cyvolio.deepvoice.bean.BookmarkEntity;
import com.cyvolio.deepvoice.bean.UserInfo;
import com.cyvolio.deepvoice.config.AppConfig;
import com.cyvolio.deepvoice.config.DeepVoiceConfig;
import com.cyvolio.deepvoice.plugin.DeepVoicePlayerFragment;
import com.cyvolio.deepvoice.ui.play.PlayerItemManager;
import com.cyvolio.deepvoice.utils.FileUtil;
import com.cyvolio.deepvoice.views.ListDialogView;

import java.util.ArrayList;
import java.util.List;

/**
 * 书签的详情界面
 */

public class BookmarkFragment extends AnimatedDialogFragment implements BookMarkAdapter.BookmarkClickListener {

    private ListView listView;
    private static BookMarkAdapter bookMarkAdapter;
    /**
     * The only in-memory copy of the bookmarks; it outlives any single fragment and holds the
     * entries of whichever file changeBookMarkList last loaded.
     */
    private static List<BookmarkEntity> datas = new ArrayList<>();

    public BookmarkFragment(){
        // Set in the constructor so AnimatedDialogFragment's onActivityCreated places the dialog
        // on the left at the default width percentage.
        mAnimationStyle = AnimatedDialogFragment.ANIM_LEFT_TO_RIGHT;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = LayoutInflater.from(getActivity()).inflate(R.layout.bookmark_layout,container,false);
        listView = (ListView) rootView.findViewById(R.id.bookmark_listview);

        // Replaces the static adapter on each view creation, so the notify calls in the static
        // methods always reach the newest list view.
        bookMarkAdapter = new BookMarkAdapter(getActivity(),datas,this);
        listView.setAdapter(bookMarkAdapter);
        return rootView;
    }


    /**
     * 添加书签
     * @param bookmarkEntity
     */
    public static void addBookMark(BookmarkEntity bookmarkEntity){
        // Entries already present by equals are skipped, but the list is still saved.
        if (!datas.contains(bookmarkEntity)) {
            datas.add(bookmarkEntity);
        }

        // Before any view exists the adapter is null; the list is still updated and saved.
        if (bookMarkAdapter != null) {
            bookMarkAdapter.notifyDataSetChanged();
        }

        // Needs a current play item with a selected form, whose file_hash picks the storage key.
        saveBookMark(DeepVoiceConfig.userInfo, PlayerItemManager.getInstance().getCurrentPlayItem().getSelectedForm().file_hash, datas);
    }

    /**
     * 删除书签
     */
    public static void delBookMark(BookmarkEntity bookmarkEntity){
        datas.remove(bookmarkEntity);
        // Unlike addBookMark, this notifies without a null check, so an adapter must already
        // exist, as it does when called from this fragment's menu.
        bookMarkAdapter.notifyDataSetChanged();
        saveBookMark(DeepVoiceConfig.userInfo, PlayerItemManager.getInstance().getCurrentPlayItem().getSelectedForm().file_hash, datas);
    }

    /**
     * 清除书签
     */
    public static void clearBookMark(){
        // Removes every bookmark of the current file and saves the empty list over the stored one.
        datas.clear();
        bookMarkAdapter.notifyDataSetChanged();
        saveBookMark(DeepVoiceConfig.userInfo, PlayerItemManager.getInstance().getCurrentPlayItem().getSelectedForm().file_hash, datas);
    }

    /**
     * 保存书签
     * @param user
     * @param fileMd5
     * @param datas
     */
    private static void saveBookMark(UserInfo user, String fileMd5, List<BookmarkEntity> datas){
        // Overwrites the whole stored list for this user and file under the "_deep_voice" store.
        final String key = getBookMarkKey(user, fileMd5);
        FileUtil.saveObject(AppConfig.getContext(), "_deep_voice", key, datas);
    }

    /**
     * 获取书签文件的关键路径
     * @param user
     * @param fileMd5
     * @return
     */
    @NonNull
    private static String getBookMarkKey(UserInfo user, String fileMd5) {
        // The user's nick_name, sex and email are joined and the file hash appended, so two users
        // with the same three fields share bookmarks; with no user the key is the hash alone, and
        // a null field is written as the text "null".
        StringBuilder keyBuild = new StringBuilder();
        if (user != null) {
            keyBuild.append(user.nick_name + user.sex + user.email);
        }
        keyBuild.append(fileMd5);
        return keyBuild.toString();
    }

    public static void changeBookMarkList(UserInfo user, String fileMd5){
        // Cleared first so that a missing or unreadable entry leaves an empty list rather than the
        // previous file's bookmarks.
        datas.clear();
        String key = getBookMarkKey(user, fileMd5);
        // Read as a raw List; any element that is not a BookmarkEntity is dropped.
        List datalist = FileUtil.getObject(AppConfig.getContext(), "_deep_voice", key, List.class);

        if (datalist != null) {
            for (Object obj : datalist) {
                if (obj instanceof BookmarkEntity) {
                    datas.add((BookmarkEntity) obj);
                }
            }
        }

        if (bookMarkAdapter != null) {
            bookMarkAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Assumes the current activity is a FragmentActivity holding a fragment tagged "PlayerPlugin";
     * otherwise the cast fails or the lookup returns null.
     */
    @Override
    public void onBookmarkClick(BookmarkEntity item, int position) {
        //跳转到书签对应的位置
        DeepVoicePlayerFragment deepVoicePlayerFragment = (DeepVoicePlayerFragment)((FragmentActivity) AppConfig.getCurActivity()).getSupportFragmentManager().findFragmentByTag("PlayerPlugin");
        deepVoicePlayerFragment.scrollToBookmark(item);
        // Dismissed only after the scroll request has been handed to the player.
        dismiss();
    }

    @Override
    public void onBookmarkLongClick(BookmarkEntity item, int position) {
        popDeleteInfoDialog(item);
    }

    private void popDeleteInfoDialog(final BookmarkEntity entity){
        // The order fixes the indexes: 0 deletes this entry and any other index clears the whole
        // list.
        ArrayList<String> menuList = new ArrayList<>();
        menuList.add("删除书签");
        menuList.add("清空书签");

        // The dialog is titled with the bookmark's name and is shown through this fragment's
        // manager.
        ListDialogView.showListChoice(menuList, 0, entity.name, new ListDialogView.OnDialogListClickListener() {
            @Override
            public void onListClick(int index) {
                if(index == 0){
                    //删除书签
                    delBookMark(entity);
                }else {
                    //清空书签
                    clearBookMark();
                }
            }
        }, getFragmentManager());
    }
}
