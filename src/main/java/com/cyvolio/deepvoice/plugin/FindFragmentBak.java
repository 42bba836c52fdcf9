/*
 * Shows a paged, pull-to-refresh list of books under a header whose three text lines cycle through
 * news titles every five seconds. doHomeSelectedRequest sends user_id, page and pageSize through
 * LoadPresent, which answers through the ILoadDataView callbacks below. A pull-down resets page to
 * 1 before the request, and a pull-up keeps it. setDataView replaces the list when page is 1,
 * appends otherwise, and advances page after each non-empty page. The rotation runnable is kept in
 * a field so that a new news list, or onDestroyView, can remove it.
 */
package com.cyvolio.deepvoice.plugin;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvolio.deepvoice.MyPublishActivity;
import com.cyvolio.deepvoice.R;
import com.cyvolio.deepvoice.adapter.BooksAdapter;
import com.cyvolio.deepvoice.bean.FindResultForm;
import com.cyvolio.deepvoice.bean.SelectedForm;
import com.cyvolio.deepvoice.config.AppConfig;
import com.cyvolio.deepvoice.config.DeepVoiceConfig;
import com.cyvolio.deepvoice.mediaPlayer.PlayerImpl;
import com.cyvolio.deepvoice.net.api.HomeSelectedApiRequest;
import com.cyvolio.deepvoice.net.load.ILoadDataView;
import com.cyvolio.deepvoice.net.load.LoadPresent;
import com.cyvolio.deepvoice.pulltorefresh.PullToRefreshBase;
import com.cyvolio.deepvoice.pulltorefresh.PullToRefreshListView;
import com.cyvolio.deepvoice.utils.ToastUtils;
import com.cyvolio.deepvoice.views.XCRoundImageView;

import java.util.ArrayList;
import java.util.List;

public class FindFragmentBak extends Fragment implements ILoadDataView, View.OnClickListener {
    private PullToRefreshListView pullListView;
    private ListView listView;
    private TextView newsTv1;
    private ImageView mImgTopLinePlay;
    private View headerView;
    private TextView newsTv2;
    private TextView newsTv3;
    /**
     * Backing list shared with booksAdapter. It is cleared and filled in place, so the adapter
     * sees changes after notifyDataSetChanged.
     */
    private List<SelectedForm> dataList = new ArrayList<>();
    private BooksAdapter booksAdapter;
    //本地与网络交互相关协议与逻辑
    private LoadPresent present;
    /**
     * Page number the next request asks for. It starts at 1 and is raised only after a page that
     * returned books.
     */
    private long page;
    /**
     * Number of books requested per page.
     */
    private static final int pageSize = 8;
    /**
     * True from a pull-down until the next setDataView, so showLoadingView skips the full-screen
     * loading view during a pull refresh.
     */
    private boolean isPullDown;
    /**
     * Defaults to 0 when no user info is available; updateUserId can replace it later.
     */
    private long user_id;
    private View loadingView;
    private View emptyView;
    private View netErrView;
    private XCRoundImageView publishArticle;

