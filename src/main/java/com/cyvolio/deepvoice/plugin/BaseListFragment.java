/*
 * Base fragment for a pull-to-refresh list screen that is also the ILoadDataView for its own
 * LoadPresent. onViewCreated wires the empty, error and loading views and the list, then calls
 * doFirstHttpRequest if needFirstLoad allows it; pull gestures call doMoreRequest with userId and
 * curPage. The presenter callbacks show the full-screen loading, empty and error views only for a
 * page-1 load not started by a pull, judged from curPage and isPull. onResume may also read a link
 * from the clipboard, fetch its page title and offer a popup that leads to doAddToPlaylist.
 */
package com.cyvolio.deepvoice.plugin;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvolio.deepvoice.MainActivity;
import com.cyvolio.deepvoice.R;
import com.cyvolio.deepvoice.adapter.SimpleAdapter;
import com.cyvolio.deepvoice.bean.WebSiteTitleEntityInfo;
import com.cyvolio.deepvoice.config.AppConfig;
import com.cyvolio.deepvoice.config.DeepVoiceConfig;
import com.cyvolio.deepvoice.event.BaseEvent;
import com.cyvolio.deepvoice.event.LoginSuccessEvent;
import com.cyvolio.deepvoice.iface.OnLoginListener;
import com.cyvolio.deepvoice.net.api.WebSiteTitleGetRequest;
import com.cyvolio.deepvoice.net.load.ILoadDataView;
import com.cyvolio.deepvoice.net.load.ILoadResponse;
import com.cyvolio.deepvoice.net.load.LoadPresent;
import com.cyvolio.deepvoice.pulltorefresh.PullToRefreshBase;
import com.cyvolio.deepvoice.pulltorefresh.PullToRefreshListView;
import com.cyvolio.deepvoice.utils.ClipboardHelper;
import com.cyvolio.deepvoice.utils.EventBusUtil;
import com.cyvolio.deepvoice.utils.LoginUtil;
import com.cyvolio.deepvoice.utils.SharedPrefsUtil;
import com.cyvolio.deepvoice.utils.ToastUtils;
import com.cyvolio.deepvoice.utils.WindowUtils;
import com.cyvolio.deepvoice.utils.stat.StatHelper;
import com.cyvolio.deepvoice.views.XCRoundImageView;

import java.util.List;

public abstract class BaseListFragment<T> extends Fragment implements View.OnClickListener, ILoadDataView {

    private View netErrView;
    private View loadingView;
    /**
     * Built in onViewCreated with this fragment as its view, so loads run through it report to the
     * ILoadDataView methods below.
     */
    protected LoadPresent present;
    /**
     * Page passed to the next request. It starts at 1 and is reset to 1 by pull-down, error retry,
     * resetPage and the first load; this class never increments it.
     */
    protected long curPage = 1;
    private PullToRefreshListView pullListView;
    private ListView listView;
    private SimpleAdapter<T> adapter;
    private View headerView;
    private TextView mTvBubbleTitle;
    private TextView mTvBubbleUrl;
    private RelativeLayout mLayoutBubble;
    private XCRoundImageView addFavorate;
    private AnimationDrawable loadingAnim;

    private View emptyView;
    public View favorateGuidview;
    private TextView login;

    /**
     * Set by either pull gesture. While it is true, the full-screen loading, empty and error views
     * stay hidden so the list keeps its content; resetPage and the first load clear it.
     */
    public boolean isPull;

    private TextView tvEmptyInfoSub;

    private ImageView imgEmptyIcon;

    /**
     * Stays -1 until a user is known. It is filled from DeepVoiceConfig.userInfo in onViewCreated,
     * by updateUserId or by a login event, and passed with each request made here.
     */
    public long userId = -1;

    abstract public SimpleAdapter<T> getAdapter();

    abstract public View getHeadView();

    abstract public boolean needFirstLoad();

    abstract public boolean isFavorateVisible();

    /**
     * Receives the non-null single object handed to setDataView, after the error and empty views
     * are hidden.
     */
    abstract public void extendDataView(Object t);

    abstract public void doFirstHttpRequest(long userId);

    abstract public void doMoreRequest(long userId, long curPage);

