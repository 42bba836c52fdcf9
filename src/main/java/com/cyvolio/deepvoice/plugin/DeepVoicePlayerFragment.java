/*
 * Shows an article as a scrolling list of sections and keeps that list in step with the player
 * service. onCreate fetches the service and registers two split listeners and the EventBus. Each
 * split result replaces the static sectionList, which SectionAdapter also uses, and flattens it
 * into the static mDatas, so segment indexes line up with the adapter. Progress events move the
 * highlight and scroll the playing segment onto the baseline. A user scroll shows the baseline
 * overlay, whose buttons seek, bookmark or jump back to the playing section. Scrolling within
 * preLoadCount rows of the end asks the service for more sections.
 */
package com.cyvolio.deepvoice.plugin;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvolio.deepvoice.R;
import com.cyvolio.deepvoice.bean.ArticleInfo;
import com.cyvolio.deepvoice.bean.BookmarkEntity;
import com.cyvolio.deepvoice.bean.SelectedForm;
import com.cyvolio.deepvoice.config.AppConfig;
import com.cyvolio.deepvoice.config.DeepVoiceConfig;
import com.cyvolio.deepvoice.event.DeepVoicePlayerProgressChangeEvent;
import com.cyvolio.deepvoice.event.PlayerStatusEvent;
import com.cyvolio.deepvoice.event.PlayerStopEvent;
import com.cyvolio.deepvoice.fragment.BookmarkFragment;
import com.cyvolio.deepvoice.fragment.MyListView;
import com.cyvolio.deepvoice.listener.ActivityBackPressedListener;
import com.cyvolio.deepvoice.mediaPlayer.DeepVoiceMediaPlayerService;
import com.cyvolio.deepvoice.mediaPlayer.DeepVoiceRefactorMediaPlayer;
import com.cyvolio.deepvoice.mediaPlayer.FileMd5Prefs;
import com.cyvolio.deepvoice.mediaPlayer.NeedUploadSegmentQueue;
import com.cyvolio.deepvoice.mediaPlayer.PlayerServiceDamon;
import com.cyvolio.deepvoice.mediaPlayer.Section;
import com.cyvolio.deepvoice.mediaPlayer.Segment;
import com.cyvolio.deepvoice.mediaPlayer.mock.MockSplit;
import com.cyvolio.deepvoice.mediaPlayer.mock.PageAdapter;
import com.cyvolio.deepvoice.mediaPlayer.mock.SectionAdapter;
import com.cyvolio.deepvoice.ui.play.PlayerItemManager;
import com.cyvolio.deepvoice.utils.EventBusUtil;
import com.cyvolio.deepvoice.utils.SDKUtil;
import com.cyvolio.deepvoice.utils.ScreenUtils;
import com.cyvolio.deepvoice.utils.SharedPrefsUtil;
import com.cyvolio.deepvoice.utils.ToastUtils;
import com.cyvolio.deepvoice.utils.XLLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Every clickable control registered in initView goes through the single onClick switch, keyed by
 * view id.
 */
public class DeepVoicePlayerFragment extends Fragment implements ActivityBackPressedListener, View.OnClickListener {

    private static final String TAG = DeepVoicePlayerFragment.class.getSimpleName();
    /**
     * The number of rows from the end of the list at which an idle scroll asks the service for the
     * next split.
     */
    private int preLoadCount = 20;


    boolean isServiceConnected = false;
    private boolean playAfterScroll = false; //是否滑动后开始播放

