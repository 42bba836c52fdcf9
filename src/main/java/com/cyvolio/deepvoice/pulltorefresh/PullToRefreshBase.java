/*
 * Implements the drag gesture and label states of a pull-to-refresh container, leaving the content
 * view and its edge tests to subclasses. onInterceptTouchEvent watches moves until checkStartDrag
 * sees a vertical drag past the slop toward a ready edge, then takes the gesture. onTouchEvent
 * passes each later move to updatePull, which sizes the header or footer, and onRelease either
 * starts a refresh or hides the label. mDirection holds the edge of the drag in progress and
 * mRefreshingDirection the edge being refreshed. While a refresh is shown no new pull can start,
 * until onRefreshComplete clears it.
 */
package com.cyvolio.deepvoice.pulltorefresh;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A vertical LinearLayout holding a header label, the refreshable view and a footer label.
 * Dragging down while the refreshable view is at its top grows the header; dragging up while it is
 * at its bottom grows the footer. Releasing past the threshold shows the refreshing label and
 * calls the listener until onRefreshComplete. Whether the view is at an edge is asked of the
 * subclass each time, so nothing depends on an animation finishing.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public enum Mode {
        DISABLED,
        BOTH
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    /** The finger moves this many pixels for each pixel the label grows. */
    private static final float FRICTION = 2.0f;
    /**
     * Label height while refreshing, and also the pull distance beyond which releasing starts a
     * refresh; it is converted to pixels once, into mThreshold.
     */
    private static final int LABEL_HEIGHT_DP = 48;

    /**
     * Label states: updateText chooses the text from them, and only HIDDEN makes the label GONE.
     */
    private static final int STATE_HIDDEN = 0;
    private static final int STATE_PULL = 1;
    private static final int STATE_RELEASE = 2;
    private static final int STATE_REFRESHING = 3;

    /**
     * Edge of the current drag: START is the top, which grows the header, and END is the bottom,
     * which grows the footer.
     */
    private static final int DIRECTION_NONE = 0;
    private static final int DIRECTION_START = 1;
    private static final int DIRECTION_END = 2;

    private T mRefreshableView;
    private LoadingLabel mHeaderLabel;
    private LoadingLabel mFooterLabel;

    private Mode mMode = Mode.BOTH;
    private OnRefreshListener2<T> mOnRefreshListener;

    private final int mTouchSlop;
    private final int mThreshold;

    /**
     * Position of the gesture's down event; pull distances are measured from here, not from where
     * the drag was recognised.
     */
    private float mInitialX;
    private float mInitialY;
    /**
     * True from the move that starts a drag until up or cancel; it lets a drag finish even if
     * setMode disables pulling part-way through.
     */
    private boolean mIsBeingDragged;
    private int mDirection = DIRECTION_NONE;
    /** The direction of the refresh in progress, DIRECTION_NONE when idle. */
    private int mRefreshingDirection = DIRECTION_NONE;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mThreshold = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, LABEL_HEIGHT_DP,
                getResources().getDisplayMetrics());

        mHeaderLabel = new LoadingLabel(context, "下拉刷新", "正在刷新...", "释放刷新");
        // Called from this constructor, before a subclass's own fields are initialised, so
        // createRefreshableView must not rely on them.
        mRefreshableView = createRefreshableView(context, attrs);
        mFooterLabel = new LoadingLabel(context, "上拉加载", "正在加载...", "释放加载");

        // The labels start at zero height and GONE; the content has weight 1, so it takes all
        // remaining space and shrinks as a label grows.
        addView(mHeaderLabel.view, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
        addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));
        addView(mFooterLabel.view, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** True when the refreshable view shows its very top, so a drag down may start a pull. */
    protected abstract boolean isReadyForPullStart();

    /** True when the refreshable view shows its very bottom, so a drag up may start a pull. */
    protected abstract boolean isReadyForPullEnd();

    /** Called when an end pull changes the footer height, so the view can keep its end in sight. */
    protected void onFooterHeightChanged() {
    }

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    public void setMode(Mode mode) {
        // Checked when a gesture starts; a drag already under way still completes.
        mMode = mode;
    }

    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        // May be null. A release past the threshold then still shows the refreshing label, and
        // only onRefreshComplete hides it again.
        mOnRefreshListener = listener;
    }

    /**
     * Labels for the header (includeStart) and/or the footer (includeEnd). Setting a label while
     * it is shown updates the text at once.
     */
    public ILoadingLayout getLoadingLayoutProxy(boolean includeStart, boolean includeEnd) {
        // Each call builds a new proxy over the same two labels; with both flags false, every
        // setter does nothing.
        return new LoadingLayoutProxy(includeStart ? mHeaderLabel : null, includeEnd ? mFooterLabel : null);
    }

    /** Hides the refreshing label. Does nothing when no refresh is in progress. */
    public void onRefreshComplete() {
        if (mRefreshingDirection == DIRECTION_NONE) {
            return;
        }
        // Resets both labels, so the caller need not say which edge has finished.
        mRefreshingDirection = DIRECTION_NONE;
        mHeaderLabel.setState(STATE_HIDDEN, 0);
        mFooterLabel.setState(STATE_HIDDEN, 0);
    }

    private boolean canStartPull() {
        // False while a refresh is shown, so a second refresh cannot begin until
        // onRefreshComplete.
        return mMode != Mode.DISABLED && mRefreshingDirection == DIRECTION_NONE;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Returning false lets every event go through to the content view untouched.
        if (!canStartPull()) {
            return false;
        }
        int action = event.getActionMasked();
        // An up or cancel before any drag started belongs to the child, so the drag flag is
        // cleared and the event is not taken.
        if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
            mIsBeingDragged = false;
            return false;
        }
        // The start point is recorded on every down, and returning false still lets the child
        // receive it.
        if (action == MotionEvent.ACTION_DOWN) {
            mInitialX = event.getX();
            mInitialY = event.getY();
            mIsBeingDragged = false;
        } else if (action == MotionEvent.ACTION_MOVE && !mIsBeingDragged) {
            // Once a drag starts, the label is sized for this same event. Returning true then
            // sends the rest of the gesture to onTouchEvent, and the child gets a cancel.
            if (checkStartDrag(event)) {
                updatePull(event.getY());
            }
        }
        return mIsBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!canStartPull() && !mIsBeingDragged) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Reached only when no child took the down event, e.g. an empty list.
                mInitialX = event.getX();
                mInitialY = event.getY();
                mIsBeingDragged = false;
                // The gesture is claimed only when an edge is ready; returning false here means no
                // later moves of this gesture arrive.
                return isReadyForPullStart() || isReadyForPullEnd();
            case MotionEvent.ACTION_MOVE:
                if (!mIsBeingDragged) {
                    // When no child took the down event, drag detection happens here rather than
                    // in onInterceptTouchEvent.
                    checkStartDrag(event);
                }
                if (mIsBeingDragged) {
                    updatePull(event.getY());
                    return true;
                }
                return false;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mIsBeingDragged) {
                    mIsBeingDragged = false;
                    // Only an up can start a refresh; a cancel always hides the label.
                    onRelease(event.getActionMasked() == MotionEvent.ACTION_UP);
                    return true;
                }
                return false;
        }
        return false;
    }

    /**
     * Starts a drag when the finger has moved past the touch slop, mostly vertically, towards an
     * edge the refreshable view is at.
     */
    private boolean checkStartDrag(MotionEvent event) {
        float dy = event.getY() - mInitialY;
        float dx = event.getX() - mInitialX;
        // With a slop of 16 px, a move of dy=20, dx=5 passes. A move of dy=20, dx=25 is mostly
        // horizontal and is ignored, as is any dy within the slop.
        if (Math.abs(dy) <= mTouchSlop || Math.abs(dy) <= Math.abs(dx)) {
            return false;
        }
        // A vertical move toward an edge the content is not at leaves mIsBeingDragged false, so
        // the next move is checked again.
        if (dy > 0 && isReadyForPullStart()) {
            mDirection = DIRECTION_START;
            mIsBeingDragged = true;
        } else if (dy < 0 && isReadyForPullEnd()) {
            mDirection = DIRECTION_END;
            mIsBeingDragged = true;
        }
        return mIsBeingDragged;
    }

    private void updatePull(float y) {
        // Positive when the finger has moved in the pull's direction since the down event; moving
        // back past the start is clamped to 0 below.
        float delta = mDirection == DIRECTION_START ? y - mInitialY : mInitialY - y;
        // For example, a delta of 130 px gives a distance of 65; with a 48 px threshold the state
        // is RELEASE. The slop is not subtracted, so the label appears at about half the slop when
        // the drag begins.
        int distance = Math.max(0, Math.round(delta / FRICTION));
        int state = distance >= mThreshold ? STATE_RELEASE : STATE_PULL;
        if (mDirection == DIRECTION_START) {
            mHeaderLabel.setState(state, distance);
        } else {
            mFooterLabel.setState(state, distance);
            // A growing footer shrinks the list from below, so the subclass is told and can keep
            // its end in sight.
            onFooterHeightChanged();
        }
    }

    private void onRelease(boolean isUp) {
        LoadingLabel label = mDirection == DIRECTION_START ? mHeaderLabel : mFooterLabel;
        // The state comes from the last move, so dragging back under the threshold before lifting
        // cancels the refresh.
        if (isUp && label.state == STATE_RELEASE) {
            // Set before the listener runs, so a listener that calls onRefreshComplete straight
            // away finds a refresh to clear.
            mRefreshingDirection = mDirection;
            // The label settles at exactly the threshold height, however far the finger went.
            label.setState(STATE_REFRESHING, mThreshold);
            if (mDirection == DIRECTION_END) {
                onFooterHeightChanged();
            }
            if (mOnRefreshListener != null) {
                if (mDirection == DIRECTION_START) {
                    mOnRefreshListener.onPullDownToRefresh(this);
                } else {
                    mOnRefreshListener.onPullUpToRefresh(this);
                }
            }
        } else {
            label.setState(STATE_HIDDEN, 0);
        }
        // Cleared on both branches; mRefreshingDirection alone keeps the edge while a refresh is
        // shown.
        mDirection = DIRECTION_NONE;
    }

    /**
     * One label view (header or footer) and its texts. Its height follows the pull distance; it is
     * GONE while hidden.
     */
    private static class LoadingLabel implements ILoadingLayout {
        final TextView view;
        /**
         * Read by onRelease to decide whether the release starts a refresh.
         */
        int state = STATE_HIDDEN;
        private CharSequence mPullLabel;
        private CharSequence mRefreshingLabel;
        private CharSequence mReleaseLabel;
        private CharSequence mLastUpdatedLabel;

        LoadingLabel(Context context, CharSequence pull, CharSequence refreshing, CharSequence release) {
            view = new TextView(context);
            view.setGravity(Gravity.CENTER);
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            view.setTextColor(Color.GRAY);
            view.setVisibility(View.GONE);
            mPullLabel = pull;
            mRefreshingLabel = refreshing;
            mReleaseLabel = release;
        }

        void setState(int newState, int height) {
            state = newState;
            // The params exist once the view has been added in the constructor. They are re-set
            // only when the height changes, so repeated moves at the same distance cause no layout
            // pass.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
            if (params != null && params.height != height) {
                params.height = height;
                view.setLayoutParams(params);
            }
            // A GONE label takes no space, so the content fills the whole layout when idle.
            view.setVisibility(newState == STATE_HIDDEN ? View.GONE : View.VISIBLE);
            updateText();
        }

        private void updateText() {
            CharSequence label;
            if (state == STATE_RELEASE) {
                label = mReleaseLabel;
            } else if (state == STATE_REFRESHING) {
                label = mRefreshingLabel;
            } else {
                label = mPullLabel;
            }
            if (!TextUtils.isEmpty(mLastUpdatedLabel)) {
                // The last-updated text goes on a second line under the state text.
                label = TextUtils.concat(label, "\n", mLastUpdatedLabel);
            }
            view.setText(label);
        }

        @Override
        public void setLastUpdatedLabel(CharSequence label) {
            mLastUpdatedLabel = label;
            updateText();
        }

        @Override
        public void setLoadingDrawable(Drawable drawable) {
            // The drawable is placed left of the text at its intrinsic size; null removes it.
            view.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        }

        @Override
        public void setPullLabel(CharSequence pullLabel) {
            mPullLabel = pullLabel;
            updateText();
        }

        @Override
        public void setRefreshingLabel(CharSequence refreshingLabel) {
            mRefreshingLabel = refreshingLabel;
            updateText();
        }

        @Override
        public void setReleaseLabel(CharSequence releaseLabel) {
            mReleaseLabel = releaseLabel;
            updateText();
        }

        @Override
        public void setTextTypeface(Typeface tf) {
            view.setTypeface(tf);
        }
    }

    /** Passes each call on to the header and/or footer label it was made for. */
    private static class LoadingLayoutProxy implements ILoadingLayout {
        /**
         * Either label may be null when that edge was not asked for in getLoadingLayoutProxy.
         */
        private final LoadingLabel mStart;
        private final LoadingLabel mEnd;

        LoadingLayoutProxy(LoadingLabel start, LoadingLabel end) {
            mStart = start;
            mEnd = end;
        }

        @Override
        public void setLastUpdatedLabel(CharSequence label) {
            if (mStart != null) mStart.setLastUpdatedLabel(label);
            if (mEnd != null) mEnd.setLastUpdatedLabel(label);
        }

        @Override
        public void setLoadingDrawable(Drawable drawable) {
            if (mStart != null) mStart.setLoadingDrawable(drawable);
            if (mEnd != null) mEnd.setLoadingDrawable(drawable);
        }

        @Override
        public void setPullLabel(CharSequence pullLabel) {
            if (mStart != null) mStart.setPullLabel(pullLabel);
            if (mEnd != null) mEnd.setPullLabel(pullLabel);
        }

        @Override
        public void setRefreshingLabel(CharSequence refreshingLabel) {
            if (mStart != null) mStart.setRefreshingLabel(refreshingLabel);
            if (mEnd != null) mEnd.setRefreshingLabel(refreshingLabel);
        }

        @Override
        public void setReleaseLabel(CharSequence releaseLabel) {
            if (mStart != null) mStart.setReleaseLabel(releaseLabel);
            if (mEnd != null) mEnd.setReleaseLabel(releaseLabel);
        }

        @Override
        public void setTextTypeface(Typeface tf) {
            if (mStart != null) mStart.setTextTypeface(tf);
            if (mEnd != null) mEnd.setTextTypeface(tf);
        }
    }
}