    public static FindFragmentBak newInstance() {
        return new FindFragmentBak();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container.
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
        pullListView.setMode(PullToRefreshBase.Mode.BOTH);
        // These labels are for the pull-up end. setDataView switches them to the no-more-data text
        // and later restores them.
        pullListView.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载");
        pullListView.getLoadingLayoutProxy(false, true).setRefreshingLabel("加载中...");
        pullListView.getLoadingLayoutProxy(false, true).setReleaseLabel("释放刷新");
        pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Setting page back to 1 makes setDataView clear the old items before adding the
                // reloaded ones.
                isPullDown = true;
                resetPage();
                doHomeSelectedRequest();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Requests the page that setDataView advanced to after the last non-empty
                // response.
                doHomeSelectedRequest();
            }
        });
        booksAdapter = new BooksAdapter(getActivity(), dataList);
        pullListView.setAdapter(booksAdapter);
        // 拿到第一个item（header）并隐藏
        headerView = LayoutInflater.from(getActivity()).inflate(R.layout.find_list_header, null);
        mImgTopLinePlay = (ImageView) headerView.findViewById(R.id.topline_play_img);
        newsTv1 = (TextView) headerView.findViewById(R.id.topline_news1);
        newsTv2 = (TextView) headerView.findViewById(R.id.topline_news2);
        // The shared header hides its third line, which only this screen's rotation fills.
        newsTv3 = (TextView) headerView.findViewById(R.id.topline_news3);
        newsTv3.setVisibility(View.VISIBLE);
        // The header stays GONE until setDataView receives a non-null news_list.
        headerView.setVisibility(View.GONE);
        listView.addHeaderView(headerView);
        // The presenter reports back through this fragment's ILoadDataView methods.
        present = new LoadPresent<FindResultForm>(this);
        user_id = 0;
        page = 1;
        // user_id is read once here, when the view is created.
        if (DeepVoiceConfig.userInfo != null) {
            user_id = DeepVoiceConfig.userInfo.id;
        }
    }

    public void resetPage() {
        page = 1;
    }

    public void updateUserId(long user_id) {
        this.user_id = user_id;
    }

    public void doHomeSelectedRequest() {
        HomeSelectedApiRequest homeSelectedApiRequest = new HomeSelectedApiRequest(user_id, page, pageSize);
        present.loadData(homeSelectedApiRequest, FindResultForm.class, false, 1);
    }

    /**
     * An empty list sets up the play button but leaves all three titles unchanged. One or two
     * items are shown once without rotating. Three or more items start a runnable that shows three
     * titles every five seconds.
     */
    private void initNewsItens(final List<SelectedForm> items) {
        mImgTopLinePlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click copies the items into a new list before handing it to the player.
                List<SelectedForm> playerInfos = new ArrayList<SelectedForm>();
                for (int i = 0; i < items.size(); i++) {
                    playerInfos.add(items.get(i));
                }
                PlayerImpl.getInstance().playList(playerInfos);
            }
        });
        // Restarts the rotation at the first group of three.
        loop = 0;
        // Counts the full groups of three; for example, 7 items give 2 groups, with 1 item left
        // over.
        final int loopCount = items.size() / 3;
        if (loopCount < 1) {
            if (items.size() == 1) {
                newsTv1.setText(items.get(0).title);
                newsTv1.setOnClickListener(new TvItemClickListener(items.get(0), 0));
            } else if (items.size() == 2) {
                newsTv1.setText(items.get(0).title);
                newsTv2.setText(items.get(1).title);
                newsTv1.setOnClickListener(new TvITtemListClickListener(items, 0));
                newsTv2.setOnClickListener(new TvITtemListClickListener(items, 1));
            }
        } else {
            // A refresh replaces the running rotation instead of starting a second one.
            if (runnable != null) {
                AppConfig.removeTask(runnable);
            }
            runnable = new Runnable() {
                @Override
                public void run() {
                    // Starts empty and is either replaced by a subList view of items or filled
                    // with the leftover items plus items wrapped from the start.
                    List<SelectedForm> data = new ArrayList<SelectedForm>(3);
                    if (loop < loopCount) {
                        data = items.subList(loop * 3, loop * 3 + 3);
                    } else if (loop == loopCount) {
                        // The leftover count can only be 1 or 2. With 7 items the steps show 0-2,
                        // then 3-5, then 6,0,1, and then start again. With 8 items the third step
                        // shows 6,7,0.
                        if (items.size() > loopCount * 3) {
                            int delta = items.size() - loopCount * 3;
                            if (delta == 1) {
                                data.add(items.get(loopCount * 3));
                                data.add(items.get(0));
                                data.add(items.get(1));
                            } else if (delta == 2) {
                                data.add(items.get(loopCount * 3));
                                data.add(items.get(loopCount * 3 + 1));
                                data.add(items.get(0));
                            }
                            // Set to -1 so that the increment below brings it to 0, and the next
                            // step starts again at the first group.
                            loop = -1;
                        } else {
                            // Whole groups only: the first group shows now, the second next.
                            loop = 0;
                            data = items.subList(0, 3);
                        }
                    }
                    loop++;
                    newsTv1.setText(data.get(0).title.trim());
                    newsTv2.setText(data.get(1).title.trim());
                    newsTv3.setText(data.get(2).title.trim());
                    // Each title plays the whole items list from that title's index. indexOf
                    // returns the first equal element, so equal entries map to the first one's
                    // position.
                    newsTv1.setOnClickListener(new TvITtemListClickListener(items, getPosByItem(items, data.get(0))));
                    newsTv2.setOnClickListener(new TvITtemListClickListener(items, getPosByItem(items, data.get(1))));
                    newsTv3.setOnClickListener(new TvITtemListClickListener(items, getPosByItem(items, data.get(2))));
                    // The runnable re-posts itself, so the rotation runs on until it is removed
                    // from the UI thread, at the next refresh or when the view goes.
                    AppConfig.postDelayOnUiThread(this, 5000);
                }
            };
            // The first step runs at once; each later step is posted 5000 ms after the one before.
            AppConfig.postOnUiThread(runnable);
        }
    }

    /**
     * Plays the whole list starting at index and opens the player.
     */
    class TvITtemListClickListener implements View.OnClickListener {
        private List<SelectedForm> selectedForms;
        private int index;

        public TvITtemListClickListener(List<SelectedForm> selectedForms, int index) {
            this.selectedForms = selectedForms;
            this.index = index;
        }

        @Override
        public void onClick(View v) {
            PlayerImpl.getInstance().playListWithPosGotoPlayer(getActivity(), selectedForms, index);
        }
    }

    /**
     * Plays only the single item and opens the player.
     */
    class TvItemClickListener implements View.OnClickListener {
        private SelectedForm selectedForm;

        public TvItemClickListener(SelectedForm selectedForm, int index) {
            this.selectedForm = selectedForm;
        }

        @Override
        public void onClick(View v) {
            PlayerImpl.getInstance().playWithGotoPlayer(getActivity(), selectedForm);
        }
    }

    private int getPosByItem(List<SelectedForm> selectedForms, SelectedForm selectedForm) {
        return selectedForms.indexOf(selectedForm);
    }

    /**
     * Group index of the next rotation step, shared by initNewsItens and the runnable. It is -1
     * only briefly, inside a step.
     */
    int loop = 0;
    /**
     * The current rotation task, kept so that it can be removed from the UI thread.
     */
    private Runnable runnable;

    /**
     * When logged in with user info, a user_id query comes before the #column/detail/ fragment.
     * For example, user 5 and column 12 give ?user_id=5#column/detail/12. Otherwise only the
     * fragment is appended.
     */
    public static void enterSpecColumn(Context context, long column_id) {
        StringBuilder sb = new StringBuilder();
        if (DeepVoiceConfig.isLogin && (DeepVoiceConfig.userInfo != null)) {
            sb.append("http://listen.example/?user_id=").append(DeepVoiceConfig.userInfo.id).append("#column/detail/").append(column_id);
            MyPublishActivity.startActivity(context, sb.toString());
        } else {
            sb.append("http://listen.example/#column/detail/").append(column_id);
            MyPublishActivity.startActivity(context, sb.toString());
        }
    }

    @Override
    public void showLoadingView(int rspType) {
        // The full-screen loading view appears only for a first-page load that is not a pull
        // refresh. It hides the empty and error views so that only one of them shows at a time.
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
    public void setDataListView(List dataList) {

    }

    @Override
    public void setDataView(Object data) {
        netErrView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        if (data instanceof FindResultForm) {
            FindResultForm findResultForm = (FindResultForm) data;
            if (findResultForm.code.intValue() == 0) {
                // Any successful response that carries news, including a pull-up page, shows the
                // header and restarts the rotation with that news list.
                if (findResultForm.data.news_list != null) {
                    headerView.setVisibility(View.VISIBLE);
                    initNewsItens(findResultForm.data.news_list);
                }
                if (findResultForm.data.books_list != null) {
                    if (findResultForm.data.books_list.size() > 0) {

                        // Restores the normal pull-up labels in case an earlier empty page
                        // switched them.
                        pullListView.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载");
                        pullListView.getLoadingLayoutProxy(false, true).setRefreshingLabel("加载中...");
                        pullListView.getLoadingLayoutProxy(false, true).setReleaseLabel("释放刷新");

                        if (page == 1) {
                            dataList.clear();
                        }
                        dataList.addAll(findResultForm.data.books_list);
                        booksAdapter.notifyDataSetChanged();
                        // Because page is not raised after an empty page, another pull-up asks for
                        // the same page again.
                        page++;
                    } else {
                        // An empty page with nothing loaded shows the empty view. With items
                        // already loaded, the pull-up labels report that there is no more data.
                        if (dataList.size() == 0) {
                            emptyView.setVisibility(View.VISIBLE);
                        } else {
                            pullListView.getLoadingLayoutProxy(false, true).setPullLabel("没有更多数据了...");
                            pullListView.getLoadingLayoutProxy(false, true).setRefreshingLabel("没有更多数据了...");
                            pullListView.getLoadingLayoutProxy(false, true).setReleaseLabel("没有更多数据了...");
                        }
                    }
                } else {
                    if (dataList.size() == 0) {
                        emptyView.setVisibility(View.VISIBLE);
                    }
                }
            }
        }

        isPullDown = false;
    }

    @Override
    public void setDataView() {

    }

    @Override
    public void showErrorView(Throwable throwable, int reqId) {
        // A page below 2 means no books page has been added since the last reset, so only then
        // does the error view replace the list.
        if (page < 2) {
            netErrView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showEmptyView(int rspType) {
        if (page < 2) {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void loadFinish() {
        // Ends the pull indicator 200 ms after each load finishes, on the UI thread.
        AppConfig.postDelayOnUiThread(new Runnable() {
            @Override
            public void run() {
                pullListView.onRefreshComplete();
            }
        }, 200);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the self-posting rotation so that it no longer updates the text views of the
        // destroyed view.
        AppConfig.removeTask(runnable);
    }

    @Override
    public void onClick(View v) {
        // Tapping the error view repeats the request with the current page and user_id.
        if (v == netErrView) {
            doHomeSelectedRequest();
        }
        if (v == publishArticle) {
            // Opening the entry page needs user info with a non-zero id, which is appended to the
            // tool path. Without it a toast is shown instead.
            if (DeepVoiceConfig.userInfo != null && DeepVoiceConfig.userInfo.id != 0) {
                MyPublishActivity.startActivity(getActivity(), "http://listen.example/#tool/" + DeepVoiceConfig.userInfo.id, true, "书摘录入");
            } else {
                ToastUtils.showToastOnce("请登录之后再录入书摘！");
            }
        }
    }
}