    /**
     * Lets showBaseLine and hideBaseLine change the four overlay views only when the state flips.
     * Starting at true means the first showBaseLine makes them visible.
     */
    private boolean isBaseLineHide = true;
    private ListView mListView;
    private MyListView myListView;
    private ImageView mImgIndicator;
    private ImageView mImgStart;
    private ImageView mImgAddBookmark;
    private ImageView mImgBaseLine;
    private ImageView mImgPlay;
    private PageAdapter mPageAdapter;
    private SectionAdapter sectionAdapter;
    private RelativeLayout mRootLayout;
    private ImageView mImgBack;
    private ImageView mImgIndex;
    /**
     * Set only by the PlayerStatusEvent and PlayerStopEvent handlers.
     */
    private int mPlayerStatus = PlayerStatusEvent.PlayerStatus.STOP;
    /**
     * Holds -1 when no bookmark jump is pending. scrollToBookmark sets it, and its delayed
     * runnable reads it and resets it to -1.
     */
    private int mScrollTargetPos = -1;
    private Button mBtnPlayerSpeed;
    private DeepVoiceMediaPlayerService mService;
    private ImageView mImgShowBookmark;
    /**
     * Screen top and bottom of the baseline image, filled by getFlagRange on its first call and
     * reused after that.
     */
    private int[] baseLineRange;
    /**
     * Returns the hash that the last play call stored, or the empty initial value if play has not
     * run yet.
     */
    public static String getFileMd5() {
        return fileMd5;
    }

    private static String fileMd5 = "";
    /**
     * Position in mDatas of the segment being played, written by changeUIToSegment from progress
     * events. pause saves it under fileMd5.
     */
    private long mCurrentIndex = 1;
    /**
     * Static, so every instance of this fragment and every caller of getmDatas share it. It holds
     * all segments of sectionList in section order.
     */
    private static List<Segment> mDatas = new ArrayList();
    private TextView mTvTitle;
    private NeedUploadSegmentQueue mUploadSegmentQueue;
    private ImageView bookMark;
    /**
     * Static, and the same list object is handed to SectionAdapter. Clearing or refilling it and
     * then calling notifyDataSetChanged therefore updates the list view.
     */
    private static List<Section> sectionList = new ArrayList();
    /**
     * Refreshed each time scrolling goes idle, and saved into new bookmarks so the list position
     * can be restored.
     */
    private int firstVisiblePosition;

    public long getmCurrentIndex() {
        return mCurrentIndex;
    }

    public static List<Segment> getmDatas() {
        return mDatas;
    }

    /**
     * Negative indexes are ignored. shouldShowBaseLine runs before the scroll, so it judges where
     * the playing row sits now, and it uses getProgress rather than listIndex. The recolour
     * happens at once, while the scroll is queued for 200 ms later.
     */
    private void changeUIToSegment(int listIndex) {
        if (listIndex >= 0) {
            mCurrentIndex = listIndex;
            if (shouldShowBaseLine()) {
                showBaseLine();
            }
            sectionAdapter.notfiyChangeTextColorToPlayState(mCurrentIndex);
            scrollToBaseLine(mCurrentIndex);

        }
    }


