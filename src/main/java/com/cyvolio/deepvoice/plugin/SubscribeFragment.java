/*
 * Shows a paged, pull-to-refresh list of recently updated articles from the user's followed
 * official accounts, with requests sent through LoadPresent, which calls back into the
 * ILoadDataView methods here. curPage and isPull are shared state across these callbacks: the
 * full-screen loading, error and empty overlays appear only for a first-page load not started by a
 * pull (curPage 1, isPull false). extendDataView appends usable entries to dataList, which both
 * the adapter and the item-click play list read, then advances curPage. Favorite, subscribe and
 * unsubscribe events reset to page 1 and reload while the view exists.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.cyvolio.deepvoice.R;
import com.cyvolio.deepvoice.SearchArticleActivity;
import com.cyvolio.deepvoice.adapter.SimpleAdapter;
import com.cyvolio.deepvoice.bean.SelectedForm;
import com.cyvolio.deepvoice.bean.SubscribeDataInfo;
import com.cyvolio.deepvoice.bean.SubscribeEntityInfo;
import com.cyvolio.deepvoice.config.AppConfig;
import com.cyvolio.deepvoice.config.DeepVoiceConfig;
import com.cyvolio.deepvoice.event.AddFavoriteEvent;
import com.cyvolio.deepvoice.event.SubscribeWxOfficeAccountEvent;
import com.cyvolio.deepvoice.event.UnSubscribeWxOfficeAccountEvent;
import com.cyvolio.deepvoice.mediaPlayer.PlayerImpl;
import com.cyvolio.deepvoice.net.api.OfficeAccountUpdateArticleGetRequest;
import com.cyvolio.deepvoice.net.load.ILoadDataView;
import com.cyvolio.deepvoice.net.load.LoadPresent;
import com.cyvolio.deepvoice.pulltorefresh.PullToRefreshBase;
import com.cyvolio.deepvoice.pulltorefresh.PullToRefreshListView;
import com.cyvolio.deepvoice.ui.subscribedaccount.SubscribedOfficeAccountActivity;
import com.cyvolio.deepvoice.ui.tingdan.TingDanActivity;
import com.cyvolio.deepvoice.utils.EventBusUtil;
import com.cyvolio.deepvoice.utils.LoginUtil;

import java.util.ArrayList;
import java.util.List;

public class SubscribeFragment extends Fragment implements ILoadDataView, View.OnClickListener{

	/**
	 * 数据分页大小
	 */
	private static final int pageSize = 10;
	/**
	 * Next page to request; extendDataView increments it only after a page with at least one entry
	 * arrives, so a pull-up asks for the following page.
	 */
	protected long curPage = 1;
	/**
	 * 下拉刷新
	 */
	public boolean isPull;

	/**
	 * The three full-screen overlays; each has its own copies of the btn_tingdan and btn_subscribe
	 * buttons.
	 */
	private View headerView, netErrView, loadingView;
	/**
	 * Copied from userInfo when the view is created; the requests themselves read the id again
	 * through getUserId.
	 */
	public long userId;
	private View emptyView;
	protected LoadPresent present;
	private PullToRefreshListView pullListView;
	private ListView listView;
	private SimpleAdapter adapter;
	private ImageView imgEmptyIcon;
	private AnimationDrawable loadingAnim;
	private TextView tvEmptyInfo;
	private TextView tvEmptyClick;
	private TextView tvEmptyLoginInfo;
	private TextView tvEmptyLoginClick;
	private Button mBtnTingDan;
	private Button mBtnSubscribe;
	private Button mBtnEmptyViewTingDan;
	private Button mBtnEmptyViewSubscribe;
	private Button mBtnNetErrViewTingDan;
	private Button mBtnNetErrViewSubscribe;
	private Button mBtnLoadingViewTingDan;
	private Button mBtnLoadingViewSubscribe;
	private RelativeLayout mLayoutTop;
	private View splitView;

	/**
	 * Holds only entries whose weixin_article and selected are both non-null.
	 */
	private List<SubscribeDataInfo> dataList = new ArrayList<>();
	private SubscribeAccountUpdateArticleAdapter subscribeAccountUpdateArticleAdapter;
	/**
	 * Length of the last received array, counting entries later dropped for lacking an article;
	 * shown on the subscribe button.
	 */
	private int subscribedCount = 0;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Registered here and unregistered in onDestroyView, so the event handlers below only run
		// while the view exists.
		EventBusUtil.resgisterEventBus(this);
		return inflater.inflate(R.layout.fragment_subscribe, container, false);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		emptyView = view.findViewById(R.id.empty_view);
		// Uses the overridable setEmptyInfo text; an empty string leaves the layout's own text.
		setEmptyText(setEmptyInfo());
		mBtnEmptyViewTingDan = (Button) emptyView.findViewById(R.id.btn_tingdan);
		mBtnEmptyViewSubscribe = (Button) emptyView.findViewById(R.id.btn_subscribe);
		mBtnEmptyViewSubscribe.setOnClickListener(this);
		mBtnEmptyViewTingDan.setOnClickListener(this);

		imgEmptyIcon = (ImageView) emptyView.findViewById(R.id.loading_gif);
		tvEmptyInfo = (TextView) emptyView.findViewById(R.id.empty_info);
		tvEmptyClick = (TextView) emptyView.findViewById(R.id.tv_addfollow);
		tvEmptyClick.setOnClickListener(this);
		tvEmptyLoginClick = (TextView) emptyView.findViewById(R.id.empty_login);
		tvEmptyLoginClick.setOnClickListener(this);

		netErrView = view.findViewById(R.id.net_error_view);
		mBtnNetErrViewTingDan = (Button) netErrView.findViewById(R.id.btn_tingdan);
		mBtnNetErrViewSubscribe = (Button) netErrView.findViewById(R.id.btn_subscribe);
		mBtnNetErrViewTingDan.setOnClickListener(this);
		mBtnNetErrViewSubscribe.setOnClickListener(this);
		// Tapping anywhere on the error view retries the first page.
		netErrView.setOnClickListener(this);

		loadingView = view.findViewById(R.id.loading_view);
		mBtnLoadingViewTingDan = (Button) loadingView.findViewById(R.id.btn_tingdan);
		mBtnLoadingViewSubscribe = (Button) loadingView.findViewById(R.id.btn_subscribe);
		mBtnLoadingViewTingDan.setOnClickListener(this);
		mBtnLoadingViewSubscribe.setOnClickListener(this);

		ImageView loadingImg = (ImageView) view.findViewById(R.id.loading_img);
		// The loading_img background must be an AnimationDrawable or this cast throws.
		loadingAnim = (AnimationDrawable) loadingImg.getBackground();
		loadingAnim.start();
		pullListView = (PullToRefreshListView) view.findViewById(R.id.pullListView);
		listView = pullListView.getRefreshableView();
		// Pull-down reloads from page 1, pull-up requests curPage; only the footer (pull-up)
		// labels are customised below.
		pullListView.setMode(PullToRefreshBase.Mode.BOTH);
		pullListView.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载");
		pullListView.getLoadingLayoutProxy(false, true).setRefreshingLabel("加载中...");
		pullListView.getLoadingLayoutProxy(false, true).setReleaseLabel("释放刷新");
		pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

				// The list itself is cleared only when the page-1 result arrives in
				// extendDataView, so old rows stay visible during the refresh.
				isPull = true;
				curPage = 1;
				doMoreRequest(curPage);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

				isPull = true;
				doMoreRequest(curPage);
			}
		});

		// Must run before any response is handled: getAdapter creates the adapter and getHeadView
		// creates mLayoutTop, splitView and mBtnSubscribe, all used by extendDataView.
		adapter = getAdapter();
		pullListView.setAdapter(adapter);
		headerView = getHeadView();
		if (headerView != null)
			listView.addHeaderView(headerView);
		present = new LoadPresent<>(this);

		// needFirstLoad returns false here, so a logged-in user gets no request at this point;
		// loading starts from a pull, an error-view tap or an event.
		if (DeepVoiceConfig.userInfo != null) {
			userId = DeepVoiceConfig.userInfo.id;
			if (needFirstLoad()) {
				curPage = 1;
				isPull = false;
				doFirstHttpRequest(userId);
			}
		}else {
			showLoginEmptyView();
		}
	}

	public void resetPage(){
		curPage =1;
		isPull = false;
	}

	@Override
	public void onClick(View v) {
		// No id check is needed for the error view; the id branches below handle the same-id
		// buttons of the header and all three overlays with one case each.
		if (v == netErrView) {
			resetPage();
			doFirstHttpRequest(userId);
		}
		if (v.getId() == R.id.empty_login) {
			LoginUtil.login(getActivity());
		} else if (v.getId() == R.id.btn_tingdan) {
			TingDanActivity.startActivity(getActivity());
		} else if (v.getId() == R.id.btn_subscribe) {
			SubscribedOfficeAccountActivity.startActivity(getActivity());
		} else if (v.getId() == R.id.tv_addfollow) {
			SearchArticleActivity.startSearchActivity(getActivity());
		}
	}

	@Override
	public void showLoadingView(int rspType) {
		// Pull loads and later pages keep the list visible and show no overlay.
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

	@Override
	public void setDataListView(List dataList) {
	}

	@Override
	public void setDataView(Object data) {
		// Clears stale overlays before the data is applied.
		netErrView.setVisibility(View.GONE);
		emptyView.setVisibility(View.GONE);
		extendDataView(data);
	}

	@Override
	public void setDataView() {
	}

	@Override
	public void showErrorView(Throwable throwable,int reqId) {
		if (curPage == 1 && !isPull) {
			netErrView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void showEmptyView(int rspType) {
		if (curPage == 1 && !isPull) {
			emptyView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void loadFinish() {
		// Ends the pull indicator 200 ms later on the UI thread.
		AppConfig.postDelayOnUiThread(new Runnable() {
			@Override
			public void run() {
				pullListView.onRefreshComplete();
			}
		}, 200);
	}

	/**
	 * Called with true when a later page comes back empty, so the footer reads "no more data";
	 * false restores the normal labels.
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

	public void showEmptyView() {
		if (showLoginInEmptyView()) {
			showLoginEmptyView();
		} else {
			showCommonEmptyView();
		}
	}

	/**
	 * Shows the login layout and hides the add-follow link, the reverse of showCommonEmptyView.
	 */
	private void showLoginEmptyView() {
		emptyView.setVisibility(View.VISIBLE);
		emptyView.findViewById(R.id.empty_info).setVisibility(View.VISIBLE);
		emptyView.findViewById(R.id.login_layout).setVisibility(View.VISIBLE);
		emptyView.findViewById(R.id.tv_addfollow).setVisibility(View.GONE);
		tvEmptyInfo.setText("您还没有登录哦~");
		imgEmptyIcon.setImageResource(R.drawable.ic_login);
	}

	private void showCommonEmptyView() {
		emptyView.setVisibility(View.VISIBLE);
		emptyView.findViewById(R.id.empty_info).setVisibility(View.VISIBLE);
		emptyView.findViewById(R.id.login_layout).setVisibility(View.GONE);
		emptyView.findViewById(R.id.tv_addfollow).setVisibility(View.VISIBLE);
		tvEmptyInfo.setText("没有关注内容");
		imgEmptyIcon.setImageResource(R.drawable.ic_empty);
	}

	/**
	 * layout空界面显示信息
	 */
	protected String setEmptyInfo() {
		return "没有关注内容";
	}

	/**
	 * 空界面替换文本
	 */
	private void setEmptyText(String info) {
		// A null or empty string keeps the text already in the layout.
		if (!TextUtils.isEmpty(info)) {
			((TextView) emptyView.findViewById(R.id.empty_info)).setText(info);
		}
	}

	/**
	 * 第一页数据请求，可以被重写
	 */
	public void doFirstHttpRequest(long userId) {
		// getUserId returns -1 when logged out; the empty view then offers login instead of
		// sending a request.
		if (getUserId() == -1){
			showEmptyView();
			return;
		}
		if (present != null) {
			// Uses curPage rather than 1, so callers reset the page first (resetPage or curPage =
			// 1).
			OfficeAccountUpdateArticleGetRequest officeAccountUpdateArticleGetRequest = new OfficeAccountUpdateArticleGetRequest(getUserId(), curPage, pageSize);
			present.loadData(officeAccountUpdateArticleGetRequest,SubscribeEntityInfo.class,false, 1);
		} else {
			// If the presenter is not yet created, one retry is posted after 300 ms; if it is
			// still null then, nothing is requested.
			AppConfig.postDelayOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (present != null) {
						OfficeAccountUpdateArticleGetRequest officeAccountUpdateArticleGetRequest = new OfficeAccountUpdateArticleGetRequest(getUserId(), curPage, pageSize);
						present.loadData(officeAccountUpdateArticleGetRequest, SubscribeEntityInfo.class, false, 1);
					}
				}
			}, 300);
		}
	}

	/**
	 * 指定页的数据请求，可以被重写
	 */
	public void doMoreRequest(long page) {
		if (getUserId() == -1){
			showEmptyView();
			return;
		}
		OfficeAccountUpdateArticleGetRequest officeAccountUpdateArticleGetRequest = new OfficeAccountUpdateArticleGetRequest(getUserId(), page, pageSize);
		present.loadData(officeAccountUpdateArticleGetRequest,SubscribeEntityInfo.class,false, 1);
	}

	/**
	 * Item clicks rebuild the play list from dataList with the same non-null filter used when
	 * filling it, so it holds dataList's articles in order, and position is passed as the start
	 * index.
	 */
	public SimpleAdapter<SelectedForm> getAdapter() {
		subscribeAccountUpdateArticleAdapter = new SubscribeAccountUpdateArticleAdapter(getActivity(), dataList);
		subscribeAccountUpdateArticleAdapter.setOnItemClickListener(new SimpleAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(ViewGroup parent, View view, int position, long id) {
				List<SelectedForm> playerDatas = new ArrayList<>();
				for (SubscribeDataInfo subscribeDataInfo : dataList) {
					if (subscribeDataInfo.weixin_article != null && subscribeDataInfo.weixin_article.selected != null) {
						playerDatas.add(subscribeDataInfo.weixin_article.selected);
					}
				}
				PlayerImpl.getInstance().playListWithPosGotoPlayer(getActivity(), playerDatas, position);
			}
		});
		return subscribeAccountUpdateArticleAdapter;
	}

	private long getUserId() {
		// Requires both the login flag and userInfo, whereas onViewCreated and the event handlers
		// check userInfo only.
		if (DeepVoiceConfig.isLogin && DeepVoiceConfig.userInfo != null) {
			return DeepVoiceConfig.userInfo.id;
		}
		return -1;
	}

	public View getHeadView() {
		// The title bar and divider start hidden and become visible once a page with entries
		// arrives.
		headerView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_subscribe_header, null);
		splitView = headerView.findViewById(R.id.img_divider);
		splitView.setVisibility(View.GONE);
		mLayoutTop = (RelativeLayout) headerView.findViewById(R.id.layout_top_title);
		mLayoutTop.setVisibility(View.GONE);
		mBtnTingDan = (Button) headerView.findViewById(R.id.btn_tingdan);
		mBtnSubscribe = (Button) headerView.findViewById(R.id.btn_subscribe);
		mBtnTingDan.setOnClickListener(this);
		mBtnSubscribe.setOnClickListener(this);
		headerView.setVisibility(View.VISIBLE);
		return headerView;
	}


	@Override
	public void onDestroyView() {
		super.onDestroyView();
		EventBusUtil.unResgisterEventBus(this);
	}

	/**
	 * 默认不进行第一次数据显示加载
	 */
	public boolean needFirstLoad() {
		return false;
	}

	public static SubscribeFragment newInstance() {
		return new SubscribeFragment();
	}

	public boolean showLoginInEmptyView() {
		// Any logout or missing userInfo shows the login prompt instead of the empty-content
		// message.
		return !DeepVoiceConfig.isLogin || DeepVoiceConfig.userInfo == null;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Pairs with onPageStart in onResume to report this page's visible time to the analytics
		// agent.
		MobclickAgent.onPageEnd("SubscribeFragment");
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("SubscribeFragment");
	}

	public void extendDataView(Object data) {
		// Example: page 1 returns 10 entries, 2 without a selected article; dataList is cleared, 8
		// are added, curPage becomes 2 and the button reads "(10)关注". A following pull-up
		// returning 0 entries with dataList non-empty only switches the footer to "no more data"
		// and leaves curPage at 2.
		if (data instanceof SubscribeEntityInfo) {
			// A non-zero code or a null data array shows the empty view only when nothing has been
			// loaded yet, so existing rows survive a failed later page.
			if (((SubscribeEntityInfo) data).code == 0) {
				SubscribeDataInfo[] subscribeDataInfos = ((SubscribeEntityInfo) data).data;
				if (subscribeDataInfos != null) {
					subscribedCount = subscribeDataInfos.length;
					if (curPage == 1) {
						// A page-1 result replaces the list instead of appending.
						dataList.clear();
						subscribeAccountUpdateArticleAdapter.notifyDataSetChanged();
					}
					if (subscribedCount > 0) {
						mLayoutTop.setVisibility(View.VISIBLE);
						splitView.setVisibility(View.VISIBLE);
						for (SubscribeDataInfo subscribeDataInfo : subscribeDataInfos) {
							if(subscribeDataInfo.weixin_article != null && subscribeDataInfo.weixin_article.selected != null) {
								dataList.add(subscribeDataInfo);
							}
						}
						subscribeAccountUpdateArticleAdapter.notifyDataSetChanged();
						curPage++;
						mBtnSubscribe.setText("(" + subscribedCount + ")关注");
					} else {
						if (dataList.size() == 0) {
							mBtnSubscribe.setText("暂无关注");
							showEmptyView();
						} else {
							setPullListviewLabel(true);
						}
					}
				}else{
					if(dataList.size() == 0){
						showEmptyView();
					}
				}
			} else {
				if (dataList.size() == 0) {
					showEmptyView();
				}
			}
		}
	}

	public void onEventMainThread(AddFavoriteEvent event) {
		// Each of the three events reloads from page 1 so the list reflects the change.
		if (DeepVoiceConfig.userInfo != null) {
			resetPage();
			doFirstHttpRequest(userId);
		}
	}

	public void onEventMainThread(SubscribeWxOfficeAccountEvent event) {
		if (DeepVoiceConfig.userInfo != null) {
			resetPage();
			doFirstHttpRequest(userId);
		}
	}

	public void onEventMainThread(UnSubscribeWxOfficeAccountEvent event) {
		if (DeepVoiceConfig.userInfo != null) {
			resetPage();
			doFirstHttpRequest(userId);
		}
	}
}
