/*
 * Shows the user's saved listening list as a paged list, with a header that holds the item count
 * and a play-all button. Rows can be deleted by long press and played by tapping.
 * QueryFavorateApiRequest pages of 10 go through present, and extendDataView merges each
 * ConcernResultForm into dataList. That list is shared by TingDanAdapter, the play-all handler and
 * the delete callback. An AddFavoriteEvent reloads from the first page while a user is logged in,
 * and a PLAYING player state redraws the rows. getAdapter and getHeadView must run before
 * onResume, extendDataView or the event handlers, because these use favorateAdapter, headerView
 * and headerTitle.
 */
package com.cyvolio.deepvoice.ui.tingdan;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.cyvolio.deepvoice.R;
import com.cyvolio.deepvoice.adapter.SimpleAdapter;
import com.cyvolio.deepvoice.bean.ConcernResultForm;
import com.cyvolio.deepvoice.bean.FavorateDeleteInfo;
import com.cyvolio.deepvoice.bean.SelectedForm;
import com.cyvolio.deepvoice.config.AppConfig;
import com.cyvolio.deepvoice.config.DeepVoiceConfig;
import com.cyvolio.deepvoice.event.AddFavoriteEvent;
import com.cyvolio.deepvoice.event.DeepVoicePlayerStateEvent;
import com.cyvolio.deepvoice.listener.CustomLongClickListener;
import com.cyvolio.deepvoice.mediaPlayer.DeepVoiceRefactorMediaPlayer;
import com.cyvolio.deepvoice.mediaPlayer.PlayerImpl;
import com.cyvolio.deepvoice.net.api.FavorateDeleteRequest;
import com.cyvolio.deepvoice.net.api.QueryFavorateApiRequest;
import com.cyvolio.deepvoice.net.load.ILoadResponse;
import com.cyvolio.deepvoice.net.load.LoadPresent;
import com.cyvolio.deepvoice.plugin.BaseListFragment;
import com.cyvolio.deepvoice.ui.addfavorite.AddCollectionActivity;
import com.cyvolio.deepvoice.utils.ToastUtils;
import com.cyvolio.deepvoice.utils.stat.StatHelper;
import com.cyvolio.deepvoice.views.ListDialogView;

import java.util.ArrayList;
import java.util.List;

public class MyFavorateFragment extends BaseListFragment<SelectedForm> {

    /**
     * Created in getAdapter; onResume, extendDataView, the player event handler and the delete
     * callback all call it without a null check.
     */
    private TingDanAdapter favorateAdapter;

    /**
     * Inflated in getHeadView and kept hidden until extendDataView has rows to count.
     */
    private View headerView;
    private TextView headerTitle;

    private ImageView headerPlay;
    private final static int pageSize = 10;

    /**
     * Backing list shared with the adapter, the play-all button and the delete callback; rows
     * change only through this instance.
     */
    private List<SelectedForm> dataList = new ArrayList<>();

