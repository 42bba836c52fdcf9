/*
 * Screen-side callbacks a presenter drives during a load: loading on and off, list, object or bare
 * data, then error, empty and finish states.
 */
package com.cyvolio.deepvoice.net.load;

import java.util.List;

public interface ILoadDataView<T> {
    void showLoadingView(int rspType);

    void hideLoadingView();

    void setDataListView(List<T> dataList);

    void setDataView(T t);

    void setDataView();

    void showErrorView(Throwable th, int requestId);

    void showEmptyView(int rspType);

    void loadFinish();
}
