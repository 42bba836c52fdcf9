/*
 * Shows the segmented text of the article being played as a list, keeps it in step with playback,
 * and lets the user start playback from a chosen segment. The player service is fetched in
 * onCreate and reports split results to two listeners. The positional listener rebuilds the whole
 * list and creates the adapter if initView found no sections. The forward listener refreshes the
 * list after more text is split. Rows in sectionList start with a header row and, for unpaid
 * articles, end with a locked row. convertDatasFromSecList flattens the rows into mDatas, which
 * progress indices look up. Progress events scroll the playing segment towards the baseline image,
 * and a user scroll that comes to rest highlights the row under the baseline.
 */
package com.cyvolio.deepvoice.ui.play;

import android.os.Bundle;
import android.support.v4.app.Fragment;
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
import com.cyvolio.deepvoice.listener.ActivityBackPressedListener;
import com.cyvolio.deepvoice.mediaPlayer.DeepVoiceMediaPlayerService;
import com.cyvolio.deepvoice.mediaPlayer.PlayerServiceDamon;
import com.cyvolio.deepvoice.mediaPlayer.Section;
import com.cyvolio.deepvoice.mediaPlayer.SectiontListManager;
import com.cyvolio.deepvoice.mediaPlayer.Segment;
import com.cyvolio.deepvoice.mediaPlayer.mock.SectionAdapter;
import com.cyvolio.deepvoice.utils.EventBusUtil;
import com.cyvolio.deepvoice.utils.ScreenUtils;
import com.cyvolio.deepvoice.utils.XLLog;

import java.util.ArrayList;
import java.util.List;

public class ListenNewsFragment extends Fragment implements ActivityBackPressedListener, View.OnClickListener {
    private static final String           TAG                    = ListenNewsFragment.class.getSimpleName();
    private ListView                      mListView;
    /**
     * Both lists are static, so every instance shares them; each rebuild clears them first. mDatas
     * holds every segment in row order.
     */
    private static List<Segment>          mDatas = new ArrayList<>();
    private static List<Section>          sectionList            = new ArrayList<>();
    private SectionAdapter                sectionAdapter;
    /**
     * Preloading is requested once the last visible row is fewer than this many rows from the
     * adapter's end.
     */
    private int                           preLoadCount           = 20;
    private ImageView                     mImgIndicator, mImgStart, mImgIndex, mImgBaseLine;
    private MyListView                    myListView;
    /**
     * Lets showBaseLine and hideBaseLine change visibility only on a real transition between shown
     * and hidden.
     */
    private boolean isBaseLineHide = true;
    /**
     * Read only by handlePlayClick to choose between pause and resume.
     */
    private int                           mPlayerStatus          = PlayerStatusEvent.PlayerStatus.STOP;
    /**
     * Refreshed each time a scroll comes to rest, and stored with each new bookmark.
     */
    private int firstVisiblePosition;//第一个显示的view的position