    abstract protected void doAddFavorate();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Registered here and unregistered in onDestroyView, so events reach this fragment only
        // while its view exists.
        EventBusUtil.resgisterEventBus(this);
        return inflater.inflate(R.layout.base_list_frag, container, false);
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        emptyView = view.findViewById(R.id.empty_view);
        imgEmptyIcon = (ImageView) emptyView.findViewById(R.id.loading_gif);
        tvEmptyInfoSub = (TextView) emptyView.findViewById(R.id.empty_info_sub);
        // The empty icon depends on changeEmptyView, and the empty text comes from setEmptyInfo; a
        // null or empty text keeps the layout's own.
        setEmptyView();
        setEmptyText(setEmptyInfo());
        login = (TextView) emptyView.findViewById(R.id.empty_login);
        login.setOnClickListener(this);
        netErrView = view.findViewById(R.id.net_error_view);
        loadingView = view.findViewById(R.id.loading_view);
        favorateGuidview = view.findViewById(R.id.favorate_guidview);
        netErrView.setOnClickListener(this);

        mLayoutBubble = (RelativeLayout) view.findViewById(R.id.layout_bubble);
        mTvBubbleTitle = ((TextView) view.findViewById(R.id.tv_bubble_title));
        mTvBubbleUrl = ((TextView) view.findViewById(R.id.tv_bubble_url));
        addFavorate = (XCRoundImageView) view.findViewById(R.id.add_favorate);

        ImageView loadingImg = (ImageView) view.findViewById(R.id.loading_img);
        // The cast throws unless the image's background is an AnimationDrawable. The animation is
        // started once and is never stopped by this class.
        loadingAnim = (AnimationDrawable) loadingImg.getBackground();
        loadingAnim.start();

