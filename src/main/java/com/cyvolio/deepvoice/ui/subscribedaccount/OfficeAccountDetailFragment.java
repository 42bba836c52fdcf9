/*
 * Shows one official account's page: a header with cover, name, description, follower count and a
 * follow button, above a paged list of its articles. onCreate picks one of two data paths from the
 * arguments. On the id path, doFirstHttpRequest and doMoreRequest fetch article pages of ten and
 * the header details from the server. On the other path, objects passed as arguments are shown
 * without a request. Tapping a row or play-all hands articles to the shared player, and rows
 * lacking a stored file are first added to the user's collection by URL and fetched back; follow
 * changes travel as EventBus events whose handlers here update the button and count.
 */
package com.cyvolio.deepvoice.ui.subscribedaccount;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.cyvolio.deepvoice.R;
import com.cyvolio.deepvoice.adapter.SimpleAdapter;
import com.cyvolio.deepvoice.bean.AddCollectionEntityInfo;
import com.cyvolio.deepvoice.bean.CommonCodeEntityInfo;
import com.cyvolio.deepvoice.bean.OfficeAccountArticleDataInfo;
import com.cyvolio.deepvoice.bean.OfficeAccountArticleEntityInfo;
import com.cyvolio.deepvoice.bean.OfficeAccountDetailEntityInfo;
import com.cyvolio.deepvoice.bean.PublicAccountInfo;
import com.cyvolio.deepvoice.bean.ResultSelectedForm;
import com.cyvolio.deepvoice.bean.SelectedForm;
import com.cyvolio.deepvoice.bean.SubscribeDataInfo;
import com.cyvolio.deepvoice.bean.WeixinArticleDataInfo;
import com.cyvolio.deepvoice.config.DeepVoiceConfig;
import com.cyvolio.deepvoice.event.SubscribeWxOfficeAccountEvent;
import com.cyvolio.deepvoice.event.UnSubscribeWxOfficeAccountEvent;
import com.cyvolio.deepvoice.mediaPlayer.PlayerImpl;
import com.cyvolio.deepvoice.net.api.AddCollectionPostRequest;
import com.cyvolio.deepvoice.net.api.GetArticleByIdRequest;
import com.cyvolio.deepvoice.net.api.OfficeAccountArticleGetRequest;
import com.cyvolio.deepvoice.net.api.OfficeAccountDetailGetRequest;
import com.cyvolio.deepvoice.net.api.OfficeAccountFollowPutRequest;
import com.cyvolio.deepvoice.net.api.OfficeAccountUnFollowPutRequest;
import com.cyvolio.deepvoice.net.load.ILoadResponse;
import com.cyvolio.deepvoice.net.load.LoadPresent;
import com.cyvolio.deepvoice.plugin.BaseListFragment;
import com.cyvolio.deepvoice.utils.LoginUtil;
import com.cyvolio.deepvoice.utils.XlImageLoader;
import com.cyvolio.deepvoice.utils.stat.StatHelper;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 公众号二级页面
 */
public class OfficeAccountDetailFragment extends BaseListFragment {
    /**
     * Argument key whose presence alone marks a page built by id; onCreate tests containsKey, so
     * the stored value can be any long, including 0.
     */
    private static final String OFFICEACCOUNTID_KEY = "officeAccountId_key";

    /**
     * Argument keys for the two serializable objects passed to the data-based newInstance;
     * onCreate reads both back.
     */
    private static final String OFFICEACCOUNT_DATA = "officeAccount_data";
    private static final String OFFICEACCOUNT_INFO = "officeAccount_info";

    /**
     * Rows asked for per article page, used by both the first-page and later-page requests.
     */
    private static final int pageSize = 10;
    /**
     * True when built from an id alone, so articles and header come from the server. False when
     * the account and entry data arrived as arguments and are shown without a request. Set again
     * in onCreate from the arguments, which a recreated fragment keeps, and read in
     * doFirstHttpRequest.
     */
    private boolean byId;

    /**
     * Header views found in getHeadView; every method that writes to them relies on getHeadView
     * having run first, or they are still null.
     */
    private ImageView mImgCover;
    private TextView tvName;
    private TextView tvDes;
    private TextView tvFollowerCount;
    private ImageView mBtnSub;
    private ImageView mBtnPlay;
    private View headerView;

    private OfficeAccountArticleAdapter mAdapter;

    /**
     * Mirrors the server's followed flag and decides in onClick whether a tap on the subscribe
     * button follows or unfollows.
     */
    private boolean isFollowed = false;
    private boolean isDoingOpt = false; //是否正在订阅或取消订阅

