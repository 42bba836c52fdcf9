/*
 * Keeps a ListView of the shared play list in step with PlayerUIDataListManager and with the item
 * PlayerItemManager reports as playing. onViewCreated builds the list, registers the fragment as a
 * data-change listener and fills the rows. onDestroyView unregisters it and drops the view
 * references. Every refresh goes through updateNewsData, whether it comes from a data change or
 * from the page becoming visible. That method rebuilds the shared row list in manager order, so
 * the position of a tapped row is also the index of its item in the manager list, and that index
 * is what goes to PlayerNewActivity.
 */
package com.cyvolio.deepvoice.ui.play;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.cyvolio.deepvoice.R;
import com.cyvolio.deepvoice.bean.ArticleInfo;
import com.cyvolio.deepvoice.bean.NewsUIBean;
import com.cyvolio.deepvoice.mediaPlayer.PlayerUIDataListManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The play list page of ListenNewsActivity (page LIST_FRAGMENT_INDEX). It shows the rows of
 * PlayerUIDataListManager with the playing item marked, as PlayerNewActivity's list panel does, and
 * a tap plays the list from that row.
 */
public class NewsListFragment extends Fragment implements PlayerUIDataListManager.DataChangeListener {

    /**
     * Both fields are null before onViewCreated and again after onDestroyView. updateNewsData
     * takes a null adapter to mean there is no view to refresh.
     */
    private ListView mLsNews;
    private NewsAdapter mAdapter;
    /**
     * The adapter keeps this same list, so updateNewsData clears and refills it and never replaces
     * it.
     */
    private List<NewsUIBean> mDatas = new ArrayList<>();

    public static NewsListFragment newInstance() {
        return new NewsListFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_newslist, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mLsNews = (ListView) view.findViewById(R.id.ls_newslist);
        // The adapter gets mDatas itself, so a refresh only has to clear and refill the list and
        // then call notifyDataSetChanged. mDatas outlives the view, so a recreated view briefly
        // shows the old rows until the refresh below runs.
        mAdapter = new NewsAdapter(getActivity(), mDatas);
        mLsNews.setAdapter(mAdapter);
        mLsNews.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions match indexes in the manager list because updateNewsData adds exactly
                // one row per item, in the same order.
                PlayerNewActivity.handleNewsItemClick(position);
            }
        });

        // Removed in onDestroyView, so the manager does not keep this fragment's views.
        PlayerUIDataListManager.getInstance().addDataChangeListener(this);
        // Fills the rows right away instead of waiting for the first data change.
        updateNewsData();
    }

    /**
     * The page becomes the visible one when the user swipes or taps to it; the playing mark may have
     * moved since the last data change, so the rows are rebuilt then.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // This hint can arrive before the view exists. In that case updateNewsData returns early,
        // and onViewCreated fills the rows later.
        if (isVisibleToUser) {
            updateNewsData();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        PlayerUIDataListManager.getInstance().removeDataChangeListener(this);
        mLsNews = null;
        mAdapter = null;
    }

    @Override
    public void onDataChange() {
        updateNewsData();
    }

    /**
     * Rebuilds the rows from the manager list; the row equal to the playing item gets playState 1.
     * Does nothing before the view exists.
     */
    private void updateNewsData() {
        if (mAdapter == null) {
            return;
        }
        List<ArticleInfo> newsList = PlayerUIDataListManager.getInstance().getAllItems();
        mDatas.clear();
        // Read once per rebuild, so every row is compared against the same playing item.
        ArticleInfo playingInfo = PlayerItemManager.getInstance().getCurrentPlayItem();
        for (ArticleInfo info : newsList) {
            NewsUIBean news = new NewsUIBean();
            news.articleInfo = info;
            // The comparison uses equals, so ArticleInfo's equality decides which row counts as
            // playing. When nothing is playing, every row gets 0.
            if (playingInfo != null && info.equals(playingInfo)) {
                news.playState = 1;
            } else {
                news.playState = 0;
            }
            // Always 0 here, because this page does not track downloads.
            news.downloadState = 0;
            mDatas.add(news);
        }
        mAdapter.notifyDataSetChanged();
    }
}