        pullListView = (PullToRefreshListView) view.findViewById(R.id.pullListView);
        listView = pullListView.getRefreshableView();
        // BOTH allows pulling from either end; the labels set below go to the same proxy that
        // setPullListviewLabel rewrites later.
        pullListView.setMode(PullToRefreshBase.Mode.BOTH);
        pullListView.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载");
        pullListView.getLoadingLayoutProxy(false, true).setRefreshingLabel("加载中...");
        pullListView.getLoadingLayoutProxy(false, true).setReleaseLabel("释放刷新");
        pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // isPull is set before the request, so the full-screen states stay hidden during a
                // pull refresh.
                isPull = true;
                curPage = 1;
                doMoreRequest(userId, curPage);

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                isPull = true;//下面刷新启用就切换到不显示缺省页面的状态
                // curPage goes out unchanged here, so unless it is changed elsewhere a pull-up
                // asks for the page last requested.
                doMoreRequest(userId, curPage);
            }
        });

        adapter = getAdapter();
        pullListView.setAdapter(adapter);

        headerView = getHeadView();
        if (headerView != null)
            listView.addHeaderView(headerView);

        // The presenter is created before doFirstHttpRequest runs below, so it is ready for any
        // request made there.
        present = new LoadPresent<T>(this);

        if (DeepVoiceConfig.userInfo != null) {
            userId = DeepVoiceConfig.userInfo.id;
        }

        // Only this path clears isPull with page 1 before requesting, so a first load shows its
        // loading, empty and error states in full.
        if (needFirstLoad()) {
            curPage = 1;
            isPull = false;
            doFirstHttpRequest(userId);
        }
    }

    /**
     * Runs on each resume. With the favourite button enabled, the clipboard check in updateBubble
     * repeats each time; otherwise the button and the bubble are hidden.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (isFavorateVisible()) {
            addFavorate.setOnClickListener(this);
            updateBubble();
        } else {
            addFavorate.setVisibility(View.GONE);
            mLayoutBubble.setVisibility(View.GONE);
        }
    }

    public void setModeDisable() {
        pullListView.setMode(PullToRefreshBase.Mode.DISABLED);
    }

    /**
     * The first call, as tracked by SharedPrefsUtil, shows a guide bubble and records that it was
     * shown. Later calls hide the activity's bubbles when the clipboard has no URL; otherwise they
     * hide the local bubble and look up the first URL's title.
     */
    public void updateBubble() {

        if (SharedPrefsUtil.getFirstTime()) {

            mLayoutBubble.setVisibility(View.VISIBLE);
            mTvBubbleTitle.setText("复制文章链接即可添加至听单," +
                    "收听你想要的内容");
            mTvBubbleUrl.setVisibility(View.GONE);
            SharedPrefsUtil.putFirstTime();

        } else {
            List<String> urls = ClipboardHelper.getInstance().getClipboardUrls();
            if (urls == null || urls.size() == 0) {
                callActivityHideAllBubble();
            } else {
                mLayoutBubble.setVisibility(View.GONE);
                mTvBubbleUrl.setVisibility(View.GONE);
                getWebSiteTitleFromClipBoard(urls.get(0));
            }
        }
    }

    /**
     * Uses a separate ILoadResponse presenter, not present, so the title lookup drives none of the
     * list's views. It asks for rspType 1 without cache, and the title is
     * WebSiteTitleEntityInfo.data. A failure only shows a toast, because setErrorResp is empty.
     * Tapping the popup asks for login when no user is set; otherwise it closes the popup and
     * calls doAddToPlaylist.
     */
    private void getWebSiteTitleFromClipBoard(String url) {

        if (TextUtils.isEmpty(url)) {
            ToastUtils.showToastOnce("剪贴板没有复制链接");
        } else {
            LoadPresent present = new LoadPresent<T>(new ILoadResponse() {
                @Override
                public void setResponse(Object response) {
                    if (response != null && response instanceof WebSiteTitleEntityInfo) {
                        WebSiteTitleEntityInfo webSiteTitleEntityInfo = (WebSiteTitleEntityInfo) response;
                        final String title = webSiteTitleEntityInfo.data;
                        WindowUtils.showPopupWindow(getActivity(),
                                "点击添加至听单： " + title, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (DeepVoiceConfig.userInfo == null) {
                                            LoginUtil.login(getActivity());
                                        } else {
                                            WindowUtils.hidePopupWindow();
                                            doAddToPlaylist(url,title);
                                        }
                                    }
                                }
                        );
                    }
                }

                @Override
                public void setErrorResp() {

                }
            });

            WebSiteTitleGetRequest request = new WebSiteTitleGetRequest(url);
            present.loadData(request, WebSiteTitleEntityInfo.class, false, 1);
        }
    }

    /**
     * Empty here; this is the call made once a logged-in user confirms the clipboard popup.
     */
    public void doAddToPlaylist(String url, String title) {

    }


    public void updateUserId(long id) {
        this.userId = id;
    }

    /**
     * Puts the next load into first-page mode so its loading, empty and error views show again.
     */
    public void resetPage() {
        curPage = 1;
        isPull = false;
    }

    /**
     * Three independent checks matched by view identity. The error view retries page 1 from
     * scratch, the favourite button hides the activity's bubbles before doAddFavorate, and the
     * login link acts only when the activity implements OnLoginListener.
     */
    @Override
    public void onClick(View v) {
        if (v == netErrView) {
            resetPage();
            doFirstHttpRequest(userId);
        }

        if (v == addFavorate) {
            callActivityHideAllBubble();
            doAddFavorate();
            StatHelper.onEvent(getActivity(), "id_click_search");
        }

        if (v == login) {
            if (getActivity() instanceof OnLoginListener) {
                StatHelper.onEvent(getActivity(), "id_clicklogin_intingdan");
                ((OnLoginListener) getActivity()).onLogin();
            }
        }
    }

    /**
     * Acts only inside MainActivity; when the fragment is detached, or in any other activity, it
     * does nothing.
     */
    public void callActivityHideAllBubble() {
        if (getActivity() != null && getActivity() instanceof MainActivity) {
            MainActivity activity = (MainActivity) getActivity();
            activity.hideBubble();
        }
    }

    public void hideBubble() {
        if (mLayoutBubble != null && mLayoutBubble.getVisibility() == View.VISIBLE) {
            mLayoutBubble.setVisibility(View.GONE);
        }
    }

    /**
     * rspType is ignored. The loader appears only for page 1 outside a pull, and it replaces any
     * empty or error view still showing.
     */
    @Override
    public void showLoadingView(int rspType) {
        if (curPage == 1 && !isPull) {
            emptyView.setVisibility(View.GONE);
            netErrView.setVisibility(View.GONE);
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hideLoadingView() {
        loadingView.setVisibility(View.GONE);
    }

    /**
     * Empty in this class, so a non-empty list from an rspType 0 load is dropped unless the method
     * is overridden.
     */
    public void setDataListView(List dataList) {

    }

    public void showLoadingAnim() {
        loadingView.setVisibility(View.VISIBLE);
    }

    public void hideLoadingAnim() {
        loadingView.setVisibility(View.GONE);
    }

    /**
     * The loading view is not touched here; hideLoadingView hides it when the load completes.
     */
    @Override
    public void setDataView(Object t) {
        netErrView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        extendDataView(t);
    }

    /**
     * No-payload successes (rspType 2) change nothing here.
     */
    @Override
    public void setDataView() {

    }

    @Override
    public void showErrorView(Throwable e, int requestId) {

        // Errors during pulls or on later pages show nothing; loadFinish still closes the refresh
        // indicator.
        if (curPage == 1 && !isPull) netErrView.setVisibility(View.VISIBLE);
    }

    /**
     * Shows only the container, leaving the info text and login layout as they were, unlike
     * showEmptyView().
     */
    @Override
    public void showEmptyView(int rspType) {
        if (curPage == 1 && !isPull) {
            emptyView.setVisibility(View.VISIBLE);

        }
    }

    @Override
    public void loadFinish() {
        // Runs after every load, including first loads with no pull in progress, and completes the
        // refresh 200 ms later on the UI thread.
        AppConfig.postDelayOnUiThread(new Runnable() {
            @Override
            public void run() {

                pullListView.onRefreshComplete();
            }
        }, 200);

    }

    /**
     * true puts the same no-more-data text on all three pull-up labels; false restores the labels
     * from onViewCreated. Pulling stays enabled either way.
     */
    public void setPullListviewLabel(boolean isFinish) {
        if (!isFinish) {
            pullListView.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载");
            pullListView.getLoadingLayoutProxy(false, true).setRefreshingLabel("加载中...");
            pullListView.getLoadingLayoutProxy(false, true).setReleaseLabel("释放刷新");
        } else {
            pullListView.getLoadingLayoutProxy(false, true).setPullLabel("没有更多数据了...");
            pullListView.getLoadingLayoutProxy(false, true).setRefreshingLabel("没有更多数据了...");
            pullListView.getLoadingLayoutProxy(false, true).setReleaseLabel("没有更多数据了...");
        }
    }

    abstract protected String setEmptyInfo();

    /**
     * Ignores curPage and isPull, and picks the login variant when showLoginInEmptyView returns
     * true.
     */
    public void showEmptyView() {
        if (showLoginInEmptyView()) {
            showLoginEmptyView();
        } else {
            showCommonEmptyView();
        }
    }

    private void showLoginEmptyView() {
        emptyView.setVisibility(View.VISIBLE);
        emptyView.findViewById(R.id.empty_info).setVisibility(View.VISIBLE);
        emptyView.findViewById(R.id.login_layout).setVisibility(View.VISIBLE);
    }

    private void showCommonEmptyView() {
        emptyView.setVisibility(View.VISIBLE);
        emptyView.findViewById(R.id.empty_info).setVisibility(View.VISIBLE);
        emptyView.findViewById(R.id.login_layout).setVisibility(View.GONE);
    }


    private void setEmptyText(String info) {
        if (!TextUtils.isEmpty(info)) {
            ((TextView) emptyView.findViewById(R.id.empty_info)).setText(info);
        }
    }

    /**
     * Both branches set the ImageView also stored in imgEmptyIcon.
     */
    private void setEmptyView() {
        if (!changeEmptyView()) {
            ((ImageView) emptyView.findViewById(R.id.loading_gif)).setImageResource(R.drawable.pic_empty);
        } else {
            ((ImageView) emptyView.findViewById(R.id.loading_gif)).setImageResource(R.drawable.search_empty_pic);
        }
    }

    protected TextView getEmptyInfoSub() {
        return tvEmptyInfoSub;
    }

    protected ImageView getEmptyIcon() {
        return imgEmptyIcon;
    }

    /*
    * 可重写
    * */
    protected boolean changeEmptyView() {
        return false;
    }

    /*
    * 启用登入缺省页
    * */
    public boolean showLoginInEmptyView() {
        return false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBusUtil.unResgisterEventBus(this);

    }

    public void onEventMainThread(DefaultEvent event) {

    }

    /**
     * Only the id used for later requests changes; no reload is started here.
     */
    public void onEventMainThread(LoginSuccessEvent event) {
        if (DeepVoiceConfig.isLogin && DeepVoiceConfig.userInfo != null) {
            updateUserId(DeepVoiceConfig.userInfo.id);
        }
    }

    public class DefaultEvent extends BaseEvent {
    }

}