    /**
     * 服务下拉拆分完成的listener
     */
    private DeepVoiceMediaPlayerService.SplitFinishListener mPosSplitFinishListener= new DeepVoiceMediaPlayerService.SplitFinishListener() {
                                                               @Override
                                                               public void onSplitfinish(List<Section> dataList) {
                                                                   // Rebuilds from scratch in a fixed order: the header
                                                                   // row from the current play item, the service's
                                                                   // sections, then a locked row when unpaid. A
                                                                   // section's row is therefore its position plus one.
                                                                   sectionList.clear();
                                                                   ArticleInfo info = PlayerItemManager.getInstance().getCurrentPlayItem();
                                                                   Section headerItem = new Section(null, null, -1);//头部文章UI  Item
                                                                   headerItem.setSelectedForm(info.getSelectedForm());//文章信息
                                                                   getListenNewsActivity().updateTitleContent();//更新标题信息
                                                                   if(!isPayed(info)){
                                                                       getListenNewsActivity().updateBottomPayContent(info.getSelectedForm().price);//显示收费信息
                                                                   }
                                                                   sectionList.add(headerItem);
                                                                   sectionList.addAll(dataList);
                                                                   if(!isPayed(info)){

                                                                       Section lastItem = new Section(null,null,-1);
                                                                       lastItem.isLockedItem = true;
                                                                       sectionList.add(lastItem);
                                                                       getListenNewsActivity().showBottomPayTipView();
                                                                   }else {
                                                                       getListenNewsActivity().hideBottomPayTipView();
                                                                   }
                                                                   // The baseline range is re-measured on the next
                                                                   // getFlagRange call.
                                                                   baseLineRange = null;

                                                                   convertDatasFromSecList(sectionList);

                                                                   // The adapter is created here only when initListView
                                                                   // found no sections. Later calls refill the same
                                                                   // sectionList instance the adapter was built on, so
                                                                   // a notify is enough.
                                                                   if (sectionAdapter == null) {
                                                                       sectionAdapter = new SectionAdapter(getActivity(), sectionList, mListView);
                                                                       mListView.setAdapter(sectionAdapter);
                                                                       myListView.setListView(mListView);
                                                                       myListView.setOnScrollListener(new MyListView.OnScrollListener() {
                                                                           @Override
                                                                           public void onScrollStateChanged(AbsListView view, int scrollState) {
                                                                               handleOnScrollChange(view, scrollState);
                                                                           }

                                                                           @Override
                                                                           public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                                                                               XLLog.d(TAG, "getSCrollY()" + mListView.getScrollY());
                                                                               // Once the header row has scrolled off the top, the
                                                                               // title stays fully opaque.
                                                                               if (firstVisibleItem != 0) {
                                                                                   XLLog.d(TAG, "fristVisibleItem != 0");
                                                                                   getListenNewsActivity().updateTitleAlpha(1);
                                                                                   return;
                                                                               }
                                                                               View headerView = mListView.getChildAt(firstVisibleItem);
                                                                               int[] pos = new int[2];
                                                                               headerView.getLocationOnScreen(pos);
                                                                               XLLog.d(TAG, "headerView getScrollY" + (pos[1]));
                                                                               XLLog.d(TAG, "height:" + ScreenUtils.getStatusBarHeight(getListenNewsActivity()));
                                                                               // Alpha follows the header's top on screen. A top at
                                                                               // 169 gives 0, a top at 34 gives (169 - 34) / 270 =
                                                                               // 0.5, and a top at -101 gives 1.
                                                                               getListenNewsActivity().updateTitleAlpha((169 - pos[1]) / 270f);
                                                                           }
                                                                       });
                                                                   } else {
                                                                       sectionAdapter.notifyDataSetChanged();
                                                                   }
                                                                   ((ListenNewsActivity) getActivity()).changeFragment(ListenNewsActivity.ARTICLE_FRAGMENT_INDEX);//标识重新分段了。。


                                                               }
    };
    /**
     * Rebuilds the header and sections and notifies the existing adapter, so it needs the adapter
     * an earlier build created. This class requests forward splitting only for paid articles, so
     * no locked row is appended here.
     */
    private DeepVoiceMediaPlayerService.SplitFinishListener mForwardSplitFinishListener = new DeepVoiceMediaPlayerService.SplitFinishListener() {
        @Override
        public void onSplitfinish(List<Section> dataList) {
            //将分段数据转为项目文章信息相关的UIItem
            sectionList.clear();
            ArticleInfo info = PlayerItemManager.getInstance().getCurrentPlayItem();
            Section headerItem = new Section(null, null, -1);//头部文章UI  Item
            headerItem.setSelectedForm(info.getSelectedForm());
            sectionList.add(headerItem);//先把头部文章UI加上
            sectionList.addAll(dataList);//依次加载分段数据
            convertDatasFromSecList(sectionList);
            sectionAdapter.notifyDataSetChanged();
        }
    };

    private DeepVoiceMediaPlayerService mService;

    private boolean isPayed(ArticleInfo info){
         // Counts as paid when the payed flag is set or the price is zero or less, so free
         // articles are treated like bought ones.
         return (info.getSelectedForm().payed || info.getSelectedForm().price <= 0);
    }



    /**
     * 播放进度变化时更新界面
     */
    private void changeUIToSegment(int segIndex) {
        // Negative progress values are ignored, and so is progress before the first split has
        // built the list's adapter.
        if (segIndex >= 0 && sectionAdapter != null) {
            if (shouldShowBaseLine()) {
                showBaseLine();
            }
            // Both the highlight and the scroll use the service's current progress; segIndex is
            // only checked for its sign.
            sectionAdapter.notfiyChangeTextColorToPlayState(getProgress());
            scrollToBaseLine(getProgress());
        }
    }

    private void  scrollToBaseLine(long segIndex) {
        //延迟100毫秒执行
        AppConfig.postDelayOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Progress indices beyond the flattened segment list are skipped.
                if (segIndex < mDatas.size()) {
                    long sectionPos = findSectionPos(segIndex, sectionList);
                    int[] coord = sectionAdapter.getSegCoord(mDatas.get((int) segIndex));
                    int[] baseLinePos = getFlagRange();

                    // Without on-screen coordinates for the segment, a default of minus a quarter
                    // screen height is used. Otherwise delata is the segment's vertical midpoint
                    // minus the baseline's midpoint. For example, segment {400, 440} and baseline
                    // {600, 620} give 420 - 610 = -190, which is passed as 190.
                    int delata = -ScreenUtils.getScreenHeight() / 4;
                    if (coord != null) {
                        delata = (coord[0] + coord[1]) / 2 - ((baseLinePos[0] + baseLinePos[1]) / 2);
                    }
                    myListView.scrollToPositionWithAnimation((int) sectionPos, -delata);
                }
            }
        }, 100);
    }

    /**
     * 基准线出现条件，当前播放的项目未完全出现在屏幕时，出现基准线
     *
     * @return
     */
    private boolean shouldShowBaseLine() {
        // getChildAt returns null when the playing section's row is not laid out, and that case
        // counts as "should show".
        View currentView = mListView.getChildAt((int) findSectionPos(getProgress(), sectionList) - mListView.getFirstVisiblePosition());

        if (currentView != null) {
            XLLog.d(TAG, "currentView.getY() getHeight():" + currentView.getY() + " " + currentView.getHeight());
            int[] location = new int[2];
            currentView.getLocationOnScreen(location);
            // The row counts as fully visible only when its top lies below the status bar plus
            // 55dp and its bottom lies above the screen height minus 55dp. A row reaching into
            // either band shows the baseline.
            if (location[1] > ScreenUtils.getStatusBarHeight(AppConfig.getContext()) + ScreenUtils.dip2px(55) && (location[1] + currentView.getHeight()) < ScreenUtils.getScreenHeight() - ScreenUtils.dip2px(55)) {
                return false;
            }
        }
        return true;
    }

    public static ListenNewsFragment newInstance() {
        Bundle args = new Bundle();
        ListenNewsFragment fragment = new ListenNewsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void convertDatasFromSecList(List<Section> secList) {
        // Example: a header, three sections and a locked row yield the segments of rows 1 to 3, in
        // that order.
        mDatas.clear();
        //已支付，secList加上头尾，第一个段首位是Header,因此下标从1开始
        if(isPayed(PlayerItemManager.getInstance().getCurrentPlayItem())){
            for (int i = 1; i < secList.size(); i++) {
                mDatas.addAll(secList.get(i).segList);
            }
        }else{  // 未支付的，最后一项是锁定项
            for (int i = 1 ; i<secList.size() -1 ; i++) {
                mDatas.addAll(secList.get(i).segList);
            }
        }
    }

    /**
     * 寻找对应段落的section位置
     *
     * @param segIndex
     * @return
     */
    private long findSectionPos(long segIndex, List<Section> secList) {
        // Row 0 is the header and is skipped. The result is the first matching section's position
        // plus one, or -1 when no section's dexList contains segIndex; callers pass -1 on to
        // scrolling unchanged.
        long pos = -1;
        for (int i = 0; i < secList.size(); i++) {
            if(i !=0){
                if(secList.get(i).dexList != null){
                    Section section = secList.get(i);
                    if (section.dexList.contains(segIndex)) {
                        pos = section.position + 1; // HeaderItem 下标为0
                        break;
                    }
                }
            }
        }
        return pos;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The service may be absent; every player call below checks mService, and getProgress then
        // reports 0.
        mService = PlayerServiceDamon.getInstance().getService();
        if(mService != null){
            mService.addPosSplitFinishListener(mPosSplitFinishListener);
            mService.addForwardSplitFinishListener(mForwardSplitFinishListener);
        }
        myListView = new MyListView();
        // Paired with the unregistration in onDestroy, as are the two split listeners above.
        EventBusUtil.resgisterEventBus(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_listennews, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        initIndicator(view);
        initListView(view);
    }

    private void initIndicator(View view) {
        mImgIndicator = (ImageView) view.findViewById(R.id.img_indicator);
        mImgStart = (ImageView) view.findViewById(R.id.img_start);
        mImgIndex = (ImageView) view.findViewById(R.id.img_index);
        // The index button starts hidden, and hideBaseLine hides it again.
        mImgIndex.setVisibility(View.GONE);
        mImgIndex.setOnClickListener(this);
        mImgBaseLine = (ImageView) view.findViewById(R.id.img_baseline);
        mImgStart.setOnClickListener(this);
    }

    private void initListView(View view) {
        mListView = (ListView) view.findViewById(R.id.ls_news);

        // Clearing matters because the list is static and may still hold rows from an earlier
        // instance.
        sectionList.clear();
        XLLog.d(TAG, "sectionList addData");
        // With no sections yet, the adapter stays null until the positional split listener builds
        // it. changeUIToSegment ignores progress until then.
        if (SectiontListManager.getInstance().size() > 0) {

            ArticleInfo info = PlayerItemManager.getInstance().getCurrentPlayItem();
            Section headerItem = new Section(null, null, -1);//头部文章UI  Item
            headerItem.setSelectedForm(info.getSelectedForm());//文章信息
            sectionList.add(headerItem);
            if(getActivity() != null && getActivity() instanceof  ListenNewsActivity){
                ListenNewsActivity listenNewsActivity = (ListenNewsActivity) getActivity();
                listenNewsActivity.updateTitleContent();
                listenNewsActivity.updateBottomPayContent(info.getSelectedForm().price);

            }
         // 上文正文的item
            sectionList.addAll(SectiontListManager.getInstance().getAllSections());

            if(!isPayed(PlayerItemManager.getInstance().getCurrentPlayItem())){
                Section lastItem = new Section(null,null,-1);
                lastItem.isLockedItem = true;
                sectionList.add(lastItem);
                getListenNewsActivity().showBottomPayTipView();
            }else {
                getListenNewsActivity().hideBottomPayTipView();
            }

            convertDatasFromSecList(sectionList);

            sectionAdapter = new SectionAdapter(getActivity(), sectionList, mListView);
            mListView.setAdapter(sectionAdapter);
            myListView.setListView(mListView);
            myListView.setOnScrollListener(new MyListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    handleOnScrollChange(view, scrollState);
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    XLLog.d(TAG, "getSCrollY()" + mListView.getScrollY());
                    if (firstVisibleItem != 0) {
                        XLLog.d(TAG, "fristVisibleItem != 0");
                        getListenNewsActivity().updateTitleAlpha(1);
                        return;
                    }
                    View headerView = mListView.getChildAt(firstVisibleItem);
                    int[] pos = new int[2];
                    headerView.getLocationOnScreen(pos);
                    XLLog.d(TAG, "headerView getScrollY" + (pos[1]));
                    XLLog.d(TAG, "height:" + ScreenUtils.getStatusBarHeight(getListenNewsActivity()));
                    getListenNewsActivity().updateTitleAlpha((169 - pos[1]) / 270f);
                }
            });
        }
    }

    /**
     * Unchecked cast: the host must be a ListenNewsActivity, or the callers that use it throw
     * ClassCastException.
     */
    private ListenNewsActivity getListenNewsActivity(){
        return (ListenNewsActivity) getActivity();
    }

    /**
     * 根据基准线的Y数值获取Section的position和Y
     *
     * @return
     */
    private int[] getSectinPosAndTop() {
        int firstVisiblePos = mListView.getFirstVisiblePosition();//第一个显示出来的view的position
        int lastVisiblePos = mListView.getLastVisiblePosition();//最后一个显示出来的view的position
        XLLog.d(TAG, "firstVisiblePos:" + firstVisiblePos + " lastVisiblePos:" + lastVisiblePos);
        int count = lastVisiblePos - firstVisiblePos + 1;
        int[] baseLinePos = new int[2];
        mImgBaseLine.getLocationOnScreen(baseLinePos);
        // The loop runs one step past the last visible child; getChildAt then returns null, and
        // that step is only logged.
        for (int i = 0; i <= count; i++) {//在所有显示出来的view中，找与基准线重合的那个view
            View view = mListView.getChildAt(i);
            if (view != null) {
                int[] viewPos = new int[2];
                view.getLocationOnScreen(viewPos);
                // Matches only a row that strictly encloses the whole baseline image. Example: a
                // baseline at 600 with height 20 lies inside a row at 550 with height 100, since
                // 600 > 550 and 620 < 650. If no row matches, null is returned.
                if (baseLinePos[1] > viewPos[1] && ((baseLinePos[1] + mImgBaseLine.getHeight()) < viewPos[1] + view.getHeight())) {
                    return new int[]{i + firstVisiblePos, viewPos[1]};
                }
            } else {
                XLLog.d(TAG, "位置：" + i + "view null");
            }
        }
        return null;
    }

    private void handleOnScrollChange(AbsListView view, int scrollState) {
        if (view == mListView) {//目前只有一个view持有这个监听器
            if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                if (mImgIndicator.getVisibility() == View.GONE) {
                    mImgIndicator.setVisibility(View.VISIBLE);
                }
            } else {
                if (mImgIndicator.getVisibility() == View.VISIBLE) {
                    mImgIndicator.setVisibility(View.GONE);
                }
                XLLog.d(TAG, "call notifyChangeTextColorToSelectState onScrollChnage");
                // Only scrolls flagged as user-driven update the selection; handleIndexClick
                // clears the flag so its own scroll is not treated as a selection.
                if (myListView.getUserScroll()) {
                    sectionAdapter.notifyChangeTextColorToSelectState(getSectinPosAndTop(), getFlagRange());
                    showBaseLine();
                }
                firstVisiblePosition = mListView.getFirstVisiblePosition();
                final int lastVisiblePosition = mListView.getLastVisiblePosition();
                // Example: with 120 rows and the last visible row at 105, the gap of 15 is below
                // 20, so more splitting is requested if the article is paid and the service
                // exists.
                if (Math.abs(lastVisiblePosition - sectionAdapter.getCount()) < preLoadCount && isPayed(PlayerItemManager.getInstance().getCurrentPlayItem()) && mService != null) {
                    mService.splitForward();
                }
            }
        }
    }

    /**
     * Cached screen span {top, bottom} of the baseline image; null means it must be measured
     * again.
     */
    private int[] baseLineRange;

    /**
     * Measured on the first call and cached. Showing or hiding the pay bar resizes the page and
     * moves the baseline image, so the split callback drops the cache there. Other moves are not
     * picked up.
     */
    private int[] getFlagRange() {
        if (baseLineRange == null) {
            int[] flagpos = new int[2];
            mImgBaseLine.getLocationOnScreen(flagpos);
            int min = flagpos[1];
            int max = flagpos[1] + mImgBaseLine.getHeight();
            baseLineRange = new int[]{min, max};
        }

        return baseLineRange;
    }

    @Override
    public void onClick(View v) {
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
            default:
                break;
        }
    }

    private void handleStartClick() {//从选中的段落开始播放
        // The selection comes from the shared DeepVoiceConfig state; nothing happens when no
        // segment is selected.
        Segment segment = DeepVoiceConfig.curSelectSegment;
        if (segment != null) {
            sectionAdapter.notifyChangeTextColorToClickState(segment.index);
            setProgress((int) segment.index);
            hideBaseLine();
        }
    }

    private void handleIndexClick() {//跳转至朗读位置
        myListView.setUserScroll(false);//忽略滚动监听
        //转到目录的这一刻，先将userScroll，这样就不会监听到这一次的滚动
        //当滚动停止时，有可能导致mListview被滚到另外一个位置
        AppConfig.postDelayOnUiThread(new Runnable() {
            @Override
            public void run() {
                mListView.requestFocusFromTouch();
                // Scrolls to the playing section's row with an offset of 300; -1 is passed on when
                // no section holds the progress index.
                myListView.scrollToPositionWithAnimation((int) findSectionPos(getProgress(), sectionList), 300);
            }
        }, 50);
        hideBaseLine();
    }

    private void handleSpeedClick() {

    }

    private void handleShowBookmarkClick() {
        BookmarkFragment bookmarkFragment = new BookmarkFragment();
        bookmarkFragment.show(getFragmentManager(), null);
    }

    private void handleAddBookmarkClick() {
        Segment segment = DeepVoiceConfig.curSelectSegment;
        if (segment != null) {
            // The key is built from the segment index, so two bookmarks of the same segment share
            // a key. The first visible row and the list's saved state are stored alongside it.
            BookmarkEntity bkEntity = new BookmarkEntity("index-" + segment.index, segment.content,
                    segment.index, firstVisiblePosition, mListView.onSaveInstanceState());
            BookmarkFragment.addBookMark(bkEntity);
        }
    }

    private void handlePlayClick() {
        // STOP and any other status leave playback untouched.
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

    //当播放进度发生变化时，会接收到这个事件
    public void onEventMainThread(DeepVoicePlayerProgressChangeEvent event) {
        // EventBus calls onEventMainThread on the UI thread, which the view updates in
        // changeUIToSegment need.
        changeUIToSegment(event.playerProgress);
    }

    public void setProgress(int segIndex) {
        if (mService != null) {
            mService.setProgress(segIndex);
        }
    }

    public int getProgress() {
        if (mService != null) {
            return mService.getProgress();
        } else {
            // Without a service, progress reads as 0, so the first segment is treated as the one
            // playing.
            return 0;
        }
    }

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
        // Removes the same listener objects that onCreate added, using the same service reference.
        if (mService != null) {
            mService.removePosSplitFinishListener(mPosSplitFinishListener);
            mService.removeForwardSplitFinishListener(mForwardSplitFinishListener);
        }
        EventBusUtil.unResgisterEventBus(this);
    }

    private void showBaseLine() {
        if (isBaseLineHide) {
            mImgStart.setVisibility(View.VISIBLE);
            mImgBaseLine.setVisibility(View.VISIBLE);
            isBaseLineHide = false;
        }
    }

    /**
     * Also hides the index button, which showBaseLine does not show again.
     */
    public void hideBaseLine() {
        if (!isBaseLineHide) {
            mImgStart.setVisibility(View.GONE);
            mImgBaseLine.setVisibility(View.GONE);
            mImgIndex.setVisibility(View.GONE);
            isBaseLineHide = true;
        }
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

}
