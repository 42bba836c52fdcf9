/*
 * Wraps a ListView to scroll to a position with a pixel offset from the top and to report when
 * scrolling has settled. setListView must be called first: it installs the scroll and touch
 * listeners, and until then the scroll methods do nothing. scrollToPositionWithAnimation records
 * the target, and on each idle state, unless the user has dragged, isScrollToPos checks it and a
 * smooth scroll is started again until it is reached; only then is idle reported and the target
 * cleared. A drag of more than 50 px sets the user-scroll flag and calls removeCallback, and all
 * scroll events are forwarded to the OnScrollListener.
 */
package com.cyvolio.deepvoice.fragment;

import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.cyvolio.deepvoice.utils.XLLog;

/**
 * Describe: ListView的滚到指定位置扩展类
 */
public class MyListView {
    private static final String TAG = MyListView.class.getSimpleName();
    /**
     * Y of the last ACTION_DOWN, compared on ACTION_UP to tell a drag from a tap.
     */
    private float downY;
    /**
     * With scrollPos, -1 means no target is pending.
     */
    private int offset = -1;
    private int scrollPos = -1;
    private ListView mListView;
    /**
     * Set to true only by a drag; it stays true until a caller resets it with
     * setUserScroll(false).
     */
    private boolean isUserScroll;
    /**
     * True from any non-idle state until the target is reached or a user scroll goes idle.
     */
    private boolean isScrolling = false;

    private OnScrollListener listener;
    private RemoveCallbackListener removeCallbackListener;

    /**
     * True when pos is visible and its top sits at offset pixels (rounded), or as near as the list
     * can scroll it: at its end or start.
     */
    private boolean isScrollToPos(int pos, int offset) {
        // Only the visible rows are checked; the child index is the position minus the first
        // visible position, because getChildAt counts visible children only.
        int firstVisiblePos = mListView.getFirstVisiblePosition();
        int lastVisiblePos = mListView.getLastVisiblePosition();

        for (int i = firstVisiblePos; i <= lastVisiblePos; i++) {
            if (i == pos) {
                View view = mListView.getChildAt(i - firstVisiblePos);
                XLLog.d(TAG, "view getY():" + view.getY() + " offset:" + offset);
                // Example: offset 100 and a row top at 99.6 round to 100, so the target is
                // reached; with the top at 300, canScrollList(1) is asked, and if the list cannot
                // scroll further down the position counts as reached.
                if (view != null && (Math.round(view.getY()) == offset
                        || !mListView.canScrollList(view.getY() > offset ? 1 : -1))) {
                    return true;
                }
            }
        }

        XLLog.d(TAG, "view getY()没有命中");
        return false;
    }

    public void setOnScrollListener(OnScrollListener onScrollListener){
        this.listener = onScrollListener;
    }

