/*
 * Shows the user's followed items as a paged list built on BaseListFragment, which supplies
 * curPage, the presenter and the empty and label views. The first and later requests both send the
 * user id, a page number and a page size of 8, and each response comes back through
 * extendDataView. That method appends each non-empty page to dataList, the same list the adapter
 * reads, and advances curPage. A response for page 1 clears the list first, so a refresh replaces
 * the rows rather than adding to them. Tapping a row plays the whole loaded list, starting at that
 * row.
 */
package com.cyvolio.deepvoice.plugin;

import android.view.View;
import android.view.ViewGroup;

import com.cyvolio.deepvoice.adapter.ConcernAdapter;
import com.cyvolio.deepvoice.adapter.SimpleAdapter;
import com.cyvolio.deepvoice.bean.ConcernResultForm;
import com.cyvolio.deepvoice.bean.SelectedForm;
import com.cyvolio.deepvoice.mediaPlayer.PlayerImpl;
import com.cyvolio.deepvoice.net.api.QueryConcernApiRequest;
import com.cyvolio.deepvoice.ui.addfavorite.AddCollectionActivity;
import com.cyvolio.deepvoice.utils.stat.StatHelper;
import com.cyvolio.deepvoice.views.XCRoundImageView;

import java.util.ArrayList;
import java.util.List;

public class ConcernFragment extends BaseListFragment<SelectedForm> {
    private ConcernAdapter concernAdapter;
    private XCRoundImageView publishArticle;
    private List<SelectedForm> dataList = new ArrayList<SelectedForm>();
    /**
     * Sent with every request, so each non-empty response holds up to 8 items.
     */
    private static final int pageSize = 8;

    public static ConcernFragment newInstance() {
        return new ConcernFragment();
    }

    @Override
    protected String setEmptyInfo() {
        return "你还没有关注的内容";
    }

    @Override
    public void doFirstHttpRequest(long uid) {
        // The first request reads the inherited curPage, while doMoreRequest is given its page;
        // both pass the same class and flags, so every response is handled by extendDataView.
        QueryConcernApiRequest request = new QueryConcernApiRequest(uid, curPage, pageSize);
        present.loadData(request, ConcernResultForm.class, false, 1);

    }

    @Override
    public void doMoreRequest(long uid, long curPage) {
        QueryConcernApiRequest request = new QueryConcernApiRequest(uid, curPage, pageSize);
        present.loadData(request, ConcernResultForm.class, false, 1);
    }


    @Override
    public SimpleAdapter<SelectedForm> getAdapter() {

        // The adapter is built on the dataList instance that extendDataView fills, so
        // notifyDataSetChanged there shows new rows without handing over a new list;
        // concernAdapter is only assigned here.
        concernAdapter = new ConcernAdapter(getActivity(), dataList);
        concernAdapter.setOnItemClickListener(onItemClickListener);

        return concernAdapter;
    }

    @Override
    public View getHeadView() {
        return null;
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
        AddCollectionActivity.startActivity(getActivity());
    }

    @Override
    public void extendDataView(Object object) {
        // Responses of another type, or with a non-zero code, change nothing here.
        if (object instanceof ConcernResultForm) {
            ConcernResultForm resultForm = (ConcernResultForm) object;
            if (resultForm.code == 0) {
                if (resultForm.data != null) {
                    // Example: at curPage 1 a response of 8 items clears the list, adds the 8 rows
                    // and sets curPage to 2, so the next request asks for page 2.
                    if (resultForm.data.size() > 0) {
                        setPullListviewLabel(false);
                        if (curPage == 1) {
                            dataList.clear();
                        }
                        dataList.addAll(resultForm.data);
                        concernAdapter.notifyDataSetChanged();
                        curPage++;
                    } else {
                        // An empty page 1 means nothing is followed, so stale rows are dropped and
                        // the empty view shown; an empty later page keeps the rows, leaves curPage
                        // unchanged and only sets the pull label with true.
                        if (curPage == 1) {
                            dataList.clear();
                        }
                        if (dataList.size() == 0) {
                            showEmptyView();
                        } else {
                            setPullListviewLabel(true);
                        }
                    }
                } else {
                    // Null data keeps any rows already loaded and shows the empty view only when
                    // none are.
                    if (dataList.size() == 0) {
                        showEmptyView();
                    }
                }
            }
        }
    }

    /**
     * The position is passed as an index into dataList, the list the adapter was built with, and
     * the event is recorded before playback starts.
     */
    private SimpleAdapter.OnItemClickListener onItemClickListener = new SimpleAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(ViewGroup parent, View view, int position, long id) {
            StatHelper.onEvent(getActivity(), "id_click_playmyconcern");
            PlayerImpl.getInstance().playListWithPosGotoPlayer(getActivity(), dataList, position);
        }
    };

}
