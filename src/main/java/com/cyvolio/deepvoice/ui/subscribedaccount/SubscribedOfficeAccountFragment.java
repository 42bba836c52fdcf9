/*
 * Shows the user's subscribed accounts as a paged list. doFirstHttpRequest and doMoreRequest build
 * a MySubscribeGetRequest for a page of 10 and pass it to present. extendDataView takes each
 * SubscribeEntityInfo response, appends its rows to dataList and advances curPage. dataList is the
 * list the adapter made in getAdapter displays. Tapping a row opens OfficeAccountDetailActivity
 * for that item's id.
 */
package com.cyvolio.deepvoice.ui.subscribedaccount;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.cyvolio.deepvoice.adapter.SimpleAdapter;
import com.cyvolio.deepvoice.bean.SubscribeDataInfo;
import com.cyvolio.deepvoice.bean.SubscribeEntityInfo;
import com.cyvolio.deepvoice.config.AppConfig;
import com.cyvolio.deepvoice.net.api.MySubscribeGetRequest;
import com.cyvolio.deepvoice.plugin.BaseListFragment;

import java.util.ArrayList;
import java.util.List;

public class SubscribedOfficeAccountFragment extends BaseListFragment {

    /**
     * The same list instance is handed to the adapter in getAdapter, so the screen changes only
     * when this list is changed and notifyDataSetChanged is called; assigning a new list to this
     * field would leave the adapter showing the old one.
     */
    private List<SubscribeDataInfo> dataList = new ArrayList<>();
    private SubScribedAdapter mAdapter;
    /**
     * Number of items asked for in each page request.
     */
    private int pageSize = 10;

    /**
     * 获取实例
     */
    public static SubscribedOfficeAccountFragment newInstance() {
        Bundle args = new Bundle();
        SubscribedOfficeAccountFragment fragment = new SubscribedOfficeAccountFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected String setEmptyInfo() {
        return "没有关注公众号";
    }

    @Override
    public void doFirstHttpRequest(final long userId) {
        // While present is null the request is retried once, 300 ms later on the UI thread; if
        // present is still null by then, nothing is requested. curPage is read when the runnable
        // runs, not when it is scheduled.
        if (present == null) {
            //present 尚未初始化，延迟后再请求
            AppConfig.postDelayOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (present != null) {
                        MySubscribeGetRequest request = new MySubscribeGetRequest(userId, curPage,pageSize);
                        present.loadData(request, SubscribeEntityInfo.class, false, 1);
                    }
                }
            }, 300);

        } else {
            MySubscribeGetRequest request = new MySubscribeGetRequest(userId, curPage,pageSize);
            present.loadData(request, SubscribeEntityInfo.class, false, 1);
        }
    }

    @Override
    public void doMoreRequest(long userId, long page) {
        // The page number is sent unchanged.
        MySubscribeGetRequest request = new MySubscribeGetRequest(userId, page,pageSize);
        // Uses the same response class and arguments as the first load, so extendDataView handles
        // both alike.
        present.loadData(request, SubscribeEntityInfo.class, false, 1);
    }

    @Override
    public SimpleAdapter getAdapter() {
        // A new adapter is made on each call and kept in mAdapter, which extendDataView refreshes;
        // extendDataView therefore needs this method to have run first.
        mAdapter = new SubScribedAdapter(getActivity(),dataList);
        mAdapter.setOnItemClickListener(new SimpleAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(ViewGroup parent, View view, int position, long id) {
                // position is used directly as an index into dataList.
                SubscribeDataInfo data = dataList.get(position);
                OfficeAccountDetailActivity.startActivity(getActivity(), data.id);
            }
        });
        return mAdapter;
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

    }

    @Override
    public void extendDataView(Object response) {
        // Responses of any other type are ignored.
        if (response instanceof SubscribeEntityInfo) {
            SubscribeEntityInfo entity = (SubscribeEntityInfo) response;
            if (entity.code == 0) {//操作成功
                // A page-1 response replaces the list and later pages append to it; for example,
                // 10 rows at curPage 1 leave dataList with 10 items and curPage at 2, and the
                // page-2 rows are then added after them.
                if (curPage == 1) {
                    dataList.clear();
                }
                SubscribeDataInfo[] array = entity.data;
                if (array != null && array.length > 0) {
                    setPullListviewLabel(false);
                    for (SubscribeDataInfo data : array) {
                        dataList.add(data);
                    }
                    mAdapter.notifyDataSetChanged();
                    curPage++;

                } else {
                    // An empty page shows the empty view only if nothing has been loaded;
                    // otherwise the earlier rows stay and the label is switched with true.
                    if (dataList.size() == 0) {
                        showEmptyView();
                    } else {
                        setPullListviewLabel(true);
                    }
                }

            } else {
                // A nonzero code is handled like an empty page, and curPage is not advanced, so
                // the next request asks for the same page again.
                if (dataList.size() == 0) {
                    showEmptyView();
                } else {
                    setPullListviewLabel(true);
                }
            }
        }
    }
}
