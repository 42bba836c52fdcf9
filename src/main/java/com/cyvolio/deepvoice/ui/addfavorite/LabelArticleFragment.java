/*
 * Loads pages of the articles tagged with one label and feeds them to a LabelArticleAdapter
 * through the BaseListFragment list machinery. The label id travels in the arguments bundle built
 * by newInstance and is read back in onCreate. The first request and each later one ask for
 * pageSize items for the given user, and extendDataView merges each ConcernResultForm reply into
 * dataList, which the adapter shares, advancing curPage after every non-empty page.
 */
package com.cyvolio.deepvoice.ui.addfavorite;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.cyvolio.deepvoice.adapter.SimpleAdapter;
import com.cyvolio.deepvoice.bean.ConcernResultForm;
import com.cyvolio.deepvoice.bean.SelectedForm;
import com.cyvolio.deepvoice.net.api.LabelSelectedListGetRequest;
import com.cyvolio.deepvoice.plugin.BaseListFragment;

import java.util.ArrayList;
import java.util.List;

public class LabelArticleFragment extends BaseListFragment<SelectedForm> {

    private final static String LABEL_ID_KEY = "LabelIdKey";

    /**
     * Stays 0 when the fragment has no arguments.
     */
    private long labelId;

    private LabelArticleAdapter labelArticleAdapter;

    /**
     * The same list instance goes to the adapter, so changes here appear after
     * notifyDataSetChanged.
     */
    private List<SelectedForm> dataList = new ArrayList<SelectedForm>();

    private final static int pageSize = 8;

    public static LabelArticleFragment newInstance(long labelId) {
        Bundle args = new Bundle();
        args.putLong(LABEL_ID_KEY, labelId);
        LabelArticleFragment fragment = new LabelArticleFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            labelId = getArguments().getLong(LABEL_ID_KEY, 0);
        }
    }

    @Override
    protected String setEmptyInfo() {
        return null;
    }

    /**
     * Uses the base class's curPage, not a fixed 1, so the page counter decides where the first
     * load starts.
     */
    @Override
    public void doFirstHttpRequest(long userId) {
        LabelSelectedListGetRequest request =
                new LabelSelectedListGetRequest(userId, labelId, curPage, pageSize);
        present.loadData(request, ConcernResultForm.class, false, 1);
    }

    @Override
    public void doMoreRequest(long userId, long page) {
        LabelSelectedListGetRequest request =
                new LabelSelectedListGetRequest(userId, labelId, page, pageSize);
        present.loadData(request, ConcernResultForm.class, false, 1);
    }

    @Override
    public SimpleAdapter<SelectedForm> getAdapter() {
        labelArticleAdapter = new LabelArticleAdapter(getActivity(), dataList);
        return labelArticleAdapter;
    }

    @Override
    public View getHeadView() {
        return null;
    }

    @Override
    protected void doAddFavorate() {

    }

    @Override
    public boolean needFirstLoad() {
        return true;
    }

    @Override
    public boolean isFavorateVisible() {
        return false;
    }

    /**
     * Handles only code 0 replies; any other code leaves the list unchanged. Example: page 1
     * returns 8 items, so the list is replaced and curPage becomes 2. If page 2 then returns none,
     * the 8 rows stay and setPullListviewLabel(true) is called, while an empty first page shows
     * the empty view. This relies on getAdapter having already created labelArticleAdapter.
     */
    @Override
    public void extendDataView(Object data) {
        if (data instanceof ConcernResultForm) {
            ConcernResultForm concernResultForm = (ConcernResultForm) data;
            if (concernResultForm.code == 0) {

                if (concernResultForm.data != null) {
                    if (concernResultForm.data.size() > 0) {
                        setPullListviewLabel(false);
                        if (curPage == 1) {
                            dataList.clear();
                        }
                        dataList.addAll(concernResultForm.data);
                        labelArticleAdapter.notifyDataSetChanged();
                        curPage++;
                    } else {
                        if (curPage == 1) {
                            dataList.clear();
                        }

                        if (dataList.size() == 0) {
                            showEmptyView();
                        } else {
                            setPullListviewLabel(true);
                        }
                    }
                } else {
                    if (dataList.size() == 0) {
                        showEmptyView();
                    }
                }
            }
        }
    }

}