    public void setRemoveCallbackListener(RemoveCallbackListener removeCallbackListener){
        this.removeCallbackListener = removeCallbackListener;
    }

    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        /**
         * 三种状态： 1、SCROLL_STATE_FLING 滚动状态 2.SCROLL_STATE_IDLE 空闲和停止状态
         * 3、SCROLL_STATE_TOUCH_SCROLL 正在滚动 当用户离开屏幕时，SCROLL_STATE_FLING要么进入
         * SCROLL_STATE_TOUCH_SCROLL 要么进入 SCROLL_STATE_IDLE。
         * 系统判断开始移动view的时间是在滚动和飞滚时以微小的延迟，因此，如果view移动 得太快，SCROLL_STATE_IDLE可能不会触发。
         */
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // A smooth scroll can stop short, so on idle it is retried until the target is
            // reached. Only then is idle reported and the target cleared. With no target pending
            // idle is reported at once.
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                //初次点击触发滚动
                if(!isUserScroll) {
                    // A smooth scroll can end short of the target, so it is started again with the
                    // same position and offset and the next idle checks once more.
                    if (scrollPos != -1 && !isScrollToPos(scrollPos, offset)) {
                        isScrolling = true;
                        scrollToPositionWithAnimation(scrollPos, offset);
                    }else {
                        if (listener != null)
                            listener.onScrollStateChanged(view, OnScrollListener.SCROLL_STATE_IDLE);
                        // The target is cleared only after reaching it, so later idle states
                        // report at once.
                        scrollPos = -1;
                        offset = -1;
                        isScrolling = false;
                    }
                }else {
                    // After a user drag the target is not cleared, but no retry is made while the
                    // flag stays set.
                    isScrolling = false;
                    if (listener != null)
                        listener.onScrollStateChanged(view, OnScrollListener.SCROLL_STATE_IDLE);
                }
            }else {
                // Every non-idle state, touch or fling, counts as scrolling and is passed on
                // unchanged.
                isScrolling = true;

                if (listener != null)
                    listener.onScrollStateChanged(view, scrollState);
            }
        }

        /**
         * view一旦滚动，直接触发，而且每滚动一次或者一个item，触发一次。
         * 可用来滚动时更新view。
         */
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Forwarded as is; nothing here depends on these values.
            if (listener != null)
                listener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    };

    public void setListView(ListView listView){
        this.mListView = listView;
        // Replaces any scroll listener the list already had; callers must use setOnScrollListener
        // instead.
        mListView.setOnScrollListener(scrollListener);
        mListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    downY = event.getY();
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Example: down at y 200 and up at y 260 is a 60 px move, so it counts as a
                    // user scroll; a 30 px move does not.
                    if (Math.abs(event.getY() - downY) > 50) {
                        if (removeCallbackListener != null) {
                            removeCallbackListener.removeCallback();
                        }
                        setUserScroll(true);
                    }
                }
                // Returns false so the list still handles every touch itself.
                return false;
            }
        });
    }

    /**
     * 执行ListView无动画的滚到指定位置操作
     * @param position
     * @param offset
     */
    public void scrollToPositionWithOutAnimation(int position, int offset){
        if(mListView != null) {
            // The pending target is cleared so the next idle does not scroll back towards an old
            // one.
            this.offset = -1;
            this.scrollPos = -1;
            mListView.setSelectionFromTop(position, offset);
        }
    }

    /**
     * 执行ListView带动画的滚到指定位置操作
     * @param position
     * @param offset
     */
    public void scrollToPositionWithAnimation(int position, int offset){
        if(mListView != null) {
            // Stored before the scroll starts so the idle handler can check it and retry.
            this.offset = offset;
            this.scrollPos = position;
            mListView.smoothScrollToPositionFromTop(position, offset);
        }
    }

    public boolean getUserScroll() {
        // Logs the flag on each read.
        XLLog.d(TAG,"isUserScroll:"+isUserScroll);
        return isUserScroll;
    }

    public void setUserScroll(boolean isUserScroll) {
        this.isUserScroll = isUserScroll;
    }

    public boolean getScrolling(){
        return isScrolling;
    }

    /**
     * 更新ListView需要滚动到的位置
     * @param scrollPos
     * @param offset
     */
    public void updateScrollPos(int scrollPos, int offset){
        // Changes the target without scrolling; the next idle, outside a user scroll, chases it if
        // it has not been reached.
        this.scrollPos = scrollPos;
        this.offset = offset;
    }

    public interface OnScrollListener {
        /**
         * Same values as AbsListView.OnScrollListener's states, which are forwarded unchanged.
         */
        int SCROLL_STATE_IDLE = 0;
        int SCROLL_STATE_TOUCH_SCROLL = 1;
        int SCROLL_STATE_FLING = 2;

        void onScrollStateChanged(AbsListView view, int scrollState);

        void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);
    }

    public interface RemoveCallbackListener{
        /**
         * Called on a drag longer than 50 px, before the user-scroll flag is set.
         */
        void removeCallback();
    }
}
