/*
 * Screen that adds the link currently on the clipboard as a favorite and also shows a paged grid
 * of recommended accounts. On each resume, initData reads the clipboard URLs. A new or untitled
 * link triggers a page-title request that fills an editable title field, with a loading overlay
 * shown until a callback hides it. Tapping add posts the user id, link, title and a share flag (1
 * or 0) toggled by the share image. Codes 0 and 2 count as success: the clipboard is emptied, an
 * AddFavoriteEvent is posted on the EventBus and the screen closes. The recommendation grid loads
 * six accounts per page, and the reload control moves to the next page.
 */
package com.cyvolio.deepvoice.ui.addfavorite;

import android.animation.ObjectAnimator;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.cyvolio.deepvoice.R;
import com.cyvolio.deepvoice.SearchArticleActivity;
import com.cyvolio.deepvoice.adapter.PublicGridAdapter;
import com.cyvolio.deepvoice.bean.AddCollectionEntityInfo;
import com.cyvolio.deepvoice.bean.RecommendOfficeAccountEntityInfo;
import com.cyvolio.deepvoice.bean.SubscribeDataInfo;
import com.cyvolio.deepvoice.bean.WebSiteTitleEntityInfo;
import com.cyvolio.deepvoice.config.AiActivity;
import com.cyvolio.deepvoice.config.AppConfig;
import com.cyvolio.deepvoice.config.DeepVoiceConfig;
import com.cyvolio.deepvoice.event.AddFavoriteEvent;
import com.cyvolio.deepvoice.listener.CustomClickListener;
import com.cyvolio.deepvoice.net.Biz.UpdateAccountInfo;
import com.cyvolio.deepvoice.net.api.AddCollectionPostRequest;
import com.cyvolio.deepvoice.net.api.GetRecommondOfficeAccountRequest;
import com.cyvolio.deepvoice.net.api.GetWxDetailApiRequest;
import com.cyvolio.deepvoice.net.api.WebSiteTitleGetRequest;
import com.cyvolio.deepvoice.net.load.ILoadResponse;
import com.cyvolio.deepvoice.net.load.LoadPresent;
import com.cyvolio.deepvoice.ui.subscribedaccount.OfficeAccountDetailActivity;
import com.cyvolio.deepvoice.utils.ClipboardHelper;
import com.cyvolio.deepvoice.utils.LoginUtil;
import com.cyvolio.deepvoice.utils.ToastUtils;
import com.cyvolio.deepvoice.utils.stat.StatHelper;
import com.cyvolio.deepvoice.views.NoScrollGridView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Implements ShowOrHideLoadingView so that request helpers can toggle the same loading overlay
 * that this screen uses for its own calls.
 */
