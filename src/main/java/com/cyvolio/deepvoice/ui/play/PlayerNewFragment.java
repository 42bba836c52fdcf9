/*
 * Shows the article now playing as a scrolling list of rows: a cover row, an author-feature row, a
 * title row, one row per text Section, and then either a lock row (unpaid) or an optional
 * read-original row plus a baseline row. Sections come from the player service through two
 * split-finish listeners. insertDataToList rebuilds the shared static row list, and
 * convertDatasFromSecList flattens every section's segments into mDatas, which is indexed by
 * playback progress. Progress events from the event bus recolor the playing segment and scroll it
 * to the baseline. A user scroll stops that auto-scroll, and a 10-second timer restores it once
 * the list is idle. Listeners and the event-bus registration are added in onCreate and removed in
 * onDestroy.
 */
package com.cyvolio.deepvoice.ui.play;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;

import com.cyvolio.deepvoice.R;
import com.cyvolio.deepvoice.bean.ArticleInfo;
import com.cyvolio.deepvoice.bean.BookmarkEntity;
import com.cyvolio.deepvoice.config.AppConfig;
import com.cyvolio.deepvoice.config.DeepVoiceConfig;
import com.cyvolio.deepvoice.event.DeepVoicePlayerProgressChangeEvent;
import com.cyvolio.deepvoice.event.PlayerStatusEvent;
import com.cyvolio.deepvoice.fragment.BookmarkFragment;
import com.cyvolio.deepvoice.fragment.MyListView;
import com.cyvolio.deepvoice.mediaPlayer.DeepVoiceMediaPlayerService;
import com.cyvolio.deepvoice.mediaPlayer.PlayerServiceDamon;
import com.cyvolio.deepvoice.mediaPlayer.Section;
import com.cyvolio.deepvoice.mediaPlayer.SectiontListManager;
import com.cyvolio.deepvoice.mediaPlayer.Segment;
import com.cyvolio.deepvoice.ui.play.PlayerUIItem.PlayerUIItemType;
import com.cyvolio.deepvoice.utils.EventBusUtil;
import com.cyvolio.deepvoice.utils.ScreenUtils;
import com.cyvolio.deepvoice.utils.XLLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class PlayerNewFragment extends Fragment implements
        View.OnClickListener {

    private static final String TAG = PlayerNewFragment.class.getSimpleName();

    /**
     * Taken from PlayerServiceDamon in onCreate and may be null; setProgress, getProgress, pause
     * and resume then do nothing, and getProgress returns 0.
     */
    private DeepVoiceMediaPlayerService mService;

    private ImageView mImgIndicator;

    private ImageView mImgStart;

    private ImageView mImgIndex;

    /**
     * 基准线
     */
    private ImageView mImgBaseLine;

    private ListView mListView;


    /**
     * Distance from the end of the loaded text at which more is requested. It counts segments in
     * changeUIToSegment and list rows in handleOnScrollChange.
     */
    private int preLoadCount = 20;

    private boolean isBaseLineHide = true;


    /**
     * handlePlayClick pauses when PLAYING and resumes when PAUSE or ERROR; in STOP a click does
     * nothing.
     */
    private int mPlayerStatus = PlayerStatusEvent.PlayerStatus.STOP;

    /**
     * Static, so it is shared by all instances: every segment of every TXT_CONTENT section in row
     * order. scrollToBaseLine reads it with the playback progress as the index.
     */
    private static List<Segment> mDatas = new ArrayList<>();

    /**
     * Static rows backing the adapter. insertDataToList clears and refills this same list, and
     * callers then call notifyDataSetChanged on the adapter built over it.
     */
    private static List<PlayerUIItem> sectionList = new ArrayList<>();

    /**
     * Created only once sections exist: in initListView if the manager already holds sections,
     * otherwise on the first position split.
     */
    private SectionNewAdapter sectionAdapter;

    /**
     * Wrapper that carries the user-scroll flag, animated scrolling, a touch callback and scroll
     * callbacks for mListView.
     */
    private MyListView myListView;

    /**
     * Receives raw scroll positions; the adapter is the implementation registered here.
     */
    public interface ListViewScrollListener {
        void onListViewScroll(int firstVisibleItem, int visibleItemCount, int totalItemCount);
    }

    private ListViewScrollListener mListViewScrollListener;

    /**
     * Set when a user scroll comes to rest, and saved into each new bookmark.
     */
    private int firstVisiblePosition;

    /**
     * 由于数据的分割由 service 负责，故不依赖与 service 生命周期的 Fragment 需要负责添加分割完成回调
     */
    private DeepVoiceMediaPlayerService.SplitFinishListener mPosSplitFinishListener = new DeepVoiceMediaPlayerService.SplitFinishListener() {
        @Override
        public void onSplitfinish(List<Section> dataList) {
            // Runs when the service finishes splitting from a position, that is, a new article or
            // a jump. All rows are rebuilt from dataList before the adapter is created or
            // refreshed.
            insertDataToList(dataList);
            // The first delivery builds the adapter and wires MyListView the same way initListView
            // does when sections already exist.
            if (sectionAdapter == null) {
                sectionAdapter = new SectionNewAdapter(getPlayerNewActivity(), sectionList, mListView, getPlayerNewActivity());
                mListViewScrollListener = sectionAdapter;
                mListView.setAdapter(sectionAdapter);

                myListView.setListView(mListView);
                myListView.setRemoveCallbackListener(new MyListView.RemoveCallbackListener() {
                    @Override
                    public void removeCallback() {
                        removeTimerMessage();
                    }
                });
                myListView.setOnScrollListener(new MyListView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(AbsListView view, int scrollState) {
                        handleOnScrollChange(view, scrollState);

                    }

                    @Override
                    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                        if (mListViewScrollListener != null) {
                            mListViewScrollListener.onListViewScroll(firstVisibleItem, visibleItemCount, totalItemCount);
                        }
                        XLLog.d(TAG, "getSCrollY()" + mListView.getScrollY());

                        // Row 0 is the cover image; once it scrolls off, the activity shows its
                        // play layout.
                        if (firstVisibleItem > 0) {
                            getPlayerNewActivity().updateLayoutPlayVisible(View.VISIBLE);
                        } else {
                            getPlayerNewActivity().updateLayoutPlayVisible(View.INVISIBLE);
                        }

                        // Rows 0 and 1 are the cover and author feature, so a first visible row of
                        // 2 or more makes the title bar show the article title.
                        if (firstVisibleItem > 1) {
                            if (mListViewScrollListener != null) {

                            }
                            getPlayerNewActivity().updateTitleToArticleTitle();
                        } else {
                            getPlayerNewActivity().updateTitleToDefault();
                        }
                    }
                });
            } else {
                // A new article: no sentence of it is playing yet.
                sectionAdapter.notfiyChangeTextColorToPlayState(-1);
                sectionAdapter.notifyDataSetChanged();
            }
            // Every position split returns the list to its top row.
            myListView.scrollToPositionWithAnimation(0, 0);
        }
    };

    /**
     * True while no resume timer is pending; mCallback acts only when it is false.
     */
    private boolean isMessageRemove = true;


    /**
     * Progress updates scroll the list only while this is true. removeTimerMessage clears it when
     * the user touches the list, and mCallback sets it again.
     */
    private boolean isNeedToScroll = true;

    /**
     * Fires 10 s after a user scroll comes to rest and resumes following playback: it recolors the
     * current segment and scrolls it to the baseline.
     */
    private Runnable mCallback = new Runnable() {
        @Override
        public void run() {
            if (!isMessageRemove) {
                isNeedToScroll = true;
                myListView.setUserScroll(false);
                sectionAdapter.notfiyChangeTextColorToPlayState(getProgress());
                scrollToBaseLine(getProgress());
            }
        }
    };

    /**
     * Negative indexes are ignored. Coloring and scrolling use the service's current progress, not
     * segmentIndex.
     */
    private void changeUIToSegment(int segmentIndex) {

        if (segmentIndex >= 0) {
            // 更新文字颜色
            sectionAdapter.notfiyChangeTextColorToPlayState(getProgress());
            if (isNeedToScroll) {
                // The scroll is marked as not from the user, so handleOnScrollChange hides the
                // baseline instead of restarting the timer.
                myListView.setUserScroll(false);
                scrollToBaseLine(getProgress());
            }
            // Playback nearing the last loaded sentence loads more text, as a scroll to the end does.
            if (mService != null && getProgress() + preLoadCount >= mDatas.size()
                    && isPayed(PlayerItemManager.getInstance().getCurrentPlayItem())) {
                // Example: progress 85 with 100 segments loaded gives 85 + 20 = 105 ≥ 100, so more
                // text is split forward, but only for paid or free articles.
                mService.splitForward();
            }
        }
    }

    private void isNeedToScroll() {

    }

    /**
     * MyListView calls this when the user touches the list; it stops auto-scroll until
     * addTimerMessage's callback runs.
     */
    public void removeTimerMessage() {
        XLLog.d(TAG, "removeTimerMessage");
        isMessageRemove = true;
        isNeedToScroll = false;
        mHandler.removeCallbacks(mCallback);
    }

    /**
     * Arms the resume: clearing isMessageRemove lets mCallback act when it fires 10 s later.
     */
    public void addTimerMessage() {
        isMessageRemove = false;
        mHandler.postDelayed(mCallback, 10000L);
    }

    /**
     * Runs 100 ms later on the UI thread, after layout, and does nothing if segIndex is past the
     * loaded segments.
     */
    private void scrollToBaseLine(final long segIndex) {

        AppConfig.postDelayOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (segIndex < mDatas.size()) {

                    // Adapter row holding the segment, or -1 if no section lists it.
                    long itemIndex = findItemIndex(segIndex, sectionList);
                    int[] segCoord = sectionAdapter.getSegCoord(mDatas.get((int) segIndex));
                    int[] range = getFlagRange();

                    // Used when the segment's on-screen coordinates are unknown: an offset of a
                    // quarter of the screen height from the top.
                    int delata = -ScreenUtils.getScreenHeight() / 4;

                    if (segCoord != null) {
                        Segment segment = mDatas.get((int) segIndex);
                        XLLog.d(TAG, "segment content:" + segment.content);
                        XLLog.d(TAG, "coord:" + segCoord[0] + " " + segCoord[1]);
                        // Distance from the baseline's middle to the segment's middle. Example:
                        // segment {400, 460} and baseline {700, 710} give 430 − 705 = −275, so the
                        // row is placed 275 px down.
                        delata = (segCoord[0] + segCoord[1]) / 2 - (range[0] + range[1]) / 2;
                    }
                    XLLog.d(TAG, "-delata:" + -delata);

                    myListView.scrollToPositionWithAnimation((int) itemIndex, -delata);
                }

            }
        }, 100);
    }


    /**
     * True unless the child at progress minus first visible position is on screen and lies fully
     * between a top band (status bar + 55 dp) and a bottom band of 55 dp. A child that is off
     * screen also yields true.
     */
    private boolean shouldShowBaseLine() {
        boolean result = true;
        View currentView = mListView.getChildAt(getProgress() - mListView.getFirstVisiblePosition());
        if (currentView != null) {
            XLLog.d(TAG, "currentView.getY() getHeight():" + currentView.getY() + " " + currentView.getHeight());
            int[] currentViewCoord = new int[2];
            currentView.getLocationOnScreen(currentViewCoord);
            if (currentViewCoord[1] > ScreenUtils.getStatusBarHeight(AppConfig.getContext()) + ScreenUtils.dip2px(55)
                    && currentViewCoord[1] + currentView.getHeight() < ScreenUtils.getScreenHeight() - ScreenUtils.dip2px(55)) {
                result = false;
            }
        }
        return result;
    }

    /**
     * 基准线在屏幕上的纵向范围，首次使用时计算并缓存
     */
    private int[] baseLineRange;

    /**
     * Builds the fragment with an empty argument Bundle.
     */
    public static PlayerNewFragment newInstance() {
        Bundle args = new Bundle();
        PlayerNewFragment fragment = new PlayerNewFragment();
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * 从模型中提取出 Segment 列表
     */
    private void convertDatasFromSecList(List<PlayerUIItem> uiItems) {
        // Rebuilt from scratch each time, so the segment order follows row order and then segList
        // order within each section.
        mDatas.clear();
        for (int i = 0; i < uiItems.size(); i++) {
            if (uiItems.get(i).type == PlayerUIItemType.TXT_CONTENT) {
                PlayerUIItemData itemData = uiItems.get(i).data;
                if (itemData != null && itemData instanceof Section) {
                    Section section = (Section) itemData;
                    mDatas.addAll(section.segList);
                }
            }
        }
    }


    /**
     * Returns the position field of the first TXT_CONTENT Section whose dexList contains the
     * index, or -1 if none does or the list is empty.
     */
    private long findSectionPos(long segmentIndex, List<PlayerUIItem> list) {
        long result = -1;
        if (!list.isEmpty()) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).type == PlayerUIItemType.TXT_CONTENT) {

                    PlayerUIItemData itemData = list.get(i).data;
                    if (itemData != null && itemData instanceof Section) {

                        Section section = (Section) itemData;
                        if (section.dexList.contains(segmentIndex)) {
                            result = section.position;
                            break;
                        }
                    }
                }
            }

        }
        return result;
    }

    /**
     * Counts every row it passes, so the result is the list index of the matching row. Example:
     * with three header rows and the segment in the first section, the result is 3. Returns -1
     * when there is no match.
     */
    private long findItemIndex(long segmentIndex, List<PlayerUIItem> list) {
        long result = -1;
        if (!list.isEmpty()) {
            int j = 0;
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).type != PlayerUIItemType.TXT_CONTENT) {
                    j += 1;
                } else {

                    PlayerUIItemData itemData = list.get(i).data;
                    if (itemData != null && itemData instanceof Section) {

                        Section section = (Section) itemData;
                        if (section.dexList.contains(segmentIndex)) {
                            result = j;
                            break;
                        } else {
                            j += 1;
                        }
                    } else {
                        j += 1;
                    }
                }
            }

        }
        return result;
    }

    public PlayerNewFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the service is not up yet, no split listener is registered for this fragment.
        mService = PlayerServiceDamon.getInstance().getService();
        if (mService != null) {
            mService.addPosSplitFinishListener(mPosSplitFinishListener);
            mService.addForwardSplitFinishListener(mForwardSplitFinishListener);
        }

        myListView = new MyListView();
        // Registers for onEventMainThread progress events; onDestroy unregisters.
        EventBusUtil.resgisterEventBus(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_player_new, container, false);
        initView(view);
        return view;
    }


    private void initView(View view) {
        initIndicator(view);
        initListView(view);
    }

    private void initIndicator(View view) {
        mImgIndicator = ((ImageView) view.findViewById(R.id.img_indicator));
        mImgStart = ((ImageView) view.findViewById(R.id.img_start));
        mImgIndex = ((ImageView) view.findViewById(R.id.img_index));
        // The return-to-playing button starts hidden.
        mImgIndex.setVisibility(View.GONE);
        mImgIndex.setOnClickListener(this);
        mImgBaseLine = (ImageView) view.findViewById(R.id.img_baseline);
        mImgStart.setOnClickListener(this);
    }


    private void initListView(View view) {

        mListView = (ListView) view.findViewById(R.id.ls_news);
        // If the manager holds no sections, the list stays empty and unadapted until
        // mPosSplitFinishListener runs.
        sectionList.clear();
        XLLog.d(TAG, "sectionList " + "addData");
        //add Data

        if (SectiontListManager.getInstance().size() > 0) {
            insertDataToList(SectiontListManager.getInstance().getAllSections());
            sectionAdapter = new SectionNewAdapter(getPlayerNewActivity(), sectionList, mListView, getPlayerNewActivity());
            mListViewScrollListener = sectionAdapter;
            mListView.setAdapter(sectionAdapter);

            myListView.setListView(mListView);
            myListView.setRemoveCallbackListener(new MyListView.RemoveCallbackListener() {
                @Override
                public void removeCallback() {
                    removeTimerMessage();
                }
            });
            myListView.setOnScrollListener(new MyListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    handleOnScrollChange(view, scrollState);
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                    if (mListViewScrollListener != null) {
                        mListViewScrollListener.onListViewScroll(firstVisibleItem, visibleItemCount, totalItemCount);
                    }

                    if (firstVisibleItem > 0) {
                        getPlayerNewActivity().updateLayoutPlayVisible(View.VISIBLE);
                    } else {
                        getPlayerNewActivity().updateLayoutPlayVisible(View.INVISIBLE);
                    }

                    if (firstVisibleItem > 1) {
                        getPlayerNewActivity().updateTitleToArticleTitle();
                    } else {
                        getPlayerNewActivity().updateTitleToDefault();
                    }
                }
            });
            // Opens the list at its top row.
            myListView.scrollToPositionWithAnimation(0, 0);
        }
    }

    // 判断文章是否需要付费
    private boolean isPayed(ArticleInfo article) {
        // True when the article is bought or costs nothing (price ≤ 0). The article must not be
        // null.
        return article.getSelectedForm().payed || article.getSelectedForm().price <= 0;
    }

    private PlayerNewActivity getPlayerNewActivity() {
        return (PlayerNewActivity) getActivity();
    }

    /**
     * Null or empty input leaves the rows untouched. A null current article returns after
     * clearing, which leaves the rows empty and mDatas unchanged. Row order: cover, author
     * feature, title, sections, then lock, or optional read-original plus baseline.
     */
    private void insertDataToList(List<Section> sectionList) {
        if (sectionList == null || sectionList.size() <= 0) {
            return;
        }

        PlayerNewFragment.sectionList.clear();
        ArticleInfo article = PlayerItemManager.getInstance().getCurrentPlayItem();

        if (article == null) {
            return;
        }
        // 封面图片更新
        getPlayerNewActivity().updateImgBgResource(article.getSelectedForm().cover_img_id_url);

        //启用顶部设计
        PlayerUIItem topItem = new PlayerUIItem();
        topItem.type = PlayerUIItemType.TOP_IMG;

        PlayerTopItemData playerTopItemData = new PlayerTopItemData();
        playerTopItemData.url = article.getSelectedForm().cover_img_id_url;

        topItem.data = playerTopItemData;
        PlayerNewFragment.sectionList.add(topItem);

        // 作者特征
        PlayerUIItem authorFeatureItem = new PlayerUIItem();
        authorFeatureItem.type = PlayerUIItemType.ARTICLE_FEATURE;
        PlayerArticleFeatureItemData playerArticleFeatureItemData = new PlayerArticleFeatureItemData();

        // Official-account data wins over the form's user_info; only the account supplies
        // followed.
        if (article.getWxOfficeAccountInfo() != null) {
            playerArticleFeatureItemData.headerUrl = article.getWxOfficeAccountInfo().coverImgUrl;
            playerArticleFeatureItemData.authorName = article.getWxOfficeAccountInfo().name;
            playerArticleFeatureItemData.followed = article.getWxOfficeAccountInfo().followed;
        } else if (article.getSelectedForm().user_info != null) {
            playerArticleFeatureItemData.headerUrl = article.getSelectedForm().user_info.head_img_url;
            playerArticleFeatureItemData.authorName = article.getSelectedForm().user_info.nick_name;
        }

        playerArticleFeatureItemData.articleFeature = article.getSelectedForm().recommend;
        authorFeatureItem.data = playerArticleFeatureItemData;
        PlayerNewFragment.sectionList.add(authorFeatureItem);


        // 标题
        PlayerUIItem title = new PlayerUIItem();
        title.type = PlayerUIItemType.TOP_TITLE;

        PlayerTitleItemData playerTitleItemData = new PlayerTitleItemData();
        playerTitleItemData.title = article.getSelectedForm().title;

        // A byline is added only when the author field is non-empty and user_info exists, and it
        // uses user_info's nick_name, not author.
        if (!TextUtils.isEmpty(article.getSelectedForm().author) && article.getSelectedForm().user_info != null) {
            playerTitleItemData.authroName = String.format("文/%s", article.getSelectedForm().user_info.nick_name);
        }

        title.data = playerTitleItemData;
        PlayerNewFragment.sectionList.add(title);


        // The parameter hides the static field of the same name, so rows are added through the
        // class name.
        for (Section section : sectionList) {
            PlayerUIItem item = new PlayerUIItem();
            item.type = PlayerUIItemType.TXT_CONTENT;
            item.data = section;
            PlayerNewFragment.sectionList.add(item);
        }

        // 判断文章是否需要付费
        if (!isPayed(PlayerItemManager.getInstance().getCurrentPlayItem())) {

            PlayerUIItem lockItem = new PlayerUIItem();
            lockItem.type = PlayerUIItemType.LOCK_ITEM;
            PlayerLockItemData playerLockItemData = new PlayerLockItemData();
            playerLockItemData.price = article.getSelectedForm().price;
            lockItem.data = playerLockItemData;
            PlayerNewFragment.sectionList.add(lockItem);

        } else {

            // 文章原文的链接
            String metaData = PlayerItemManager.getInstance().getCurrentPlayItem().getSelectedForm().metadata;
            if (!TextUtils.isEmpty(metaData)) {
                try {
                    // The metadata is JSON; only a non-empty "url" key adds the read-original row,
                    // and parse errors are printed and skipped.
                    JSONObject metaDataJson = new JSONObject(metaData);
                    if (metaDataJson != null) {
                        String url = metaDataJson.optString("url", "");
                        if (!TextUtils.isEmpty(url)) {
                            // 阅读原文链接
                            PlayerUIItem readArticleCell = new PlayerUIItem();
                            readArticleCell.type = PlayerUIItemType.READ_ARTICLE;
                            PlayerReadArticleItemData playerReadArticleItemData = new PlayerReadArticleItemData();
                            playerReadArticleItemData.url = url;
                            readArticleCell.data = playerReadArticleItemData;
                            PlayerNewFragment.sectionList.add(readArticleCell);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }


            PlayerUIItem item = new PlayerUIItem();
            item.type = PlayerUIItemType.BASE_LINE;
            item.data = null;
            PlayerNewFragment.sectionList.add(item);
        }
        // Keeps mDatas aligned with the new rows.
        convertDatasFromSecList(PlayerNewFragment.sectionList);
    }


    /**
     * Finds the visible row whose span strictly contains the baseline. It returns {adapter
     * position, row top on screen}, or null if none does.
     */
    private int[] getSectinPosAndTop() {

        int firstVisiblePos = mListView.getFirstVisiblePosition();
        int lastVisiblePos = mListView.getLastVisiblePosition();

        XLLog.d(TAG, "firstVisiblePos:" + firstVisiblePos + " " + "lastVisiblePos:" + lastVisiblePos);


        // Example: first visible 10 and last 14 give 5 children.
        int count = lastVisiblePos - firstVisiblePos + 1;

        //计算对应的基准线位置
        int[] baseLinePos = new int[2];
        mImgBaseLine.getLocationOnScreen(baseLinePos);
        for (int i = 0; i <= count; i++) {
            View view = mListView.getChildAt(i);
            if (view != null) {
                int[] viewPos = new int[2];
                view.getLocationOnScreen(viewPos);
                if (baseLinePos[1] > viewPos[1] && baseLinePos[1] + mImgBaseLine.getHeight() < viewPos[1] + view.getHeight()) {
                    return new int[]{i + firstVisiblePos, viewPos[1]};
                }
            } else {
                XLLog.d(TAG, "位置：" + i + "view null");
            }
        }
        return null;
    }

    /**
     * Reacts only to user-initiated scrolls (playback loads more text in changeUIToSegment). When
     * the list comes to rest it restarts the 10 s resume timer and records firstVisiblePosition
     * for bookmarks. Scrolls started by code hide the baseline.
     */
    private void handleOnScrollChange(AbsListView view, int scrollState) {

        if (view == mListView) {

            XLLog.d(TAG, "call notifyChangeTextColorToSelectState onScrollChnage");

            // Only a scroll flagged as coming from the user restarts the resume timer and may load
            // more text.
            if (myListView.getUserScroll()) {
                showBaseLine();
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    myListView.setUserScroll(false);
                    addTimerMessage();
                    firstVisiblePosition = mListView.getFirstVisiblePosition();
                    int lastVisiblePosition = mListView.getLastVisiblePosition();

                    // Rows left below the screen, as a negative number. Example: last visible 85
                    // of 100 rows gives −15, and |−15| < 20 triggers a forward split for paid or
                    // free articles.
                    int unVisibleCount = lastVisiblePosition - sectionAdapter.getCount();
                    if (Math.abs(unVisibleCount) < preLoadCount &&
                            isPayed(PlayerItemManager.getInstance().getCurrentPlayItem())) {
                        mService.splitForward();
                    }
                }
            } else {
                hideBaseLine();
            }
        }
    }

    /**
     * Measured on the first call and kept, so later layout moves of the baseline are not picked
     * up. Example: top 700 and height 10 give {700, 710}.
     */
    private int[] getFlagRange() {
        if (baseLineRange == null) {
            int[] baseLineCoord = new int[2];
            mImgBaseLine.getLocationOnScreen(baseLineCoord);
            int startY = baseLineCoord[1];
            int endY = baseLineCoord[1] + mImgBaseLine.getHeight();
            baseLineRange = new int[]{startY, endY};
        }
        return baseLineRange;
    }


    @Override
    public void onClick(View v) {
        // Dispatches by view id; in this fragment only img_start and img_index are given this
        // listener.
        switch (v.getId()) {

            case R.id.img_back:
                handleBackClick();
                break;
            case R.id.img_play:
                handlePlayClick();
                break;
            case R.id.btn_playerspeed:
                handleSpeedClick();
                break;
            case R.id.bookmark:
                handleShowBookmarkClick();
                break;
            case R.id.img_start:
                handleStartClick();
                break;

            case R.id.img_index:
                handleIndexClick();
                break;

            case R.id.img_bookmark:
                handleAddBookmarkClick();
                break;
        }
    }

    /**
     * Jumps playback to the segment in DeepVoiceConfig.curSelectSegment; does nothing if none is
     * selected.
     */
    private void handleStartClick() {
        Segment segment = DeepVoiceConfig.curSelectSegment;
        if (segment != null) {
            setProgress((int) segment.index);
            hideBaseLine();
        }
    }

    private void handleIndexClick() {

        // Marks the coming scroll as not from the user. The 50 ms delay adds to scrollToBaseLine's
        // own 100 ms.
        myListView.setUserScroll(false);
        AppConfig.postDelayOnUiThread(new Runnable() {
            @Override
            public void run() {
                mListView.requestFocusFromTouch();
                scrollToBaseLine(getProgress());
            }
        }, 50);

        hideBaseLine();
    }

    private void handleSpeedClick() {

    }

    private void handleShowBookmarkClick() {
        BookmarkFragment bookmarkFragment = new BookmarkFragment();
        // Shows the bookmark list as a dialog with no tag.
        bookmarkFragment.show(getFragmentManager(), null);
    }

    private void handleAddBookmarkClick() {
        //记录当前时刻的position即可
        Segment segment = DeepVoiceConfig.curSelectSegment;
        if (segment != null) {
            // The id is "index-" plus the segment index. The bookmark stores the first visible row
            // from the last idle user scroll and the list's saved state, so it can restore the
            // scroll.
            BookmarkEntity bookmarkEntity = new BookmarkEntity("index-" + segment.index, segment.content
                    , segment.index, firstVisiblePosition, mListView.onSaveInstanceState());
            BookmarkFragment.addBookMark(bookmarkEntity);
        }
    }

    private void handlePlayClick() {
        if (mPlayerStatus == PlayerStatusEvent.PlayerStatus.PLAYING) {
            pause();
        } else if (mPlayerStatus == PlayerStatusEvent.PlayerStatus.PAUSE
                || mPlayerStatus == PlayerStatusEvent.PlayerStatus.ERROR) {
            resume();
        }
    }

    private void handleBackClick() {
        if (getActivity() != null) {
            getActivity().onBackPressed();
        }
    }

    // 当播放进度修改时，通知 UI 改变
    public void onEventMainThread(DeepVoicePlayerProgressChangeEvent event) {
        changeUIToSegment(event.playerProgress);
    }

    private DeepVoiceMediaPlayerService.SplitFinishListener mForwardSplitFinishListener = new DeepVoiceMediaPlayerService.SplitFinishListener() {
        @Override
        public void onSplitfinish(List<Section> dataList) {
            // Rebuilds every row from dataList, so the list passed replaces the one shown. Unlike
            // a position split, it keeps the scroll and colors. It needs the adapter to exist
            // already.
            insertDataToList(dataList);
            sectionAdapter.notifyDataSetChanged();
        }
    };


    /**
     * Forwards a segment index to the service; ignored without a service.
     */
    public void setProgress(int progress) {
        if (mService != null) {
            mService.setProgress(progress);
        }
    }

    public int getProgress() {
        if (mService != null) {
            return mService.getProgress();
        }
        return 0;
    }


    /**
     * Forwarded to the service; nothing happens without one.
     */
    public void pause() {
        if (mService != null) {
            mService.pause();
        }
    }

    public void resume() {
        if (mService != null) {
            mService.resume();
        }
    }

    @Override
    public void onDestroy() {
        XLLog.d(TAG, "Fragment onDestroy");
        super.onDestroy();
        // Listeners registered in onCreate are removed only if the service was there then.
        if (mService != null) {
            mService.removePosSplitFinishListener(mPosSplitFinishListener);
            mService.removeForwardSplitFinishListener(mForwardSplitFinishListener);
        }
        EventBusUtil.unResgisterEventBus(this);
    }


    // ------------------------UI界面处理-------------------------

    private Handler mHandler = new Handler() {

    };


    /**
     * Hides the same three views as hideBaseLine.
     */
    private void showBaseLine() {
        hideBaseLine();
    }

    /**
     * Hides the start button, the baseline and the indicator with GONE.
     */
    public void hideBaseLine() {
        mImgStart.setVisibility(View.GONE);
        mImgBaseLine.setVisibility(View.GONE);
        mImgIndicator.setVisibility(View.GONE);
    }
}
