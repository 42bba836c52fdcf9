/*
 * Supplies a ListView as the content and answers the base class's edge tests from the list's
 * visible rows and padding.
 */
package com.cyvolio.deepvoice.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * PullToRefreshBase over a ListView. The list counts as at its top when its first row is the
 * first position and starts at the top padding, and as at its bottom when its last row is the last
 * position and ends within the bottom padding. An empty list is at both.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        // Created without the layout attributes, so attributes from XML apply to the container,
        // not to the list.
        return new ListView(context);
    }

    public void setAdapter(ListAdapter adapter) {
        getRefreshableView().setAdapter(adapter);
    }

    @Override
    protected boolean isReadyForPullStart() {
        ListView listView = getRefreshableView();
        if (listView.getCount() == 0) {
            return true;
        }
        // getChildAt indexes visible rows only, so child 0 is position 0 only after this check.
        if (listView.getFirstVisiblePosition() > 0) {
            return false;
        }
        View first = listView.getChildAt(0);
        // With a top padding of 8, a first row whose top is at 8 is ready, but one scrolled up to
        // 3 is not.
        return first != null && first.getTop() >= listView.getPaddingTop();
    }

    @Override
    protected boolean isReadyForPullEnd() {
        ListView listView = getRefreshableView();
        int count = listView.getCount();
        if (count == 0) {
            return true;
        }
        if (listView.getLastVisiblePosition() < count - 1) {
            return false;
        }
        View last = listView.getChildAt(listView.getChildCount() - 1);
        // A last row that is partly cut off below the bottom padding does not count as ready yet.
        return last != null && last.getBottom() <= listView.getHeight() - listView.getPaddingBottom();
    }

    /** Keeps the last row in sight while the footer takes space from the list. */
    @Override
    protected void onFooterHeightChanged() {
        ListView listView = getRefreshableView();
        if (listView.getCount() > 0) {
            // Selecting the last position scrolls it back into view after the growing footer has
            // shrunk the list.
            listView.setSelection(listView.getCount() - 1);
        }
    }
}