public class AddCollectionActivity extends AiActivity implements View
        .OnClickListener, GetWxDetailApiRequest.ShowOrHideLoadingView {

    private EditText mEdtWebSiteTitle;
    private ImageView mImgChooseShare;
    /**
     * Share flag sent with the favorite as 1 when true and 0 when false; it starts true and is
     * kept in step with the share image's selected state.
     */
    private boolean isShare = true;

    /**
     * Clipboard link being titled and added; empty when the clipboard had no URL, which makes
     * getWebSiteTitle show its toast instead of loading.
     */
    private String mLink;
    private String mWebSiteTitle;

    RelativeLayout mLoadignView;
    RelativeLayout mLoadingViewShadow;
    private AnimationDrawable loadingAnim;

    private LabelAdapter mLabelAdapter;

    private NoScrollGridView publicGrid;
    /**
     * Backing list shared with publicGridAdapter; it is replaced in place, so the adapter must be
     * notified after each change.
     */
    private List<SubscribeDataInfo> publicDataList = new ArrayList();
    private PublicGridAdapter publicGridAdapter;
    private TextView addPlaylist;
    private TextView cancelSearch;
    private View reloadPublic;
    private ImageView reloadImg;
    private ImageView clearInput;
    /**
     * One-based page of recommendations, advanced by the reload control and reset to 1 when a
     * later page comes back empty.
     */
    private int publicPage = 1;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addcollection);

        initView();
        getRecommendOfficeAccount(publicPage);
    }

    private void initView() {
        cancelSearch = (TextView) findViewById(R.id.cancel_search);
        cancelSearch.setOnClickListener(this);
        // The search bar shows a static text view instead of an editable field; tapping
        // input_layout opens the separate search screen.
        findViewById(R.id.searchInput_Text).setVisibility(View.VISIBLE);
        findViewById(R.id.searchInputEditText).setVisibility(View.GONE);

        View searchEt = findViewById(R.id.input_layout);
        searchEt.setOnClickListener(this);
        reloadPublic = findViewById(R.id.public_reload);
        reloadPublic.setOnClickListener(this);
        reloadImg = (ImageView) findViewById(R.id.public_reload_img);

        addPlaylist = (TextView) findViewById(R.id.add_playlist);
        addPlaylist.setOnClickListener(this);
        mEdtWebSiteTitle = (EditText) findViewById(R.id.edt_website_title);
        mImgChooseShare = (ImageView) findViewById(R.id.img_choose_share);
        mImgChooseShare.setOnClickListener(this);
        mImgChooseShare.setSelected(isShare);
        mLoadignView = (RelativeLayout) findViewById(R.id.layout_loading_view);
        mLoadingViewShadow = (RelativeLayout) findViewById(R.id
                .layout_loading_view_shadow);
        ImageView loadingImg = (ImageView) findViewById(R.id.loading_img);
        // The frame animation is started once here and keeps running while the overlay is hidden,
        // so it is already animating whenever the overlay is shown.
        loadingAnim = (AnimationDrawable) loadingImg.getBackground();
        loadingAnim.start();
        // Tapping the shaded area hides the overlay even while a request is still running; a late
        // callback then just hides it again.
        mLoadingViewShadow.setOnClickListener(this);
        hideLoadingView();

        publicGrid = (NoScrollGridView) findViewById(R.id.public_gridview);
        publicGridAdapter = new PublicGridAdapter(AddCollectionActivity.this, publicDataList, customClickListener);
        publicGrid.setAdapter(publicGridAdapter);
        clearInput = (ImageView) findViewById(R.id.clearInput);
        clearInput.setOnClickListener(this);
        clearInput.setVisibility(View.INVISIBLE);
    }

    /**
     * Both callbacks hide the overlay. A response of any other type, or a failed call, falls back
     * to a fixed placeholder title so the field is not left empty.
     */
    private void getWebSiteTitle() {
        if (TextUtils.isEmpty(mLink)) {
            ToastUtils.showToastOnce("剪贴板没有复制链接");
        } else {
            LoadPresent present = new LoadPresent(new ILoadResponse() {
                @Override
                public void setResponse(Object response) {
                    if (response != null && response instanceof WebSiteTitleEntityInfo) {

                        mEdtWebSiteTitle.setText(((WebSiteTitleEntityInfo) response).data);
                    } else {
                        mEdtWebSiteTitle.setText("无标题");
                    }
                    hideLoadingView();
                }

                @Override
                public void setErrorResp() {
                    mEdtWebSiteTitle.setText("无标题");
                    hideLoadingView();
                }
            });
            WebSiteTitleGetRequest request = new WebSiteTitleGetRequest(mLink);
            present.loadData(request, WebSiteTitleEntityInfo.class, false, 1);
            showLoadingView();
        }

    }

    /**
     * Spins the reload icon until the response or error arrives, then replaces the grid contents
     * with the returned page.
     */
    private void getRecommendOfficeAccount(int page) {
        final ObjectAnimator iconAnim = ObjectAnimator.ofFloat(reloadImg, "rotation", 0, 359);
        LinearInterpolator interpolator = new LinearInterpolator();
        iconAnim.setRepeatCount(ObjectAnimator.INFINITE);
        iconAnim.setDuration(1000);
        iconAnim.setInterpolator(interpolator);
        iconAnim.start();
        LoadPresent recommendOfficeAccountPresenter = new LoadPresent(new ILoadResponse() {
            @Override
            public void setResponse(Object response) {
                if (response instanceof RecommendOfficeAccountEntityInfo) {
                    SubscribeDataInfo[] dataInfos = ((RecommendOfficeAccountEntityInfo) response).data;
                    // Example: page 3 returns no items, so publicPage goes back to 1 and page 1 is
                    // requested. An empty page 1 leaves the current list as it is and stops, so
                    // the wrap cannot loop.
                    if (dataInfos.length != 0) {
                        publicDataList.clear();
                        publicDataList.addAll(Arrays.asList(dataInfos));
                        publicGridAdapter.notifyDataSetChanged();
                    } else if (page != 1) {
                        // Past the last page: wrap around to the first one
                        publicPage = 1;
                        getRecommendOfficeAccount(publicPage);
                    }
                }
                // Ends the spin for every response, including one of an unexpected type that
                // leaves the grid unchanged.
                iconAnim.end();
            }

            @Override
            public void setErrorResp() {
                iconAnim.end();
            }
        });
        // -1 is sent when no user is logged in.
        long userId = -1;
        if (DeepVoiceConfig.userInfo != null) {
            userId = DeepVoiceConfig.userInfo.id;
        }
        // Requests six recommended accounts for the given page.
        recommendOfficeAccountPresenter.loadData(new GetRecommondOfficeAccountRequest(userId, page, 6), RecommendOfficeAccountEntityInfo.class, false, 1);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.public_reload:
                // No upper bound is kept here; the wrap back to page 1 happens only once the
                // server returns an empty page.
                publicPage = publicPage + 1;
                getRecommendOfficeAccount(publicPage);
                break;
            case R.id.add_playlist:
                StatHelper.onEvent(AddCollectionActivity.this, "id_addfavorate");
                loadingAnim.start();
                addCollection();
                break;
            case R.id.layout_loading_view_shadow:
                hideLoadingView();
                break;
            case R.id.img_choose_share:
                StatHelper.onEvent(AddCollectionActivity.this, "id_needto_share");
                // The image's selected state and isShare are flipped together, so the value sent
                // with the next add matches what is shown.
                if (mImgChooseShare.isSelected()) {
                    mImgChooseShare.setSelected(false);
                    isShare = false;
                } else {
                    mImgChooseShare.setSelected(true);
                    isShare = true;
                }
                break;
            case R.id.cancel_search:
                this.finish();
                break;
            case R.id.input_layout:
                SearchArticleActivity.startSearchActivity(AddCollectionActivity.this);
                break;
        }
    }

    /**
     * An empty title stops the add with a toast and sends nothing. Otherwise the title as
     * currently edited is sent, not necessarily the fetched one.
     */
    private void addCollection() {
        mWebSiteTitle = mEdtWebSiteTitle.getText().toString();
        if (TextUtils.isEmpty(mWebSiteTitle)) {
            ToastUtils.showToastOnce("标题不能为空");
        } else {
            LoadPresent present = new LoadPresent(new ILoadResponse() {
                @Override
                public void setResponse(Object response) {
                    hideLoadingView();
                    setAddBtnEnable();
                    if (response != null && response instanceof AddCollectionEntityInfo) {
                        // Codes 0 and 2 are both treated as success; any other code, or a response
                        // of another type, shows the failure toast and keeps the screen open.
                        if (((AddCollectionEntityInfo) response).code == 0 || ((AddCollectionEntityInfo) response).code == 2) {
                            ToastUtils.showToastOnce("添加成功");
                            // Sets the system clipboard text to empty, so the link just added is
                            // no longer on the clipboard.
                            ClipboardManager manager = (ClipboardManager) AppConfig.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                            manager.setText("");
                            EventBus.getDefault().post(new AddFavoriteEvent());
                            finish();
                        } else {
                            ToastUtils.showToastOnce("添加失败");
                        }
                    } else {
                        ToastUtils.showToastOnce("添加失败");
                    }
                }

                @Override
                public void setErrorResp() {
                    ToastUtils.showToastOnce("添加失败");
                    hideLoadingView();
                    setAddBtnEnable();
                }
            });

            // With no logged-in user, login is started and nothing is posted or shown; the user
            // has to tap add again afterwards.
            if (DeepVoiceConfig.userInfo == null) {
                LoginUtil.login(this);
            } else {
                AddCollectionPostRequest request = new AddCollectionPostRequest(DeepVoiceConfig.userInfo.id, mLink, mWebSiteTitle, isShare ? 1 : 0, "");
                showLoadingView();
                setAddBtnDisable();
                present.loadData(request, AddCollectionEntityInfo.class, false, 1);
            }
        }
    }

    private void setAddBtnDisable() {
    }

    private void setAddBtnEnable() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        initData();
        MobclickAgent.onPageStart("AddCollectionActivity"); //统计页面
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("AddCollectionActivity");
    }

    /**
     * Runs on every resume, so copying a new link and coming back refreshes the link and title.
     */
    private void initData() {
        List<String> urls = ClipboardHelper.getInstance().getClipboardUrls();
        // A null or empty URL list clears the link and title, hides the overlay and hides the add
        // button, since there is nothing to add.
        if (urls == null || urls.size() == 0) {
            mLink = "";
            mEdtWebSiteTitle.setText("");
            hideLoadingView();
            addPlaylist.setVisibility(View.GONE);
        } else {
            // The title is fetched again only when the link changed or the title is empty. An
            // unchanged link keeps any title the user edited. An empty first URL leads to the "no
            // link" toast. The add button, hidden while the clipboard was empty, shows again.
            addPlaylist.setVisibility(View.VISIBLE);
            if (TextUtils.isEmpty(urls.get(0)) || !TextUtils.equals(mLink, urls.get(0)) || TextUtils.isEmpty
                    (mEdtWebSiteTitle.getText())) {
                mLink = urls.get(0);
                mEdtWebSiteTitle.setText("");
                getWebSiteTitle();
            }
        }
    }

    private void showLoadingView() {
        mLoadignView.setVisibility(View.VISIBLE);
    }

    private void hideLoadingView() {
        mLoadignView.setVisibility(View.GONE);
    }

    /**
     * Callbacks from ShowOrHideLoadingView map straight onto the overlay's visibility.
     */
    @Override
    public void showLoadingAnim() {
        showLoadingView();
    }

    @Override
    public void hideLoadingAnim() {
        hideLoadingView();
    }

    /**
     * Launches this screen with a plain intent; it needs no extras because all its input comes
     * from the clipboard.
     */
    public static void startActivity(Context context) {
        Intent intent = new Intent(context, AddCollectionActivity.class);
        context.startActivity(intent);
    }

    /**
     * Passed to the grid adapter; position indexes publicDataList, so it relies on the adapter
     * showing that list in the same order.
     */
    private CustomClickListener customClickListener = new CustomClickListener() {
        @Override
        public void OnItemViewClick(int position, View v) {
            // Only taps on an item's image react: an analytics event carries the account name,
            // then the account's detail screen opens.
            if (v.getId() == R.id.column_img) {
                SubscribeDataInfo officeAccountInfo = publicDataList.get(position);
                HashMap<String,String> params = new HashMap<>();
                params.put("wxOfficeAccountNameSearch", officeAccountInfo.name);
                StatHelper.onEvent(AddCollectionActivity.this,"click_search_recommend",params);
                OfficeAccountDetailActivity.startActivity(AddCollectionActivity.this, officeAccountInfo.id);
                long userId = -1;
                if (DeepVoiceConfig.userInfo != null) {
                    userId = DeepVoiceConfig.userInfo.id;
                }
                // Reports the opened account along with the user id, which is -1 when no user is
                // logged in.
                UpdateAccountInfo.doUpdateAccount(officeAccountInfo, userId);
            }
        }
    };
}