    private void measureView(View child) {
        ViewGroup.LayoutParams p = child.getLayoutParams();
        if (p == null) {
            p = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        int lpHeight = p.height;
        int lpWidth = p.width;
        int childHeightSpec;
        if (lpHeight > 0) {
            childHeightSpec = View.MeasureSpec.makeMeasureSpec(lpHeight,
                    View.MeasureSpec.EXACTLY);
        } else {
            childHeightSpec = View.MeasureSpec.makeMeasureSpec(0,
                    View.MeasureSpec.AT_MOST);
        }
        int childWidthSpec;
        if (lpWidth > 0) {
            childWidthSpec = View.MeasureSpec.makeMeasureSpec(lpWidth,
                    View.MeasureSpec.EXACTLY);
        } else {
            childWidthSpec = View.MeasureSpec.makeMeasureSpec(ScreenUtils.getScreenWidth(),
                    View.MeasureSpec.EXACTLY);
        }

        child.measure(childWidthSpec, childHeightSpec);
    }

    /**
     * The work is posted 200 ms later, presumably so the list has laid out newly recoloured or
     * loaded rows before segment coordinates are read. The section row, not the segment, is the
     * scroll target.
     */
    private void scrollToBaseLine(final long segIndex) {

        AppConfig.postDelayOnUiThread(new Runnable() {
            @Override
            public void run() {
                long sectionIndex = findSectionPos(segIndex, sectionList);
                // Requires segIndex to be a valid position in mDatas, which holds the segments of
                // all sections flattened in order. An index past the end, left by the file shown
                // before a new one loaded, is ignored.
                if (segIndex >= mDatas.size()) {
                    return;
                }
                // getSegCoord returns the segment's top and bottom screen y, or null when it has
                // none. The null case is handled below.
                int[] coord = sectionAdapter.getSegCoord(mDatas.get((int)segIndex));
                int[] baseLineRange = getFlagRange();

                // delata is the segment's vertical midpoint minus the baseline's midpoint. Passing
                // -delata moves that midpoint onto the baseline. For example, coord 400..460 gives
                // 430 and baseline 300..310 gives 305, so delata is 125 and -125 is passed. Without
                // measured coordinates it falls back to a quarter of the screen height.
                int delata = -ScreenUtils.getScreenHeight() / 4;
                if (coord != null) {
                    delata = ((coord[0] + coord[1])/2) - ((baseLineRange[0] + baseLineRange[1])/2);
                }

                myListView.scrollToPositionWithAnimation((int) sectionIndex,-delata);
            }
        },200);


    }

    /**
     * The row counts as visible only when its top lies below the status bar plus 55dp and its
     * bottom lies above the screen height minus 55dp. For example, at density 3 with a 72px status
     * bar and a 1920px screen, the top must exceed 237 and the bottom must be under 1755.
     */
    private boolean shouldShowBaseLine() {
        // getChildAt takes an index relative to the first visible row. It gives null when the
        // playing section's row is off-screen, and then the baseline is shown.
        View currentView = mListView.getChildAt((int) findSectionPos(getProgress(), sectionList) - mListView.getFirstVisiblePosition());
        boolean shouldShow = true;
        if (currentView != null) {
            XLLog.d(TAG, "currentView.getY() getHeight():" + currentView.getY() +
                    " " + currentView.getHeight());
            int[] location = new int[2];
            currentView.getLocationOnScreen(location);
            if (location[1] > (ScreenUtils.getStatusBarHeight(AppConfig.getContext())  + ScreenUtils.dip2px(55.0F)) &&
                    (location[1] + currentView.getHeight()) < (ScreenUtils.getScreenHeight() - ScreenUtils.dip2px(55.0F))) {
                shouldShow = false;
            }
        }
        return shouldShow;
    }

    /**
     * Restores the bookmarked list position and saved list state, then seeks after 100 ms.
     * item.index is used as a position in mDatas, while the segment's own index is what gets
     * passed to the service.
     */
    public void scrollToBookmark(BookmarkEntity item) {
        playAfterScroll = true;
        mScrollTargetPos = (int) item.index;
        //这里不知道能不能设置state,待测试
        mListView.setSelection(item.firstVisiblePos);
        // Applied after setSelection, so the saved state, including the scroll offset, has the
        // final say.
        mListView.onRestoreInstanceState(item.state);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Segment segment = mDatas.get(mScrollTargetPos);
                mScrollTargetPos = -1;
                if (segment != null) {
                    setProgress((int) segment.index);
                }
            }
        },100);
    }
    /**
     * Arguments are an empty Bundle, and nothing is read from it.
     */
    public static DeepVoicePlayerFragment newInstance() {
        Bundle args = new Bundle();
        DeepVoicePlayerFragment fragment = new DeepVoicePlayerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * mTvTitle is used without a null check, so this needs onCreateView to have run first. Old
     * content is cleared and hidden before playback starts. Playback and the bookmark refresh both
     * need a path and a name. The title depends only on the name.
     */
    public void startLoadDataWithFilePath(String path, String articleName) {
        hideBaseLine();
        // Clears the shared static segment and section lists before new content is loaded.
        if (mDatas != null) {
            mDatas.clear();
        }
        sectionList.clear();
        if (sectionAdapter != null) {
            sectionAdapter.notifyDataSetChanged();
        }
        if (!TextUtils.isEmpty(path) && !TextUtils.isEmpty(articleName)) {
            play(path, articleName);
            // The bookmark list is keyed by the file hash of PlayerItemManager's current item,
            // read after play has started the new article.
            BookmarkFragment.changeBookMarkList(DeepVoiceConfig.userInfo, PlayerItemManager.getInstance().getCurrentPlayItem().getSelectedForm().file_hash);
        }
        if (!TextUtils.isEmpty(articleName)) {
            mTvTitle.setVisibility(View.VISIBLE);
            mTvTitle.setText(articleName);
        } else {
            mTvTitle.setVisibility(View.GONE);
        }
    }
    private List<Section> convertSegToSection(List<Segment> mDatas){
        sectionList.clear();
        sectionList.addAll(MockSplit.getInstance().getSectionList());
        convertDatasFromSecList(sectionList);
        return sectionList;
    }

    /**
     * Flattens sections into mDatas in order. For example, sections holding 3 and 2 segments give
     * 5 entries, and entry 3 is the second section's first segment. scrollToBaseLine and
     * scrollToBookmark index mDatas this way.
     */
    private void convertDatasFromSecList(List<Section> sectionList) {
        mDatas.clear();
        for (Section s:sectionList){
            mDatas.addAll(s.segList);
        }
    }

    /**
     * Linear scan that returns the position of the first section whose dexList contains the
     * segment id, or -1 when none does.
     */
    private long findSectionPos(long segId,List<Section> sectionList) {
        for(Section s:sectionList){
            if (s.dexList.contains(segId)){
                return s.position;
            }
        }
        return -1;
    }

    /**
     * The service is read once. If it is null, no listeners are added and every service call in
     * this class does nothing. myListView must exist before initView wires it to the ListView.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mService = PlayerServiceDamon.getInstance().getService();
        if (mService != null) {
            mService.addPosSplitFinishListener(mPosSplitFinishListener);
            mService.addForwardSplitFinishListener(mForwardSplitFinishListener);
        }
        myListView = new MyListView();
        EventBusUtil.resgisterEventBus(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_deepvoiceplayer, container, false);
        initView(view);
        return view;
    }

    /**
     * The adapter takes the shared static sectionList, so the split listeners only have to refill
     * it and notify.
     */
    private void initView(View view) {
        mImgIndicator = (ImageView) view.findViewById(R.id.img_indicator);
        mTvTitle = (TextView) view.findViewById(R.id.tv_title);

        mListView = (ListView) view.findViewById(R.id.ls_test);
        sectionAdapter = new SectionAdapter(getActivity(), sectionList, mListView);
        mListView.setAdapter(sectionAdapter);
        myListView.setListView(mListView);
        myListView.setOnScrollListener(new MyListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // The indicator shows while the list moves and hides once it is idle. Only an idle
                // scroll made by the user selects the section under the baseline and shows the
                // overlay.
                if (view == mListView) {
                    if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                        if (mImgIndicator.getVisibility() == View.GONE) {
                            mImgIndicator.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (mImgIndicator.getVisibility() == View.VISIBLE) {
                            mImgIndicator.setVisibility(View.GONE);
                        }
                        XLLog.d(TAG, "call notifyChangeTextColorToSelectState onScrollChnage");
                        // handleIndexClick clears this flag before its own animated scroll, so
                        // that scroll does not select a row or reveal the overlay.
                        if (myListView.getUserScroll()) {
                            sectionAdapter.notifyChangeTextColorToSelectState(
                                    getSectinPosAndTop(),
                                    getFlagRange());
                            showBaseLine();
                        }
                        firstVisiblePosition = mListView.getFirstVisiblePosition();
                        int lastVisiblePosition = mListView.getLastVisiblePosition();
                        // Loads more when the last visible row is within preLoadCount of the end.
                        // With 100 items and last visible 85, the gap is 15 < 20, so splitForward
                        // runs. The service hands the sections to mForwardSplitFinishListener.
                        if (Math.abs(lastVisiblePosition - sectionAdapter.getCount()) < preLoadCount && mService != null) {
                            mService.splitForward();
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        mImgStart = (ImageView) view.findViewById(R.id.img_start);
        mImgAddBookmark = (ImageView) view.findViewById(R.id.img_bookmark);
        mImgIndex = (ImageView) view.findViewById(R.id.img_index);
        mImgIndex.setOnClickListener(this);
        mImgBaseLine = (ImageView) view.findViewById(R.id.img_baseline);
        mImgStart.setOnClickListener(this);
        mImgAddBookmark.setOnClickListener(this);
        mImgBack = (ImageView) view.findViewById(R.id.img_back);
        mImgBack.setOnClickListener(this);
        mImgShowBookmark = (ImageView) view.findViewById(R.id.bookmark);
        mImgShowBookmark.setOnClickListener(this);
        mImgPlay = (ImageView) view.findViewById(R.id.img_play);
        mImgPlay.setOnClickListener(this);

        mBtnPlayerSpeed = (Button) view.findViewById(R.id.btn_playerspeed);
        // The label shows the stored speed, for example "x1.25".
        mBtnPlayerSpeed.setText("x" + SharedPrefsUtil.getPlaySpeed());
        mBtnPlayerSpeed.setOnClickListener(this);


    }

    /**
     * Returns the list position and top screen y of the first visible row whose bounds strictly
     * contain the baseline, or null if none does. For example, with first visible position 10 and
     * child 2 holding the baseline, it returns {12, top of that child}. Missing children are
     * logged and skipped.
     */
    private int[] getSectinPosAndTop(){
        int firstVisiblePos = mListView.getFirstVisiblePosition();
        int lastVisiblePos = mListView.getLastVisiblePosition();
        XLLog.d(TAG,"firstVisiblePos:"+firstVisiblePos + " lastVisiblePos:" + lastVisiblePos);
        //for循环查找基线
        int visibleCount = lastVisiblePos - firstVisiblePos + 1;
        int baseLinePos[] = new int[2];
        mImgBaseLine.getLocationOnScreen(baseLinePos);
        for(int i=0;i<=visibleCount;i++){
            View view = mListView.getChildAt(i);
            if (view != null) {
                int viewPos[] = new int[2];
                view.getLocationOnScreen(viewPos);
                //baseline 要位于该 item 的上下边界之间
                if (baseLinePos[1] > viewPos[1] && (baseLinePos[1] + mImgBaseLine.getHeight()) < (viewPos[1] + view.getHeight())) {
                    return new int [] {(i + firstVisiblePos),viewPos[1]};
                }
            } else {
                XLLog.d(TAG, "位置：" + i + "view null");
            }
        }
        return null;
    }
    private void handleOnScrollChange(AbsListView view, int scrollState) {
        if (view == mListView) {
            if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                if (mImgIndicator.getVisibility() == View.GONE) {
                    mImgIndicator.setVisibility(View.VISIBLE);
                }
            } else {
                if (mImgIndicator.getVisibility() == View.VISIBLE) {
                    mImgIndicator.setVisibility(View.GONE);
                }
                int selectPos = 0;
                XLLog.d(TAG, "select pos:" + selectPos);
                XLLog.d(TAG, "call notifyChangeTextColorToSelectState onScrollChnage");
                if (myListView.getUserScroll()) {
                    sectionAdapter.notifyChangeTextColorToSelectState(
                            getSectinPosAndTop(),
                            getFlagRange());
                    showBaseLine();
                }
                int lastVisiblePosition = mListView.getLastVisiblePosition();
                if (Math.abs(lastVisiblePosition - sectionAdapter.getCount()) < preLoadCount) {
                    PlayerServiceDamon.getInstance().getService().splitForward();
                }
            }
        }
    }

    /**
     * Reads the location only once. For example, a baseline at y 600 with height 4 gives {600,
     * 604}, and every later call returns that same array.
     */
    private int[] getFlagRange() {
        if (baseLineRange == null) {
            int baseLinePos[] = new int[2];
            mImgBaseLine.getLocationOnScreen(baseLinePos);
            int min = baseLinePos[1];
            int max = min + mImgBaseLine.getHeight();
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

    /**
     * curSelectSegment is a static field in DeepVoiceConfig. With no selection, nothing happens.
     * Otherwise the segment is coloured as clicked, the service seeks to its index, and the
     * overlay hides.
     */
    private void handleStartClick() {

        Segment segment = DeepVoiceConfig.curSelectSegment;
        if (segment != null) {
            sectionAdapter.notifyChangeTextColorToClickState(segment.index);
            setProgress((int) segment.index);
            hideBaseLine();
        }
    }

    /**
     * The overlay hides at once. The jump runs 50 ms later: it focuses the list from touch,
     * animates to the playing section with offset 300, and recolours the playing segment.
     */
    private void handleIndexClick() {
        myListView.setUserScroll(false);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mListView.requestFocusFromTouch();
                myListView.scrollToPositionWithAnimation((int) findSectionPos(getProgress(), sectionList), 300);
                sectionAdapter.notfiyChangeTextColorToPlayState(getProgress());
            }
        }, 50);
        hideBaseLine();
    }

    /**
     * Below API 23 only a toast appears. Otherwise the speed cycles 0.7, 1.0, 1.25, 1.5, 2.0 and
     * back to 0.7; for example, 1.5 becomes 2.0. Any other stored value is written back unchanged.
     * The service is told to apply the new speed after it is saved.
     */
    private void handleSpeedClick() {
        if (SDKUtil.getSDKVersion() < Build.VERSION_CODES.M) {
            ToastUtils.showToastOnce("暂不支持android6.0以下系统切换播放速度");
        } else {
            float currentSpeed = SharedPrefsUtil.getPlaySpeed();
            if (currentSpeed == 0.7f) {
                currentSpeed = 1.0f;
            } else if (currentSpeed == 1.0f) {
                currentSpeed = 1.25f;
            } else if (currentSpeed == 1.25f) {
                currentSpeed = 1.5f;
            } else if (currentSpeed == 1.5f) {
                currentSpeed = 2.0f;
            } else if (currentSpeed == 2.0f) {
                currentSpeed = 0.7f;
            }
            SharedPrefsUtil.putPlaySpeed(currentSpeed);
            mBtnPlayerSpeed.setText("x" + currentSpeed);
            if (mService != null) {
                mService.changeSpeed();
            }
        }
    }

    /**
     * Each click builds and shows a new BookmarkFragment dialog.
     */
    private void handleShowBookmarkClick() {
        BookmarkFragment bookmarkFragment = new BookmarkFragment();
        bookmarkFragment.show(getFragmentManager(), null);
    }

    /**
     * The entry records an id built from the segment index, the segment text, the index, the first
     * visible position from the last idle scroll, and the list's saved state. scrollToBookmark
     * later uses those same fields.
     */
    private void handleAddBookmarkClick() {
        Segment segment = DeepVoiceConfig.curSelectSegment;
        if (segment != null) {

            BookmarkEntity entity = new BookmarkEntity("index-" + segment.index, segment.content, segment.index, firstVisiblePosition, mListView.onSaveInstanceState());
            BookmarkFragment.addBookMark(entity);
        }
    }

    private void handlePlayClick() {
        // The service's state decides, as PlayerStatusEvent comes only from the retired player:
        // playing pauses and paused resumes. Any other state does nothing on click.
        DeepVoiceRefactorMediaPlayer.PlayerState playerState = mService != null ? mService.getPlayerState() : null;
        if (playerState == DeepVoiceRefactorMediaPlayer.PlayerState.PLAYING) {
            pause();
            mImgPlay.setImageResource(R.drawable.ic_pause);
        } else if (playerState == DeepVoiceRefactorMediaPlayer.PlayerState.PAUSE) {
            resume();
            mImgPlay.setImageResource(R.drawable.ic_playing);
        }


    }

    private void handleBackClick() {
        if (getActivity() != null) {
            getActivity().onBackPressed();
        }
    }


    //需要一个事件通道把播放器和fragment联系起来。
    public void onEventMainThread(PlayerStatusEvent event) {
        // Any status other than PLAYING shows the pause icon.
        mPlayerStatus = event.playerStatus;
        if (mPlayerStatus == PlayerStatusEvent.PlayerStatus.PLAYING) {
            mImgPlay.setImageResource(R.drawable.ic_playing);
        } else {
            mImgPlay.setImageResource(R.drawable.ic_pause);
        }
    }

    public void onEventMainThread(PlayerStopEvent event) {
        // A STOP event pauses the service through pause, which also saves the current index, and
        // then shows the pause icon.
        mPlayerStatus = event.playerStatus;
        if (mPlayerStatus == PlayerStopEvent.PlayerStatus.STOP) {
            pause();
            mImgPlay.setImageResource(R.drawable.ic_pause);
        }
    }

    public void onEventMainThread(DeepVoicePlayerProgressChangeEvent event) {
        // The player's progress becomes the list index for highlighting and scrolling.
        changeUIToSegment(event.playerProgress);
    }

    /**
     * Without a service nothing happens. The file hash is looked up by article name and also
     * stored in the static fileMd5, which pause and getFileMd5 use. The article is marked paid at
     * price 0 and played from the start of the local file.
     */
    public void play(String filePath, String articleName) {
        if (mService != null) {
            SelectedForm selectedForm = new SelectedForm();
            selectedForm.title = articleName;
            selectedForm.file_hash = fileMd5 = FileMd5Prefs.getFileMd5(AppConfig.getContext(), articleName);
            selectedForm.payed = true;
            selectedForm.price = 0d;
            ArticleInfo articleInfo = new ArticleInfo(selectedForm);
            articleInfo.setLocalPath(filePath);
            mService.playFromStart(articleInfo);
        }
    }


    /**
     * Seeks the service to a segment index. Without a service it does nothing.
     */
    public void setProgress(int index) {

        if (mService != null) {
            mService.setProgress(index);
        }
    }

    /**
     * Returns 0 when there is no service, so callers then treat segment 0 as playing.
     */
    public int getProgress() {
        if (mService != null) {
            return mService.getProgress();
        }
        return 0;
    }

    /**
     * After pausing, mCurrentIndex is saved with putPlayDuration under the current fileMd5.
     */
    public void pause() {
        if (mService != null) {
            mService.pause();

            //TODO 此处需要确定这条数据的时长
            SharedPrefsUtil.putPlayDuration(fileMd5, (int) mCurrentIndex);
        }
    }

    public void resume() {
        if (mService != null) {
            mService.resume();
        }
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }


    /**
     * Removes the same listener instances that onCreate added, and unregisters from the EventBus
     * that onCreate registered.
     */
    @Override
    public void onDestroy() {
        XLLog.d(TAG, "Fragment onDestroy");
        super.onDestroy();
        if (mService != null) {
            mService.removePosSplitFinishListener(mPosSplitFinishListener);
            mService.removeForwardSplitFinishListener(mForwardSplitFinishListener);
        }
        EventBusUtil.unResgisterEventBus(this);
    }

    /**
     * Runs the delayed work of scrollToBookmark and handleIndexClick on the main thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * The start, add-bookmark, baseline and index views always appear and hide together.
     */
    private void showBaseLine() {
        if (isBaseLineHide) {
            mImgStart.setVisibility(View.VISIBLE);
            mImgAddBookmark.setVisibility(View.VISIBLE);
            mImgBaseLine.setVisibility(View.VISIBLE);
            mImgIndex.setVisibility(View.VISIBLE);
            isBaseLineHide = false;
        }

    }

    public void hideBaseLine() {
        if (!isBaseLineHide) {
            mImgStart.setVisibility(View.GONE);
            mImgAddBookmark.setVisibility(View.GONE);
            mImgBaseLine.setVisibility(View.GONE);
            mImgIndex.setVisibility(View.GONE);
            isBaseLineHide = true;
        }
    }

    /**
     * Both listeners rebuild sectionList and then mDatas, so segment indexes match the adapter's
     * sections before notifyDataSetChanged redraws the list.
     */
    private DeepVoiceMediaPlayerService.SplitFinishListener mPosSplitFinishListener = new DeepVoiceMediaPlayerService.SplitFinishListener() {
        @Override
        public void onSplitfinish(List<Section> dataList) {
            // Replaces all sections.
            sectionList.clear();
            sectionList.addAll(dataList);
            convertDatasFromSecList(sectionList);
            sectionAdapter.notifyDataSetChanged();
        }
    };

    /**
     * Triggered by splitForward when an idle scroll nears the end of the list.
     */
    private DeepVoiceMediaPlayerService.SplitFinishListener mForwardSplitFinishListener = new DeepVoiceMediaPlayerService.SplitFinishListener() {
        @Override
        public void onSplitfinish(List<Section> dataList) {
            // A forward split hands back every section so far, so the list is rebuilt from it.
            sectionList.clear();
            sectionList.addAll(dataList);
            convertDatasFromSecList(sectionList);
            sectionAdapter.notifyDataSetChanged();
        }
    };
}