    /**
     * Backing list handed to the adapter in getAdapter; it is only cleared, appended to or changed
     * in place, never reassigned, so the adapter keeps seeing the same list.
     */
    private List<SelectedForm> dataList = new ArrayList<>();

    /**
     * Id of the account shown; 0 until onCreate reads it, then used by every request sent from
     * this page.
     */
    private long officeAccountId = 0;
    /**
     * Last follower count from the server, moved by one on each follow or unfollow event so the
     * label changes without a reload.
     */
    private int followCount;

    /**
     * Filled only on the data path and passed to setDataView from doFirstHttpRequest.
     */
    private PublicAccountInfo publicAccountInfo;
    private SubscribeDataInfo wxEntryInfo;


    /**
     * Builds a page that loads everything by id; the key's presence in the arguments is what
     * onCreate later uses to choose that path.
     */
    public static OfficeAccountDetailFragment newInstance(long officeAccountId) {
        Bundle args = new Bundle();
        OfficeAccountDetailFragment fragment = new OfficeAccountDetailFragment();
        args.putLong(OFFICEACCOUNTID_KEY, officeAccountId);
        fragment.byId = true;
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Builds a page from data already at hand; officeAccountId is taken from wxEntryInfo in
     * onCreate.
     */
    public static OfficeAccountDetailFragment newInstance(PublicAccountInfo publicAccountInfo, SubscribeDataInfo wxEntryInfo) {
        Bundle args = new Bundle();
        args.putSerializable(OFFICEACCOUNT_DATA, publicAccountInfo);
        args.putSerializable(OFFICEACCOUNT_INFO, wxEntryInfo);

        OfficeAccountDetailFragment fragment = new OfficeAccountDetailFragment();
        fragment.byId = false;
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            byId = args.containsKey(OFFICEACCOUNTID_KEY);
            if (byId) {
                officeAccountId = args.getLong(OFFICEACCOUNTID_KEY);
            } else {
                publicAccountInfo = (PublicAccountInfo) args.getSerializable(OFFICEACCOUNT_DATA);
                wxEntryInfo = (SubscribeDataInfo) args.getSerializable(OFFICEACCOUNT_INFO);
                // On the data path the account id comes from the entry info, so wxEntryInfo has to
                // be present in the arguments.
                officeAccountId = wxEntryInfo.id;
            }
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Analytics page timing: each start here pairs with the end in onPause under the same page
        // name.
        MobclickAgent.onPageStart("OfficeAccountDetailFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("OfficeAccountDetailFragment");
    }

    @Override
    protected void doAddFavorate() {

    }

    @Override
    protected String setEmptyInfo() {
        // Message for the list's empty view when the account has no articles.
        return "该公众号下暂无文章";
    }

    @Override
    public void doFirstHttpRequest(long userId) {
        // By id, the first article page and the header details go out as two separate requests,
        // and their answers reach extendDataView and the callback in getOfficeAccountDetails in
        // either order.
        if (byId) {
            OfficeAccountArticleGetRequest officeAccountArticleRequest = new OfficeAccountArticleGetRequest(officeAccountId, curPage, pageSize);
            present.loadData(officeAccountArticleRequest, OfficeAccountArticleEntityInfo.class, false, 1);

            //获取公众号详情
            getOfficeAccountDetails();
        } else {
            // Data path: header and rows come straight from the arguments, and no request is sent
            // here.
            updataOfficeAccountInfo(wxEntryInfo);
            setDataView(publicAccountInfo);
        }
    }

    @Override
    public void doMoreRequest(long userId, long page) {
        // The request names the page it fetches; curPage itself is advanced only in
        // extendDataView, when a non-empty page arrives.
        OfficeAccountArticleGetRequest officeAccountArticleRequest = new OfficeAccountArticleGetRequest(officeAccountId, page, pageSize);
        present.loadData(officeAccountArticleRequest, OfficeAccountArticleEntityInfo.class, false, 1);

        //获取公众号详情
        if (curPage == 1) {
            getOfficeAccountDetails();
        }
    }

    @Override
    public SimpleAdapter getAdapter() {
        // The adapter wraps dataList itself, so list changes appear after notifyDataSetChanged.
        mAdapter = new OfficeAccountArticleAdapter(getActivity(), dataList);
        mAdapter.setOnItemClickListener(new SimpleAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(ViewGroup parent, View view, int position, long id) {
                SelectedForm selectedForm = dataList.get(position);
                if (selectedForm != null) {
                    // A row without file_hash, such as setDataView builds from article links, is
                    // first added by URL and fetched back as a playable form; other rows go
                    // straight to the player.
                    if (selectedForm.file_hash == null) {
                        addArticleUrlAndPlay(selectedForm);
                        return;
                    }
                    PlayerImpl.getInstance().playWithGotoPlayer(getActivity(), selectedForm);
                }
            }
        });
        return mAdapter;
    }

    /**
     * Two chained requests: add to collection (type 1), then, on code 0 (or 2, already added), fetch
     * the article by the returned id and hand it to then. The loading view is hidden when the first
     * request answers.
     */
    private void addArticleUrl(SelectedForm article, final ILoadResponse then) {
        LoadPresent present = new LoadPresent(new ILoadResponse() {
            @Override
            public void setResponse(Object data) {
                // The loading view is hidden only for an AddCollectionEntityInfo answer or an
                // error; a null or other answer leaves it showing, and a code other than 0 or 2
                // never reaches then.
                if (data != null && data instanceof AddCollectionEntityInfo) {
                    hideLoadingView();
                    int code = ((AddCollectionEntityInfo) data).code;
                    if (code == 0 || code == 2) {// 添加成功
                        GetArticleByIdRequest request = new GetArticleByIdRequest(((AddCollectionEntityInfo) data).data);
                        new LoadPresent(then).loadData(request, ResultSelectedForm.class, false, 1);
                    }
                }
            }

            @Override
            public void setErrorResp() {
                hideLoadingView();
            }
        });
        AddCollectionPostRequest request = new AddCollectionPostRequest(userId, article.file_id_url, article.title, 1, "");
        present.loadData(request, AddCollectionEntityInfo.class, false, 1);
    }

    /** The row tap: the article added by its URL, then played; the fetch's error is ignored. */
    private void addArticleUrlAndPlay(SelectedForm article) {
        addArticleUrl(article, new ILoadResponse() {
            @Override
            public void setResponse(Object data) {
                if (data != null && data instanceof ResultSelectedForm) {
                    SelectedForm selectedForm = ((ResultSelectedForm)data).data;
                    PlayerImpl.getInstance().playWithGotoPlayer(getActivity(), selectedForm);
                }
            }

            @Override
            public void setErrorResp() {
            }
        });
        // Shown after the request is sent; the callbacks in addArticleUrl hide it again.
        showLoadingView(1);
    }

    /**
     * As a row tap does, one row after another from index: added by its URL, then fetched by the
     * returned id into its place. When every row is held, all of them play.
     */
    private void addArticleUrlsAndPlayAll(final int index) {
        // Ends the chain once index reaches the list size: with three rows, calls at 0, 1 and 2
        // each replace a row, and the call with 3 plays the list.
        if (index == dataList.size()) {
            PlayerImpl.getInstance().playList(dataList);
            return;
        }
        addArticleUrl(dataList.get(index), new ILoadResponse() {
            @Override
            public void setResponse(Object data) {
                // A null form, an error, or a collection answer with a code other than 0 or 2
                // stops the chain here, so later rows are not fetched and nothing plays.
                if (data instanceof ResultSelectedForm && ((ResultSelectedForm) data).data != null) {
                    // The fetched form takes the row's place in dataList, which the final playList
                    // call plays.
                    dataList.set(index, ((ResultSelectedForm) data).data);
                    addArticleUrlsAndPlayAll(index + 1);
                }
            }

            @Override
            public void setErrorResp() {
            }
        });
    }

    private void getOfficeAccountDetails() {
        LoadPresent present = new LoadPresent(new ILoadResponse() {
            @Override
            public void setResponse(Object data) {
                // Only a code 0 answer changes the header: null data hides it, while any other
                // code or an error leaves it as it was.
                if (data instanceof OfficeAccountDetailEntityInfo) {
                    if (((OfficeAccountDetailEntityInfo) data).code == 0) {// 成功返回
                        SubscribeDataInfo dataInfo = ((OfficeAccountDetailEntityInfo) data).data;
                        if (dataInfo != null) {
                            updataOfficeAccountInfo(dataInfo);
                        } else {//隐藏头布局
                            headerView.setVisibility(View.GONE);
                        }
                    }
                }
            }

            @Override
            public void setErrorResp() {

            }
        });

        // The logged-in user's id goes with the request when user info is present; otherwise -1 is
        // sent as the user id.
        if (DeepVoiceConfig.isLogin && DeepVoiceConfig.userInfo != null) {
            present.loadData(new OfficeAccountDetailGetRequest(DeepVoiceConfig.userInfo.id, officeAccountId), OfficeAccountDetailEntityInfo.class, false, 1);

        } else {
            present.loadData(new OfficeAccountDetailGetRequest(-1, officeAccountId), OfficeAccountDetailEntityInfo.class, false, 1);
        }
    }

    /**
     * Used by both data paths: fills the header from dataInfo and records followers and follow
     * state, and a null dataInfo hides the header.
     */
    private void updataOfficeAccountInfo(SubscribeDataInfo dataInfo) {
        if (dataInfo == null) {
            headerView.setVisibility(View.GONE);
        } else {
            headerView.setVisibility(View.VISIBLE);
            XlImageLoader.showImageWithUrl(dataInfo.cover_img_id, mImgCover);
            tvName.setText(dataInfo.name);
            tvDes.setText(dataInfo.description);
            // For example, followers of 12 shows "12人关注", and 12 is kept in followCount for the
            // event handlers to adjust.
            tvFollowerCount.setText(dataInfo.followers + "人关注");
            followCount = dataInfo.followers;
            // A followed value other than 1 or 0 leaves isFollowed and the button icon as they
            // were.
            if (dataInfo.followed == 1) {
                isFollowed = true;
                mBtnSub.setImageResource(R.drawable.done);
            } else if (dataInfo.followed == 0) {
                isFollowed = false;
                mBtnSub.setImageResource(R.drawable.add);
            }
        }

    }

    @Override
    public View getHeadView() {
        // Inflated with no parent and hidden below, so the header stays out of sight until
        // updataOfficeAccountInfo receives data.
        headerView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_officeaccount_detail_header, null);
        mImgCover = (ImageView) headerView.findViewById(R.id.img_cover);
        tvName = (TextView) headerView.findViewById(R.id.tv_name);
        tvDes = (TextView) headerView.findViewById(R.id.tv_des);
        tvFollowerCount = (TextView) headerView.findViewById(R.id.tv_subscribecount);
        mBtnSub = (ImageView) headerView.findViewById(R.id.btn_subscribe);
        mBtnPlay = (ImageView) headerView.findViewById(R.id.btn_playall);
        // Both header buttons route to this fragment's onClick, which switches on their ids.
        mBtnSub.setOnClickListener(this);
        mBtnPlay.setOnClickListener(this);
        headerView.setVisibility(View.GONE);
        return headerView;
    }

