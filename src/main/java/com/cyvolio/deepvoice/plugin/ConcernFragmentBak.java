/*
 * Shows the user's followed items in a pull-to-refresh list, managing its own loading, empty and
 * network-error views instead of using a shared base class. onViewCreated wires the views and
 * listeners, creates a LoadPresent that reports back through the ILoadDataView methods here, and
 * reads the user id. Pulling down resets page to 1 and requests again; pulling up requests the
 * current page, which setDataView advances only after a non-empty response. The fields page,
 * isPullDown and dataList are shared between the request side and these callbacks, and dataList is
 * also the list the adapter displays.
 */
package com.cyvolio.deepvoice.plugin;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.cyvolio.deepvoice.MyPublishActivity;
import com.cyvolio.deepvoice.R;
import com.cyvolio.deepvoice.adapter.ConcernAdapter;
import com.cyvolio.deepvoice.bean.ConcernResultForm;
import com.cyvolio.deepvoice.bean.SelectedForm;
import com.cyvolio.deepvoice.config.AppConfig;
import com.cyvolio.deepvoice.config.DeepVoiceConfig;
import com.cyvolio.deepvoice.net.api.QueryConcernApiRequest;
import com.cyvolio.deepvoice.net.load.ILoadDataView;
import com.cyvolio.deepvoice.net.load.LoadPresent;
import com.cyvolio.deepvoice.pulltorefresh.PullToRefreshBase;
import com.cyvolio.deepvoice.pulltorefresh.PullToRefreshListView;
import com.cyvolio.deepvoice.utils.ToastUtils;
import com.cyvolio.deepvoice.views.XCRoundImageView;

import java.util.ArrayList;
import java.util.List;

public class ConcernFragmentBak extends Fragment implements ILoadDataView, View.OnClickListener {
    private ListView listView;
    private PullToRefreshListView pullListView;
    private ConcernAdapter concernAdapter;
    private List<SelectedForm> dataList = new ArrayList<SelectedForm>();
    private LoadPresent present;

    private View emptyView;
    private View netErrView;
    private View loadingView;

    private XCRoundImageView publishArticle;

    /**
     * Next page to request, starting at 1; values below 2 mark a first load, and only full-screen
     * loading, error and empty views are shown then.
     */
    private long page;
    /**
     * Stays 0 when no user info exists at view creation.
     */
    private long user_id;
    private static final int pageSize = 8;
    /**
     * Set by a pull-down and cleared at the end of setDataView, so a pull-down refresh keeps the
     * list on screen instead of the full loading view.
     */
    private boolean isPullDown;

