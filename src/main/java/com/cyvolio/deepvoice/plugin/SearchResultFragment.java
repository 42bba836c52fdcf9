/*
 * Shows paged search results, either accounts or articles, in a list driven by the base list
 * fragment. A search first fetches a URL template for its type, fills in the encoded keywords and
 * page, and runs that request. HTML that arrives in a PostHtmlEvent is posted for parsing by
 * search type. extendDataView then appends the parsed SearchPublicResultInfo or
 * SearchArticleResultInfo results to dataList, which the adapter shares. curPage and hasNextPage
 * carry paging state between calls. Row clicks open account details, follow or unfollow accounts,
 * or add an article to the collection and play it.
 */
package com.cyvolio.deepvoice.plugin;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.umeng.analytics.MobclickAgent;
import com.cyvolio.deepvoice.R;
import com.cyvolio.deepvoice.adapter.SearchResultAdapter;
import com.cyvolio.deepvoice.adapter.SimpleAdapter;
import com.cyvolio.deepvoice.bean.AddCollectionEntityInfo;
import com.cyvolio.deepvoice.bean.CommonCodeEntityInfo;
import com.cyvolio.deepvoice.bean.CommonDateResultInfo;
import com.cyvolio.deepvoice.bean.ResultSelectedForm;
import com.cyvolio.deepvoice.bean.SearchArticleResultInfo;
import com.cyvolio.deepvoice.bean.SearchPublicResultInfo;
import com.cyvolio.deepvoice.bean.SearchResultInfoEntity;
import com.cyvolio.deepvoice.bean.SelectedForm;
import com.cyvolio.deepvoice.bean.SubscribeDataInfo;
import com.cyvolio.deepvoice.bean.WeixinArticle;
import com.cyvolio.deepvoice.config.DeepVoiceConfig;
import com.cyvolio.deepvoice.event.PostHtmlEvent;
import com.cyvolio.deepvoice.listener.CustomClickListener;
import com.cyvolio.deepvoice.mediaPlayer.PlayerImpl;
import com.cyvolio.deepvoice.net.api.AddCollectionPostRequest;
import com.cyvolio.deepvoice.net.api.GetArticleByIdRequest;
import com.cyvolio.deepvoice.net.api.GetWxDetailApiRequest;
import com.cyvolio.deepvoice.net.api.OfficeAccountUnFollowPutRequest;
import com.cyvolio.deepvoice.net.api.ParseWxArticlePostRequest;
import com.cyvolio.deepvoice.net.api.ParseWxPublicPostRequest;
import com.cyvolio.deepvoice.net.api.SearchWxApiRequest;
import com.cyvolio.deepvoice.net.api.WxSearchUrlGetRequest;
import com.cyvolio.deepvoice.net.load.ILoadResponse;
import com.cyvolio.deepvoice.net.load.LoadPresent;
import com.cyvolio.deepvoice.utils.LoginUtil;
import com.cyvolio.deepvoice.utils.ToastUtils;
import com.cyvolio.deepvoice.utils.stat.StatHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class SearchResultFragment extends BaseListFragment<SearchResultInfoEntity> implements
        View.OnClickListener, GetWxDetailApiRequest.ShowOrHideLoadingView {

    /**
     * Rebuilt on each getAdapter call, but every instance wraps the same dataList, so any change
     * to the list must be followed by notifyDataSetChanged.
     */
    private SearchResultAdapter adapter;
    /**
     * Rows shown by the adapter. Each entry's object is a SubscribeDataInfo for account rows or a
     * WeixinArticle for article rows, and the click handlers look rows up by list position.
     */
    private List<SearchResultInfoEntity> dataList = new ArrayList<SearchResultInfoEntity>();
    /**
     * Icon of the last concern button clicked. The unfollow callback updates whatever view this
     * holds when its response arrives, so the icon that changes belongs to the latest concern
     * click.
     */
    private ImageView tempConcernView;

    private static final int pageSize = 10;

    /**
     * Cleared when a page reports has_next_page == 0 and reset by doFirstHttpRequest. While it is
     * false, extendDataView drops non-empty pages.
     */
    private boolean hasNextPage = true;

    private String keywords;
    /**
     * Search type: 1 selects account results and 2 selects article results, matching
     * onEventMainThread. The arguments default to 2.
     */
    private int type;

    /**
     * Keywords and type are stored in the fragment arguments and read back in onViewCreated.
     */
    public static SearchResultFragment newInstance(String keywords, int type) {
        Bundle bundle = new Bundle();
        bundle.putString("keywords", keywords);
        bundle.putInt("type", type);
        SearchResultFragment searchResultFragment = new SearchResultFragment();
        searchResultFragment.setArguments(bundle);
        return searchResultFragment;
    }

    public void setKeywordsAndType(String keywords, int type) {
        this.keywords = keywords;
        this.type = type;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Arguments are read only when no keywords have been set yet, so an earlier
        // setKeywordsAndType call takes precedence over them.
        if (TextUtils.isEmpty(keywords)) {
            keywords = getArguments().getString("keywords");
            type = getArguments().getInt("type", 2);
        }
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Runs a two-step search: WxSearchUrlGetRequest fetches a URL template for the type, then the
     * response handler fills it in and runs SearchWxApiRequest. The template's first format
     * specifier must accept a string. For keywords "a b" and page 2, the keywords are encoded to
     * "a+b" and the appended %d becomes 2.
     */
    public void doSearchRequest(final String keyWords, final int type, final long page, final int page_size) {
        LoadPresent presenter = new LoadPresent(new ILoadResponse() {
            @Override
            public void setResponse(Object object) {
                if (object instanceof CommonDateResultInfo) {
                    // the returned url template takes the encoded keywords and the page number
                    String tempUrl = ((CommonDateResultInfo)object).data + "&page=%d";
                    try {
                        String searchContent = URLEncoder.encode(keyWords, "utf-8");
                        String url = String.format(tempUrl, searchContent, page);
                        SearchWxApiRequest apiRequest = new SearchWxApiRequest(url, type);
                        apiRequest.execute();
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void setErrorResp() {
                // A failed template fetch shows the base error view, and no retry is made here.
                SearchResultFragment.this.showErrorView(null, 0);
            }
        });
        WxSearchUrlGetRequest request = new WxSearchUrlGetRequest(type);
        presenter.loadData(request, CommonDateResultInfo.class, false, 1);

    }


    /**
     * Message for the empty view, shown when a search yields no rows.
     */
    @Override
    protected String setEmptyInfo() {
        return "未找到相关搜索结果";
    }

    @Override
    protected boolean changeEmptyView() {
        return true;
    }

    @Override
    public void doFirstHttpRequest(long userId) {
        // Starts a fresh search from page 1. It drops old rows and resets paging before the
        // request so that the first page's results are not appended to an earlier search.
        dataList.clear();
        // A search made before the view is created finds no adapter yet.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        hasNextPage = true;
        curPage = 1;
        doSearchRequest(keywords, type, curPage, pageSize);
    }

    @Override
    public void doMoreRequest(long userId, long page) {
        doSearchRequest(keywords, type, page, pageSize);
    }

    @Override
    public SimpleAdapter<SearchResultInfoEntity> getAdapter() {
        adapter = new SearchResultAdapter(getActivity(), dataList, customClickListener);
        adapter.setOnItemClickListener(onItemClickListener);
        return adapter;
    }

    private CustomClickListener customClickListener = new CustomClickListener() {

        @Override
        public void OnItemViewClick(int position, View view) {
            if (view.getId() == R.id.public_content) {
                StatHelper.onEvent(getActivity(), "click_searchresult_officeaccount");
                SubscribeDataInfo publicDataInfo = (SubscribeDataInfo) dataList.get(position).object;
                GetWxDetailApiRequest getWxDetailApiRequest =
                        new GetWxDetailApiRequest(getActivity(), SearchResultFragment.this.userId, publicDataInfo.href, publicDataInfo, 1, null, SearchResultFragment.this);
                getWxDetailApiRequest.execute();
            } else if (view.getId() == R.id.public_concern) {
                if (DeepVoiceConfig.userInfo == null) {
                    // Without a logged-in user the click only starts login, and nothing is
                    // followed.
                    LoginUtil.login(getActivity());
                } else {
                    // Stored for the unfollow callback, which runs later and needs the icon to
                    // refresh it.
                    tempConcernView = (ImageView) view;
                    final SubscribeDataInfo publicDataInfo = (SubscribeDataInfo) dataList.get(position).object;
                    if (publicDataInfo.followed == 0) {
                        StatHelper.onEvent(getActivity(), "click_searchresult_officeaccount");
                        GetWxDetailApiRequest getWxDetailApiRequest =
                                new GetWxDetailApiRequest(getActivity(), SearchResultFragment.this.userId, publicDataInfo.href, publicDataInfo, 2, tempConcernView, SearchResultFragment.this);
                        getWxDetailApiRequest.execute();
                    } else {
                        unfollow(publicDataInfo, SearchResultFragment.this.userId, publicDataInfo.id);
                    }


                }
            }
        }
    };

    private SimpleAdapter.OnItemClickListener onItemClickListener = new SimpleAdapter.OnItemClickListener() {

        @Override
        public void onItemClick(ViewGroup parent, View view, int position, long id) {
            if (adapter.getItemViewType(position) == SearchResultAdapter.TYPE_DIGEST) {
                SearchResultInfoEntity searchResultInfoEntity = dataList.get(position);
                if (searchResultInfoEntity.object instanceof WeixinArticle) {
                    addArticleUrlAndPlay((WeixinArticle)searchResultInfoEntity.object);
                }
            }
        }

    };

    /**
     * Unfollowing counts as successful only on code 0, which flips wxEntry and the remembered icon
     * and shows a toast. Other codes and request failures leave both unchanged.
     */
    private void unfollow(final SubscribeDataInfo wxEntry, long userId, long officialAccountId) {
        LoadPresent localPresenter = new LoadPresent(new ILoadResponse() {
            @Override
            public void setResponse(Object object) {
                if (object instanceof CommonCodeEntityInfo) {
                    if (((CommonCodeEntityInfo) object).code == 0) {
                        changeFollowStatus(wxEntry, tempConcernView);
                        ToastUtils.showToastOnce("取消订阅成功");
                    }
                }

            }

            @Override
            public void setErrorResp() {

            }
        });
        OfficeAccountUnFollowPutRequest request = new OfficeAccountUnFollowPutRequest(userId, officialAccountId);
        localPresenter.loadData(request, CommonCodeEntityInfo.class, false, 1);
    }

    /**
     * Adds the article to the user's collection, then loads it by the returned id and hands it to
     * the player. The loading animation shown first is hidden on every path: an unexpected
     * response, an unexpected code, a failure of either request, or after the player call.
     */
    private void addArticleUrlAndPlay(final WeixinArticle article) {
        LoadPresent present = new LoadPresent(new ILoadResponse() {
            @Override
            public void setResponse(Object object) {
                if (object != null && object instanceof AddCollectionEntityInfo) {
                    int code = ((AddCollectionEntityInfo)object).code;
                    if (code == 0 || code == 2) {// 2: already added, the id is returned too
                        // For both code 0 and code 2, data holds the article id that the follow-up
                        // request needs.
                        String articleId = ((AddCollectionEntityInfo)object).data;
                        GetArticleByIdRequest request = new GetArticleByIdRequest(articleId);
                        LoadPresent loadPresent = new LoadPresent(new ILoadResponse() {
                            @Override
                            public void setResponse(Object object) {
                                if (object != null && object instanceof ResultSelectedForm) {
                                    SelectedForm selectedForm = ((ResultSelectedForm) object).data;
                                    PlayerImpl.getInstance().playWithGotoPlayer(getActivity(), selectedForm);
                                }
                                hideLoadingAnim();
                            }

                            @Override
                            public void setErrorResp() {
                                hideLoadingAnim();
                            }
                        });
                        loadPresent.loadData(request,ResultSelectedForm.class,false,1);
                    } else {
                        hideLoadingAnim();
                    }

                } else {
                    hideLoadingAnim();
                }
            }

            @Override
            public void setErrorResp() {
                hideLoadingAnim();
            }
        });

        // Shown before the request starts, so each callback path's hideLoadingAnim always has
        // something to hide.
        showLoadingAnim();
        AddCollectionPostRequest addCollectionPostRequest = new AddCollectionPostRequest(userId, article.href, article.title, 1, "");
        present.loadData(addCollectionPostRequest, AddCollectionEntityInfo.class, false, 1);
    }

    @Override
    public View getHeadView() {
        return null;
    }

    @Override
    public boolean needFirstLoad() {
        return false;
    }

    @Override
    public boolean isFavorateVisible() {
        return false;
    }

    @Override
    protected void doAddFavorate() {

    }

    @Override
    public void extendDataView(Object object) {
        if (object instanceof SearchPublicResultInfo) {
            SearchPublicResultInfo searchPublicResultInfo = (SearchPublicResultInfo) object;
            if (searchPublicResultInfo.code == 0) {
                if (searchPublicResultInfo.data != null) {
                    int size;
                    boolean typeFirstContent, typeEndContent;
                    if (searchPublicResultInfo.data.weixin_subscription_forms.size() > 0) {
                        // Paging has already ended, so this page is not appended and only the end
                        // label is set.
                        if (!hasNextPage) {
                            setPullListviewLabel(true);
                        } else {
                            size = searchPublicResultInfo.data.weixin_subscription_forms.size();
                            for (int i = 0; i < size; i++) {
                                SubscribeDataInfo account = searchPublicResultInfo.data.weixin_subscription_forms.get(i);
                                // For a page of 3 accounts the (first, last) flags are (true,
                                // false), (false, false) and (false, true). A one-item page is
                                // both first and last.
                                typeFirstContent = (i == 0);
                                typeEndContent = (i == size - 1);
                                dataList.add(new SearchResultInfoEntity(account, SearchResultAdapter.TYPE_PUBLIC, typeFirstContent, typeEndContent));
                            }
                            adapter.notifyDataSetChanged();
                            // Advances only after rows are added, for example from 1 to 2, so an
                            // empty or dropped page leaves it unchanged.
                            curPage++;

                            if (searchPublicResultInfo.data.has_next_page == 0) {
                                setPullListviewLabel(true);
                                hasNextPage = false;
                            }
                        }

                    } else {

                        // An empty first page means no results, so stale rows from a previous
                        // search are dropped before the empty check.
                        if (curPage == 1) {
                            dataList.clear();
                            adapter.notifyDataSetChanged();
                        }
                        if (dataList.size() == 0) {
                            showEmptyView();
                        } else {
                            setPullListviewLabel(true);
                        }

                    }
                } else {
                    // With no data object, the empty view is shown only if nothing has been loaded
                    // before.
                    if (dataList.size() == 0) {
                        showEmptyView();
                    }
                }
            }
        } else if (object instanceof SearchArticleResultInfo) {
            SearchArticleResultInfo searchArticleResultInfo = (SearchArticleResultInfo) object;
            if (searchArticleResultInfo.code == 0) {
                if (searchArticleResultInfo.data != null) {
                    int size;
                    boolean typeFirstContent, typeEndContent;
                    if (searchArticleResultInfo.data.weixin_article_forms.size() > 0) {
                        if (!hasNextPage) {
                            setPullListviewLabel(true);
                        } else {
                            size = searchArticleResultInfo.data.weixin_article_forms.size();
                            for (int i = 0; i < size; i++) {
                                WeixinArticle article = searchArticleResultInfo.data.weixin_article_forms.get(i);
                                typeFirstContent = (i == 0);
                                typeEndContent = (i == size - 1);
                                dataList.add(new SearchResultInfoEntity(article, SearchResultAdapter.TYPE_DIGEST, typeFirstContent, typeEndContent));
                            }
                            adapter.notifyDataSetChanged();
                            curPage++;

                            if (searchArticleResultInfo.data.has_next_page == 0) {
                                setPullListviewLabel(true);
                                hasNextPage = false;
                            }
                        }

                    } else {

                        if (curPage == 1) {
                            dataList.clear();
                            adapter.notifyDataSetChanged();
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

    @Override
    public void onResume() {
        super.onResume();
        // Each resume reruns the search from page 1, so returning to this screen reloads all
        // results.
        dataList.clear();
        adapter.notifyDataSetChanged();
        doFirstHttpRequest(userId);
        MobclickAgent.onPageStart("SearchResultFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("SearchResultFragment");
    }

    private void changeFollowStatus(SubscribeDataInfo wxEntry, ImageView view) {
        // A followed value of 1 becomes 0, and any other value becomes 1. The icon is then set to
        // match the new value.
        if (wxEntry.followed == 1) {
            wxEntry.followed = 0;
        } else {
            wxEntry.followed = 1;
        }
        if (wxEntry.followed == 1) {
            view.setImageResource(R.drawable.account_select);
        } else {
            view.setImageResource(R.drawable.account_add);
        }
    }


    /**
     * Posts HTML for parsing by search type. Type 1 parses accounts with the user id into
     * SearchPublicResultInfo, type 2 parses articles into SearchArticleResultInfo, and other types
     * do nothing. Empty content is ignored, and the HTML is URL-encoded as UTF-8 before it is
     * sent.
     */
    public void onEventMainThread(PostHtmlEvent event) {
        if (!TextUtils.isEmpty(event.getContent())) {
            try {
                String htmlContent = URLEncoder.encode(event.getContent(), "utf-8");
                if (event.getSearchType() == 1) {
                    ParseWxPublicPostRequest request = new ParseWxPublicPostRequest(userId, htmlContent);
                    present.loadData(request, SearchPublicResultInfo.class, false, 1);

                }
                if (event.getSearchType() == 2) {
                    ParseWxArticlePostRequest request = new ParseWxArticlePostRequest(htmlContent);
                    present.loadData(request, SearchArticleResultInfo.class, false, 1);
                }

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

        }
    }
}