    public static MyFavorateFragment newInstance() {
        return new MyFavorateFragment();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws the rows on each return to the screen, and starts the page timing that onPause
        // ends with the same page name.
        favorateAdapter.notifyDataSetChanged();
        MobclickAgent.onPageStart("MyFavorateFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("MyFavorateFragment");
    }

    @Override
    protected String setEmptyInfo() {
        // Besides returning the main empty-state text, this sets the subtitle and icon of the base
        // class's empty view as a side effect.
        getEmptyInfoSub().setVisibility(View.VISIBLE);
        getEmptyInfoSub().setText("至听单，随时随地收听你喜欢的内容");
        getEmptyIcon().setImageResource(R.drawable.ic_tingdan_empty);
        return "添加微信公众号，今日头条等应用的文章";
    }

    @Override
    public void doFirstHttpRequest(final long userId) {
        // Same deferred retry as the first load: one retry after 300 ms, and no request if present
        // is still null.
        if (present == null) {
            //present 尚未初始化，延迟后再请求
            AppConfig.postDelayOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (present != null) {
                        QueryFavorateApiRequest request = new QueryFavorateApiRequest(userId, curPage,
                                pageSize);
                        present.loadData(request, ConcernResultForm.class, false, 1);
                    }
                }
            }, 300);

        } else {
            QueryFavorateApiRequest request = new QueryFavorateApiRequest(userId, curPage,
                    pageSize);
            present.loadData(request, ConcernResultForm.class, false, 1);
        }
    }

    @Override
    public void doMoreRequest(long userId, long page) {
        // Sent unchanged, with the same response class, so extendDataView handles first and later
        // pages alike.
        QueryFavorateApiRequest request = new QueryFavorateApiRequest(userId, page,
                pageSize);
        present.loadData(request, ConcernResultForm.class, false, 1);
    }

    @Override
    public SimpleAdapter<SelectedForm> getAdapter() {
        favorateAdapter = new TingDanAdapter(getActivity(), dataList, longClickListener);
        favorateAdapter.setOnItemClickListener(new SimpleAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(ViewGroup parent, View view, int position, long id) {
                // The player gets a new list holding the same items, so later removals from
                // dataList or reloads of it do not change the list the player was given.
                List<SelectedForm> playerDatas = new ArrayList<>();
                for (SelectedForm tingdanDetailInfo : dataList) {
                    playerDatas.add(tingdanDetailInfo);
                }
                PlayerImpl.getInstance().playListWithPosGotoPlayer(getActivity(), playerDatas, position);
            }
        });
        return favorateAdapter;
    }

    @Override
    public View getHeadView() {
        headerView = LayoutInflater.from(getActivity()).inflate(R.layout.favorate_list_header, null);
        headerTitle = (TextView) headerView.findViewById(R.id.header_title);
        // The title stays invisible until extendDataView can fill in the count.
        headerTitle.setVisibility(View.INVISIBLE);
        headerPlay = (ImageView) headerView.findViewById(R.id.header_play);
        headerPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //播放全部的时候，收听单页面做统计
                StatHelper.onEvent(MyFavorateFragment.this.getActivity(), "id_click_playall_intingdan");
                //播放功能
                // Play-all passes dataList itself, not a copy.
                PlayerImpl.getInstance().playList(dataList);
            }
        });
        // The whole header stays hidden until a page arrives with rows to show.
        headerView.setVisibility(View.GONE);
        return headerView;
    }

    @Override
    public void updateBubble() {
    }

    @Override
    public boolean needFirstLoad() {
        return true;
    }

    @Override
    public boolean isFavorateVisible() {
        return false;
    }

    @Override
    protected void doAddFavorate() {
        // Opens the add screen first, then hides the base class's favorite guide view 200 ms later
        // on the UI thread.
        AddCollectionActivity.startActivity(getActivity());

        //延迟隐藏收藏引导
        AppConfig.postDelayOnUiThread(new Runnable() {
            @Override
            public void run() {
                favorateGuidview.setVisibility(View.GONE);
            }
        }, 200);
    }

    @Override
    public boolean showLoginInEmptyView() {
        return false;
    }

    @Override
    public void extendDataView(Object data) {
        // With code 0 there are three cases: null data shows the empty view only if nothing is
        // loaded; a non-empty page appends and advances curPage; an empty list clears page-1 rows.
        // Any other code leaves the list and page unchanged.
        if (data instanceof ConcernResultForm) {
            ConcernResultForm concernResultForm = (ConcernResultForm) data;
            if (concernResultForm.code == 0) {
                if (concernResultForm.data == null) {
                    if (dataList.size() == 0) {
                        showEmptyView();
                    }
                } else if (concernResultForm.data.size() > 0) {
                    setPullListviewLabel(false);
                    // Page 1 replaces the old rows; for example, 10 rows at curPage 1 give a
                    // header count of 10 and curPage 2.
                    if (curPage == 1) {
                        dataList.clear();
                    }
                    dataList.addAll(concernResultForm.data);
                    favorateAdapter.notifyDataSetChanged();
                    curPage++;
                    headerView.setVisibility(View.VISIBLE);
                    // The count is the number of rows loaded so far, not a server total.
                    headerTitle.setText("我的听单 (" + dataList.size() + ")");
                    headerTitle.setVisibility(View.VISIBLE);
                } else {
                    // An empty first page also clears stale rows, so a reload after the last item
                    // was removed ends in the empty view.
                    if (curPage == 1) {
                        dataList.clear();
                    }
                    if (dataList.size() == 0) {
                        showEmptyView();
                    } else {
                        setPullListviewLabel(true);
                        headerView.setVisibility(View.VISIBLE);
                        headerTitle.setText("我的听单 (" + dataList.size() + ")");
                        headerTitle.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }


    public void onEventMainThread(AddFavoriteEvent event) {
        if (DeepVoiceConfig.userInfo != null) {//仅在登录时刷新
            // resetPage runs before the reload so that it is treated as a first-page load, which
            // replaces the list; userId comes from the base class.
            resetPage();
            doFirstHttpRequest(userId);
        }
    }

    public void onEventMainThread(DeepVoicePlayerStateEvent event) {
        // Only the PLAYING state redraws the rows; other states are ignored.
        if (event.playerState == DeepVoiceRefactorMediaPlayer.PlayerState.PLAYING) {
            favorateAdapter.notifyDataSetChanged();
        }
    }


    private CustomLongClickListener longClickListener = new CustomLongClickListener() {
        @Override
        public void OnItemLongClick(final int pos, View v) {
            // The menu has a single entry, so which == 0 is the delete choice.
            final ArrayList<String> menuStr = new ArrayList<>();
            menuStr.add("删除");
            ListDialogView.showListChoice(menuStr, -1, "", new ListDialogView.OnDialogListClickListener() {
                @Override
                public void onListClick(int which) {
                    if (which == 0) {
                        //删除操作
                        FavorateDeleteRequest deleteRequest = new FavorateDeleteRequest(userId, dataList.get(pos).id);
                        // A separate LoadPresent with its own callback handles only
                        // FavorateDeleteInfo; its error callback is empty, so a failed delete
                        // leaves the list unchanged.
                        LoadPresent deletePresent = new LoadPresent<>(new ILoadResponse() {
                            @Override
                            public void setResponse(Object response) {
                                if (response instanceof FavorateDeleteInfo) {
                                    FavorateDeleteInfo deleteInfo = (FavorateDeleteInfo) response;
                                    if (deleteInfo.code == 0) {//成功
                                        ToastUtils.showToastOnce("删除成功");
                                        // After the server confirms, the row at the captured
                                        // position is removed, the header count is updated, and
                                        // the empty view is shown if that was the last row.
                                        dataList.remove(pos);
                                        favorateAdapter.notifyDataSetChanged();
                                        headerTitle.setText("我的听单 (" + dataList.size() + ")");
                                        if (dataList.size() == 0) {
                                            showEmptyView();
                                        }
                                    }
                                }
                            }

                            @Override
                            public void setErrorResp() {

                            }
                        });
                        deletePresent.loadData(deleteRequest, FavorateDeleteInfo.class, false, 1);

                    }
                }
            }, getFragmentManager());
        }
    };


}