    public static ConcernFragmentBak newInstance() {
        return new ConcernFragmentBak();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.find_frag, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        emptyView = view.findViewById(R.id.empty_view);
        netErrView = view.findViewById(R.id.net_error_view);
        loadingView = view.findViewById(R.id.loading_view);
        netErrView.setOnClickListener(this);
        publishArticle = (XCRoundImageView) view.findViewById(R.id.publish_article);
        publishArticle.setOnClickListener(this);

        pullListView = (PullToRefreshListView) view.findViewById(R.id.pullListView);
        listView = pullListView.getRefreshableView();
        // BOTH enables pull-down refresh and pull-up loading; the labels are set only on the end
        // (pull-up) loading layout.
        pullListView.setMode(PullToRefreshBase.Mode.BOTH);
        pullListView.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载");
        pullListView.getLoadingLayoutProxy(false, true).setRefreshingLabel("加载中...");
        pullListView.getLoadingLayoutProxy(false, true).setReleaseLabel("释放刷新");

        pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The flag is set before the request so showLoadingView sees it and skips the full
                // loading view.
                isPullDown = true;
                resetPage();
                doConcernRequest();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // No reset here: page already points one past the last page loaded.
                doConcernRequest();

            }
        });

        // The adapter shares dataList, so changes made in setDataView show after
        // notifyDataSetChanged.
        concernAdapter = new ConcernAdapter(getActivity(), dataList);
        pullListView.setAdapter(concernAdapter);
        present = new LoadPresent(this);
        // Both are reset on each view creation, so a recreated view starts from page 1 with the
        // current user's id.
        user_id = 0;
        page = 1;
        if(DeepVoiceConfig.userInfo != null)
        user_id = DeepVoiceConfig.userInfo.id;
    }

    public void resetPage() {
        page = 1;
    }

    /**
     * Only stores the id; the list changes for the new user on the next doConcernRequest.
     */
    public void updateUserId(long uid){
        user_id = uid;
    }



    public void doConcernRequest() {
        // The page and user id are read when the call is made, not when the view was set up.
        QueryConcernApiRequest request = new QueryConcernApiRequest(user_id, page, pageSize);
        present.loadData(request, ConcernResultForm.class, false, 1);
    }

    @Override
    public void showLoadingView(int reqType) {
        // Example: on first open page is 1 and isPullDown is false, so the loading view shows;
        // during a pull-down or when page is 3 it stays hidden.
        if (page < 2 && !isPullDown) {
            emptyView.setVisibility(View.GONE);
            netErrView.setVisibility(View.GONE);
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hideLoadingView() {
        loadingView.setVisibility(View.GONE);
    }

    @Override
    public void setDataListView(List list) {

    }

    @Override
    public void setDataView(Object object) {
        // Both overlays are hidden first so a successful retry clears an earlier error or empty
        // state.
        netErrView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        if (object instanceof ConcernResultForm) {
            ConcernResultForm resultForm = (ConcernResultForm) object;
            if(resultForm.code == 0){
                if(resultForm.data != null){
                    if(resultForm.data.size() > 0){
                        // The normal labels are restored because an earlier empty page may have
                        // set the no-more-data text.
                        pullListView.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载");
                        pullListView.getLoadingLayoutProxy(false, true).setRefreshingLabel("加载中...");
                        pullListView.getLoadingLayoutProxy(false, true).setReleaseLabel("释放刷新");
                        // Page 1 means a first load or a pull-down refresh, so the new rows
                        // replace the old ones.
                        if (page == 1) {
                            dataList.clear();
                        }
                        dataList.addAll(resultForm.data);
                        concernAdapter.notifyDataSetChanged();
                        page++;
                    }else{
                        // An empty page 1 clears stale rows and shows the empty view; an empty
                        // later page keeps the rows, shows the end text in the footer and leaves
                        // page unchanged, so the next pull-up asks for the same page again.
                        if(page == 1){
                            dataList.clear();
                        }
                        if(dataList.size() == 0){
                            emptyView.setVisibility(View.VISIBLE);
                        }else{
                            pullListView.getLoadingLayoutProxy(false, true).setPullLabel("没有更多数据了...");
                            pullListView.getLoadingLayoutProxy(false, true).setRefreshingLabel("没有更多数据了...");
                            pullListView.getLoadingLayoutProxy(false, true).setReleaseLabel("没有更多数据了...");
                        }
                    }
                }else{
                    if(dataList.size() == 0){
                        emptyView.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
        // Cleared whatever the response held, so the next pull-up is not treated as a refresh.
        isPullDown = false;
    }

    @Override
    public void setDataView() {

    }

    @Override
    public void showErrorView(Throwable error, int reqType) {
        // Errors on later pages leave the loaded rows visible without the error view.
        if (page < 2) {
            netErrView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showEmptyView(int reqType) {
        if (page < 2) {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void loadFinish() {
        // The refresh animation is ended 200 ms later, posted to the UI thread.
        AppConfig.postDelayOnUiThread(new Runnable() {
            @Override
            public void run() {
                pullListView.onRefreshComplete();
            }
        }, 200);
    }

    @Override
    public void onClick(View v) {
        // Tapping the error view repeats the request for the current page and user.
        if (v == netErrView) {
            doConcernRequest();
        }
        if (v == publishArticle) {
            // A logged-in user with a non-zero id is required; the page address is a fixed prefix
            // followed by that id, otherwise a toast asks the user to log in.
            if (DeepVoiceConfig.userInfo != null && DeepVoiceConfig.userInfo.id != 0) {
                MyPublishActivity.startActivity(getActivity(), "http://app.example/#tool/" + DeepVoiceConfig.userInfo.id, true, "书摘录入");
            } else {
                ToastUtils.showToastOnce("请登录之后再录入书摘！");
            }
        }
    }
}
