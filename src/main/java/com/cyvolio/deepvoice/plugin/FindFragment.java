/*
 * Runs the discover list, built from pages of books that HomeSelectedApiRequest fetches; each book
 * is added to dataList as a type-0 FindEntity row. Once a day a type-1 row of interest labels can
 * be fetched and appended ahead of a later page's books. This happens when paging to page two or
 * later, but only if nothing was played from the first page. Each non-empty page rebuilds
 * playDataList, which is the list that item clicks, the news background and the rotating news
 * lines all index into. The header comes from getHeadView and holds a two-line news ticker,
 * reposted every five seconds, and a horizontal row of recommended accounts.
 */
package com.cyvolio.deepvoice.plugin;

import android.content.ClipboardManager;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.cyvolio.deepvoice.R;
import com.cyvolio.deepvoice.adapter.FindAdapter;
import com.cyvolio.deepvoice.adapter.SimpleAdapter;
import com.cyvolio.deepvoice.bean.AddCollectionEntityInfo;
import com.cyvolio.deepvoice.bean.FindEntity;
import com.cyvolio.deepvoice.bean.FindResultForm;
import com.cyvolio.deepvoice.bean.LabelListInfo;
import com.cyvolio.deepvoice.bean.LabelModel;
import com.cyvolio.deepvoice.bean.RecommendOfficeAccountEntityInfo;
import com.cyvolio.deepvoice.bean.SelectedForm;
import com.cyvolio.deepvoice.bean.SubscribeDataInfo;
import com.cyvolio.deepvoice.config.AppConfig;
import com.cyvolio.deepvoice.config.DeepVoiceConfig;
import com.cyvolio.deepvoice.event.AddFavoriteEvent;
import com.cyvolio.deepvoice.event.LoginSuccessEvent;
import com.cyvolio.deepvoice.listener.LabelClickListener;
import com.cyvolio.deepvoice.mediaPlayer.PlayerImpl;
import com.cyvolio.deepvoice.net.Biz.UpdateAccountInfo;
import com.cyvolio.deepvoice.net.api.AddCollectionPostRequest;
import com.cyvolio.deepvoice.net.api.FindLabelListGetRequest;
import com.cyvolio.deepvoice.net.api.GetRecommondOfficeAccountRequest;
import com.cyvolio.deepvoice.net.api.HomeSelectedApiRequest;
import com.cyvolio.deepvoice.net.load.ILoadResponse;
import com.cyvolio.deepvoice.net.load.LoadPresent;
import com.cyvolio.deepvoice.ui.addfavorite.AddCollectionActivity;
import com.cyvolio.deepvoice.ui.subscribedaccount.OfficeAccountDetailActivity;
import com.cyvolio.deepvoice.utils.ScreenUtils;
import com.cyvolio.deepvoice.utils.TimeUtil;
import com.cyvolio.deepvoice.utils.ToastUtils;
import com.cyvolio.deepvoice.utils.XlImageLoader;
import com.cyvolio.deepvoice.utils.stat.StatHelper;
import com.cyvolio.deepvoice.views.CirclImageView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class FindFragment extends BaseListFragment<FindEntity> {

    /**
     * Fetched labels are trimmed to a multiple of this count, so only full rows are shown.
     */
    private static final int ONE_LINE_LABEL_COUNT = 4;// 一行最大 label数
    /**
     * doMoreRequest offers the label row only once curPage has reached this value, so it never
     * lands inside the first page of books.
     */
    private static final int PAGE_OF_LABEL = 2; // 第二页 插入label
    private ImageView mImgNewsBg, mImgTopLinePlay;
    private TextView newsTv1, newsTv2;
    private LoadPresent mRecommendOfficeAccountPresenter;
    /**
     * Books per page request; also the bound below which a click counts as playing from the first
     * page.
     */
    private static final int pageSize = 10;
    private HorizontalScrollView horizontalScrollView;
    private LinearLayout columnContainer;
    /**
     * Rows shown by FindAdapter, in display order: type 0 wraps a SelectedForm book and type 1
     * wraps a list of labels. Cleared when page one arrives.
     */
    private List<FindEntity> dataList = new ArrayList<FindEntity>();
    private View headerView;
    /**
     * Count of news items at the front of playDataList; item clicks offset their play index by it.
     */
    private int newsCount = 0;
    /**
     * Play queue handed to the player: the news first, then the books of dataList.
     */
    private List<SelectedForm> playDataList = new ArrayList<SelectedForm>();
    private List<SelectedForm> mNewsList = new ArrayList<SelectedForm>();
    /**
     * Set once an item among the first pageSize positions is played; while true, no label row is
     * offered.
     */
    private boolean played;
    private LabelClickListener labelClickListener;
    /**
     * The most recently added label row, kept so its close button can remove it from dataList by
     * reference.
     */
    private FindEntity labelEntity;
    private FindAdapter findAdapter;
    private SimpleAdapter.OnItemClickListener onItemClickListener = new SimpleAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(ViewGroup parent, View view, int position, long id) {
            StatHelper.onEvent(getActivity(), "id_click_bookinfindfragment");
            // position counts the label row, which plays nothing and which playDataList leaves out;
            // the news items head playDataList, so the feed's rows follow them.
            if (dataList.get(position).type != 0) {
                return;
            }
            // With 3 news and 10 books on page one, then a label row and 10 more books, position
            // 11 is the first book of page two. Its index in the sublist after the news is 10, so
            // the player starts at index 13, which is the eleventh book.
            PlayerImpl.getInstance().playListWithPosGotoPlayer(getActivity(), playDataList, newsCount + playDataList.subList(newsCount, playDataList.size()).indexOf(dataList.get(position).object));
            // Positions below pageSize are all first-page books, since a label row is only
            // appended from page two on.
            if (position < pageSize) {
                played = true;
            }
        }
    };

    public static FindFragment newInstance() {
        return new FindFragment();
    }

    @Override
    protected String setEmptyInfo() {
        return "你还没有发现的内容";
    }

    @Override
    public void doFirstHttpRequest(final long userId) {
        // If the presenter is not ready yet, the request is tried once more after 300 ms; if
        // present is still null then, page one is not requested.
        if (present == null) {
            AppConfig.postDelayOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (present != null) {
                        HomeSelectedApiRequest request = new HomeSelectedApiRequest(userId, curPage, pageSize);
                        present.loadData(request, FindResultForm.class, false, 1);
                    }
                }
            }, 300);
        } else {
            HomeSelectedApiRequest request = new HomeSelectedApiRequest(userId, curPage, pageSize);
            present.loadData(request, FindResultForm.class, false, 1);
        }
        // The recommended accounts are requested alongside the first page, without waiting for its
        // response.
        getRecommendOfficeAccount();
    }

    /**
     * Index of the next pair of news lines the ticker shows; initNewsItens resets it to 0.
     */
    int loop = 0;

    @Override
    public void doMoreRequest(final long userId, final long page) {

        // The label row is offered at most once per calendar day, measured from the time saved
        // when a row was last added.
        boolean isSameDay = TimeUtil.isSameDay(DeepVoiceConfig.getInterestLabelTime(), System.currentTimeMillis());

        // addInterestLabel sends the page request itself after the label response, so a label row
        // is appended to dataList before that page's books.
        if (curPage >= PAGE_OF_LABEL && !played && !isSameDay) {
            addInterestLabel(page);
        } else {
            HomeSelectedApiRequest request = new HomeSelectedApiRequest(userId, page, pageSize);
            present.loadData(request, FindResultForm.class, false, 1);
        }
        // When this request is for the first page, the recommended accounts are fetched again as
        // well.
        if (curPage == 1) {
            getRecommendOfficeAccount();
        }
    }

    @Override
    public void doAddToPlaylist(String url, String title) {
        LoadPresent present = new LoadPresent(new ILoadResponse() {
            @Override
            public void setResponse(Object response) {
                if (response != null && response instanceof AddCollectionEntityInfo) {
                    // Codes 0 and 2 are both treated as success; any other code or a failed
                    // request shows no message.
                    if (((AddCollectionEntityInfo) response).code == 0 || ((AddCollectionEntityInfo) response).code == 2) {
                        ToastUtils.showToastOnce("添加成功");
                        ClipboardManager clipboardManager = (ClipboardManager) AppConfig.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                        // After a successful add the clipboard text is replaced by an empty
                        // string, then AddFavoriteEvent is posted.
                        clipboardManager.setText("");
                        EventBus.getDefault().post(new AddFavoriteEvent());
                    }
                }
            }

            @Override
            public void setErrorResp() {

            }
        });
        AddCollectionPostRequest request = new AddCollectionPostRequest(userId, url, title, 1, "");
        present.loadData(request, AddCollectionEntityInfo.class, false, 1);
    }


    /**
     * Fetches interest labels and then requests the given page on the main presenter, whether or
     * not a label row was added.
     */
    private void addInterestLabel(final long page) {
        LoadPresent localPresent = new LoadPresent(new ILoadResponse() {
            @Override
            public void setResponse(Object response) {
                if (response instanceof LabelListInfo) {
                    LabelListInfo info = (LabelListInfo) response;
                    if (info.code.intValue() == 0 && info.data != null && info.data.size() > 0) {
                        // Keeps only whole rows of ONE_LINE_LABEL_COUNT labels; 10 labels give 2
                        // rows and 8 are kept, and fewer than 4 add no label row.
                        int rows = info.data.size() / ONE_LINE_LABEL_COUNT;
                        if (rows > 0) {
                            List<LabelModel> subData = info.data.subList(0, rows * ONE_LINE_LABEL_COUNT);

                            // Type 1 marks a label row; it goes at the end of the list loaded so
                            // far, ahead of the page still to come.
                            labelEntity = new FindEntity(1, subData);
                            dataList.add(labelEntity);
                            // Saving this time is what keeps doMoreRequest from offering labels
                            // again on the same day.
                            DeepVoiceConfig.setInterestLabelTime(System.currentTimeMillis());
                        }
                    }
                    HomeSelectedApiRequest request = new HomeSelectedApiRequest(userId, page, pageSize);
                    present.loadData(request, FindResultForm.class, false, 1);
                }


            }

            @Override
            public void setErrorResp() {
                // Without labels the page still loads.
                HomeSelectedApiRequest request = new HomeSelectedApiRequest(userId, page, pageSize);
                present.loadData(request, FindResultForm.class, false, 1);
            }
        });
        FindLabelListGetRequest request = new FindLabelListGetRequest(1, 20);

        localPresent.loadData(request, LabelListInfo.class, false, 1);

    }

    @Override
    public SimpleAdapter<FindEntity> getAdapter() {
        // Closing a label row removes only labelEntity, the latest row added, and then redraws the
        // list.
        labelClickListener = new LabelClickListener() {
            @Override
            public void OnLabelCloseClick() {
                dataList.remove(labelEntity);
                findAdapter.notifyDataSetChanged();
            }
        };
        // dataList goes to the adapter, and every edit to it in this class is followed by
        // notifyDataSetChanged.
        findAdapter = new FindAdapter(getActivity(), dataList, labelClickListener);
        findAdapter.setOnItemClickListener(onItemClickListener);
        return findAdapter;
    }

    @Override
    public View getHeadView() {
        // The views found here are kept in fields that initNewsItens and initColumnItems use, so
        // this must run before any page-one or account response is handled.
        headerView = LayoutInflater.from(getActivity()).inflate(R.layout.find_list_header, null);

        mImgNewsBg = (ImageView) headerView.findViewById(R.id.img_newsbg);
        mImgTopLinePlay = (ImageView) headerView.findViewById(R.id.topline_play_img);
        newsTv1 = (TextView) headerView.findViewById(R.id.topline_news1);
        newsTv2 = (TextView) headerView.findViewById(R.id.topline_news2);

        headerView.setVisibility(View.VISIBLE);

        columnContainer = (LinearLayout) headerView.findViewById(R.id.column_container);
        horizontalScrollView = (HorizontalScrollView) headerView.findViewById(R.id.column_horizontalScrollview);
        return headerView;
    }

    @Override
    public boolean needFirstLoad() {
        return false;
    }

    @Override
    public boolean isFavorateVisible() {
        return true;
    }

    @Override
    protected void doAddFavorate() {
        AddCollectionActivity.startActivity(getActivity());
    }

    /**
     * Builds one recommended-account cell. Tapping its image logs the account name, opens the
     * account's detail screen and passes the account and userId to doUpdateAccount.
     */
    private View createItem(final List<SubscribeDataInfo> datas, final int position, ViewGroup root) {
        View itemView = LayoutInflater.from(getActivity()).inflate(R.layout.find_column_collection_layout, root, false);
        CirclImageView columnImg = (CirclImageView) itemView.findViewById(R.id.column_img);
        final TextView columnDes = (TextView) itemView.findViewById(R.id.column_des);
        final SubscribeDataInfo item = datas.get(position);
        XlImageLoader.showImageWithUrl(item.cover_img_id, columnImg);
        columnDes.setText(item.name);
        columnImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap<String, String> value = new HashMap<>();
                value.put("wxOfficeAccountName", item.name);
                StatHelper.onEvent(getActivity(), " click_discover_recommend", value);
                OfficeAccountDetailActivity.startActivity(getActivity(), item.id);
                UpdateAccountInfo.doUpdateAccount(item, userId);
            }
        });
        return itemView;
    }

    private void initColumnItems(List<SubscribeDataInfo> datas) {
        // Clearing first means each account response replaces the row instead of adding to it.
        columnContainer.removeAllViews();
        for (int i = 0; i < datas.size(); i++) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
            // Neighbouring cells get 2 dp on each facing side, so they sit 4 dp apart, while the
            // row's outer edges get 0. A single account takes this branch: 0 dp on the left and 2
            // dp on the right.
            if (i == 0) {
                params.leftMargin = ScreenUtils.dip2px(0);
                params.rightMargin = ScreenUtils.dip2px(2);
            } else if (i == datas.size() - 1) {
                params.leftMargin = ScreenUtils.dip2px(2);
                params.rightMargin = ScreenUtils.dip2px(0);
            } else {
                params.leftMargin = ScreenUtils.dip2px(2);
                params.rightMargin = ScreenUtils.dip2px(2);
            }
            columnContainer.addView(createItem(datas, i, columnContainer), i, params);
        }
    }

    private void getRecommendOfficeAccount() {
        LoadPresent recommendOfficeAccountPresenter = new LoadPresent(new ILoadResponse() {
            @Override
            public void setResponse(Object response) {
                // The accounts fill the header row in the order received; a failed request leaves
                // the row as it was.
                if (response instanceof RecommendOfficeAccountEntityInfo) {
                    SubscribeDataInfo[] accounts = ((RecommendOfficeAccountEntityInfo) response).data;
                    initColumnItems(Arrays.asList(accounts));
                }
            }

            @Override
            public void setErrorResp() {

            }
        });
        GetRecommondOfficeAccountRequest request = new GetRecommondOfficeAccountRequest(userId, 1, 30);
        recommendOfficeAccountPresenter.loadData(request, RecommendOfficeAccountEntityInfo.class, false, 1);
    }

    @Override
    public void extendDataView(Object data) {
        if (data instanceof FindResultForm) {
            FindResultForm findResultForm = (FindResultForm) data;
            if (findResultForm.code == 0) {
                // A non-empty books_list is a new page; an empty or missing list shows the empty
                // view only if dataList is empty.
                if (findResultForm.data.books_list != null) {
                    if (findResultForm.data.books_list.size() > 0) {
                        setPullListviewLabel(false);
                        if (curPage == 1) {
                            // Clearing on page one also drops any label row, and the news box is
                            // rebuilt from this response.
                            dataList.clear();
                            // Page 1's news fill the news box and head playDataList.
                            mNewsList = findResultForm.data.news_list != null ? findResultForm.data.news_list : new ArrayList<SelectedForm>();
                            newsCount = mNewsList.size();
                            initNewsItens(mNewsList);
                        }
                        List<SelectedForm> selectedFormList = findResultForm.data.books_list;
                        for (int i = 0; i < selectedFormList.size(); i++) {
                            FindEntity findEntity = new FindEntity(0, selectedFormList.get(i));
                            dataList.add(findEntity);
                        }
                        // playDataList is rebuilt after each non-empty page: the news, then every
                        // type-0 entry of dataList in display order, leaving out label entries.
                        playDataList.clear();
                        playDataList.addAll(mNewsList);
                        for (int i = 0; i < dataList.size(); i++) {
                            if (dataList.get(i).type == 0) {
                                playDataList.add((SelectedForm) dataList.get(i).object);
                            }
                        }
                        findAdapter.notifyDataSetChanged();
                        // curPage only advances after a page with books, so after an empty page
                        // the next request asks for the same page again.
                        curPage += 1;
                    } else {
                        // An empty page keeps the rows already shown; the empty view appears only
                        // when nothing was loaded before.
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

    private void initNewsItens(final List<SelectedForm> data) {
        // Tapping the news background plays playDataList from its start, which is the first news
        // item when there is one.
        mImgNewsBg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StatHelper.onEvent(getActivity(), "id_click_newsbg");
                PlayerImpl.getInstance().playListWithGotoPlayer(getActivity(), playDataList);
            }
        });
        loop = 0;

        // Number of whole pairs of news; the ticker fills two lines, so with fewer than two items
        // nothing rotates.
        final int loopCount = data.size() / 2;
        if (loopCount < 1) {
            // With no news both lines stay as they were; with one item only the first line is
            // filled.
            if (data.size() == 1) {
                newsTv1.setText(data.get(0).title);
                newsTv1.setOnClickListener(new TvITtemListClickListener(0));
            }

        } else {
            // runnable is static, so the chain scheduled by an earlier call is removed before a
            // new one is posted.
            if (runnable != null) {
                AppConfig.removeTask(runnable);
            }

            runnable = new Runnable() {
                @Override
                public void run() {
                    List<SelectedForm> shownNews = new ArrayList<SelectedForm>(2);
                    // With 5 news, loopCount is 2: runs show items 0-1, then 2-3, then at loop 2
                    // the odd item 4 paired with item 0. loop is then set to -1, and the increment
                    // restarts it at 0.
                    if (loop < loopCount) {
                        shownNews = data.subList(loop * 2, loop * 2 + 2);
                    } else if (loop == loopCount) {
                        // data.size() minus twice the pair count can only be 0 or 1, so case 1 is
                        // the only remainder that reaches the switch.
                        if (data.size() > loopCount * 2) {
                            int lastDataInterval = data.size() - loopCount * 2;
                            switch (lastDataInterval) {
                                case 1:
                                    shownNews.add(data.get(loopCount * 2));
                                    shownNews.add(data.get(0));
                                    break;
                            }
                            loop = -1;
                        } else {
                            // With an even count such as 4, loop 2 shows items 0-1 again and the
                            // increment leaves loop at 1, so the next run shows 2-3.
                            loop = 0;
                            shownNews = data.subList(loop * 2, loop * 2 + 2);
                        }
                    }
                    loop++;
                    newsTv1.setText(shownNews.get(0).title.trim());
                    newsTv2.setText(shownNews.get(1).title.trim());

                    // These indices are positions in the news list, and they match playDataList
                    // because the news items come first there.
                    newsTv1.setOnClickListener(new TvITtemListClickListener(getPosByItem(data, shownNews.get(0))));
                    newsTv2.setOnClickListener(new TvITtemListClickListener(getPosByItem(data, shownNews.get(1))));
                    // Reposting itself advances the ticker every 5 seconds until the task is
                    // removed.
                    AppConfig.postDelayOnUiThread(runnable, 5000);
                }
            };
            AppConfig.postOnUiThread(runnable);
        }

    }

    /**
     * Returns the index of the first equal item, or -1 when none is found.
     */
    private int getPosByItem(List<SelectedForm> list, SelectedForm entity) {
        return list.indexOf(entity);
    }


    /**
     * Plays one SelectedForm on its own instead of starting a list.
     */
    class TvItemClickListener implements View.OnClickListener {
        private SelectedForm selectedForm;

        public TvItemClickListener(SelectedForm selectedForm, int pos) {
            this.selectedForm = selectedForm;
        }

        @Override
        public void onClick(View view) {
            PlayerImpl.getInstance().playWithGotoPlayer(getActivity(), selectedForm);
        }
    }

    /**
     * Starts playDataList at a fixed index; the ticker sets it to the news item's position.
     */
    class TvITtemListClickListener implements View.OnClickListener {
        private int index;

        public TvITtemListClickListener(int i) {
            this.index = i;
        }

        @Override
        public void onClick(View view) {
            StatHelper.onEvent(getActivity(), "id_click_news");
            PlayerImpl.getInstance().playListWithPosGotoPlayer(getActivity(), playDataList, index);
        }
    }

    /**
     * Shared by all instances of the fragment, so a later initNewsItens call can remove a chain
     * that an earlier one scheduled.
     */
    static Runnable runnable;

    @Override
    public void onEventMainThread(LoginSuccessEvent loginSuccessEvent) {
        super.onEventMainThread(loginSuccessEvent);
        AppConfig.postDelayOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The flag is read when the delayed task runs, 200 ms after the event, not when
                // the event arrives.
                if (DeepVoiceConfig.loginFromLabel)
                    findAdapter.submitAndRemoveLabels();
            }
        }, 200);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The page name matches the one given to onPageEnd in onPause, so the start and end events
        // pair up.
        MobclickAgent.onPageStart("FindFragment"); //统计页面
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("FindFragment");
    }
}