    @Override
    public boolean needFirstLoad() {
        return true;
    }

    @Override
    public boolean isFavorateVisible() {
        return false;
    }

    public void setDataView(PublicAccountInfo publicAccountInfo) {
        // Rows are rebuilt only when at least one article is present; otherwise the empty view
        // shows and dataList is left untouched.
        if (publicAccountInfo != null && publicAccountInfo.weixinArticleFormList != null && publicAccountInfo.weixinArticleFormList.size() > 0) {
            dataList.clear();
            for (WeixinArticleDataInfo info : publicAccountInfo.weixinArticleFormList) {
                // Each link becomes a SelectedForm with no id or file_hash, the gaps that the row
                // tap and play-all check to add the article by URL first.
                SelectedForm selectedForm = new SelectedForm();
                selectedForm.cover_img_id_url = info.img_src;
                selectedForm.title = info.title;
                selectedForm.description = info.description;
                selectedForm.update_time = info.update_time;
                selectedForm.file_id_url = info.href;
                dataList.add(selectedForm);
            }
            mAdapter.notifyDataSetChanged();
        } else {
            showEmptyView();
        }
    }

    @Override
    public void extendDataView(Object data) {
        // A non-empty page is appended and advances curPage; an empty page means no more pages, or
        // an empty account when nothing is listed yet.
        if (data instanceof OfficeAccountArticleEntityInfo) {
            if (((OfficeAccountArticleEntityInfo) data).code == 0) {// 成功返回
                OfficeAccountArticleDataInfo[] dataInfos = ((OfficeAccountArticleEntityInfo) data).data;
                if (dataInfos != null && dataInfos.length > 0) {
                    setPullListviewLabel(false);
                    // Page 1 replaces the list so a reload does not duplicate rows: a first page
                    // of 10 rows fills the list and moves curPage from 1 to 2, and the next page
                    // is appended after them.
                    if (curPage == 1) {
                        dataList.clear();
                    }

                    for (OfficeAccountArticleDataInfo dataInfo : dataInfos) {
                        dataList.add(dataInfo.selected);
                    }
                    mAdapter.notifyDataSetChanged();
                    curPage++;
                } else {
                    if (dataList.size() == 0) {
                        showEmptyView();
                    } else {
                        setPullListviewLabel(true);
                    }
                }
            } else {
                // A non-zero code shows the empty view only when nothing is listed; rows already
                // loaded stay visible.
                if (dataList.size() == 0) {
                    showEmptyView();
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_subscribe:
                // Without login, the login screen opens and the button stays enabled.
                if (!DeepVoiceConfig.isLogin) {
                    LoginUtil.login(getActivity());
                    return;
                }
                // Disabled until the request's callback re-enables it, so a second tap cannot send
                // a duplicate request.
                mBtnSub.setEnabled(false);
                // isFollowed picks the request; the icon and count change only when the resulting
                // event is handled.
                if (!isFollowed) {
                    isDoingOpt = true;
                    StatHelper.onEvent(getActivity(), "click_subscription_ondetail");
                    follow(officeAccountId);
                } else {
                    isDoingOpt = true;
                    unfollow(officeAccountId);
                }
                break;
            case R.id.btn_playall:
                StatHelper.onEvent(getActivity(), "click_listenall_ondetail");
                // Plays only the rows loaded so far, not pages not yet fetched. Rows without an id
                // (an account opened from search) are added by their URL first.
                if (dataList.size() > 0 && dataList.get(0).id == null) {
                    addArticleUrlsAndPlayAll(0);
                    break;
                }
                PlayerImpl.getInstance().playList(dataList);
                break;
        }
    }

    /**
     * Sends the follow request; a code 0 answer posts SubscribeWxOfficeAccountEvent, whose handler
     * here flips the icon and count, and any answer or error re-enables the button.
     */
    private void follow(long officeAccountId) {
        LoadPresent localPresenter = new LoadPresent(new ILoadResponse() {
            @Override
            public void setResponse(Object data) {
                if (data instanceof CommonCodeEntityInfo) {
                    if (((CommonCodeEntityInfo) data).code == 0) {// 成功返回
                        EventBus.getDefault().post(new SubscribeWxOfficeAccountEvent());
                    }
                }
                isDoingOpt = false;
                mBtnSub.setEnabled(true);
            }

            @Override
            public void setErrorResp() {
                isDoingOpt = false;
                mBtnSub.setEnabled(true);
            }
        });
        localPresenter.loadData(new OfficeAccountFollowPutRequest(userId, officeAccountId), CommonCodeEntityInfo.class, false, 1);
    }

    /**
     * Works like follow for unfollowing, with its own login check ahead of the request, and a code
     * 0 answer posts UnSubscribeWxOfficeAccountEvent.
     */
    private void unfollow(long officeAccountId) {
        if (!DeepVoiceConfig.isLogin) {
            LoginUtil.login(getActivity());
        } else {
            LoadPresent localPresenter = new LoadPresent(new ILoadResponse() {
                @Override
                public void setResponse(Object data) {
                    if (data instanceof CommonCodeEntityInfo) {
                        if (((CommonCodeEntityInfo) data).code == 0) {// 成功返回
                            EventBus.getDefault().post(new UnSubscribeWxOfficeAccountEvent());
                        }
                    }
                    isDoingOpt = false;
                    mBtnSub.setEnabled(true);
                }

                @Override
                public void setErrorResp() {
                    isDoingOpt = false;
                    mBtnSub.setEnabled(true);
                }
            });
            localPresenter.loadData(new OfficeAccountUnFollowPutRequest(userId, officeAccountId), CommonCodeEntityInfo.class, false, 1);
        }
    }

    /**
     * Handles the follow event posted by follow here and by the list adapter; for example, a count
     * of 12 becomes 13 and the label reads "13人关注".
     */
    public void onEventMainThread(SubscribeWxOfficeAccountEvent event) {
        isFollowed = true;
        mBtnSub.setImageResource(R.drawable.done);
        followCount++;
        tvFollowerCount.setText(followCount + "人关注");
    }

    /**
     * Handles the unfollow event, lowering the count by one, for example from 13 to 12.
     */
    public void onEventMainThread(UnSubscribeWxOfficeAccountEvent event) {
        isFollowed = false;
        mBtnSub.setImageResource(R.drawable.add);
        followCount--;
        tvFollowerCount.setText(followCount + "人关注");
    }
}
