/*
 * Presenter that starts loads through LoadDataModelImp and translates the listener callbacks for
 * one of two targets. The target is chosen by the constructor: a full ILoadDataView receives
 * loading, empty, data, error and finish states, while a lightweight ILoadResponse receives only
 * single-object results and errors. Each constructor sets just one of the two fields, so loadData
 * follows one branch, or does nothing if both are null.
 */
package com.cyvolio.deepvoice.net.load;

import com.cyvolio.deepvoice.net.apirequest.BaseApiRequest;
import com.cyvolio.deepvoice.net.listener.LoadDataListener;
import com.cyvolio.deepvoice.utils.ToastUtils;

import java.util.List;

/**
 * exchange data between model and view
 *
 */
public class LoadPresent<T> {
    private ILoadDataModel loadDataModel;

    private ILoadDataView loadDataView;
    private ILoadResponse loadResponse ;
    public LoadPresent(ILoadDataView iLoadDataView) {
        this.loadDataView = iLoadDataView;
        loadDataModel = new LoadDataModelImp<T>();
    }
    public LoadPresent(ILoadResponse iLoadResponse) {
        this.loadResponse = iLoadResponse;
        loadDataModel = new LoadDataModelImp<T>();
    }
    public void loadData(BaseApiRequest apiRequest,
                         Class<T> clazz,
                         boolean usecache,
                         final int rspType) {
        if (loadDataView == null){
            if(loadResponse != null){
                // Only the single-object result is forwarded on this path, and list and no-payload
                // successes are ignored, so it suits rspType 1 only. A failure also shows the
                // error's message in a toast.
                loadDataModel.loadData(apiRequest, clazz, usecache, rspType, new LoadDataListener<T>() {
                    @Override
                    public void loadSuccess(List<T> dataList) {

                    }

                    @Override
                    public void loadSuccess(T t) {
                        loadResponse.setResponse(t);
                    }

                    @Override
                    public void loadSuccess() {

                    }

                    @Override
                    public void loadFailed(Throwable e, int requestId) {
                        loadResponse.setErrorResp();
                        ToastUtils.showToastOnce(e.getMessage());
                    }

                    @Override
                    public void loadFinish() {

                    }
                });
            }
        }
        // The loading state is requested before the load starts; the view decides whether its
        // full-screen loader applies.
        if (loadDataView != null) {
            loadDataView.showLoadingView(rspType);
            loadDataModel.loadData(apiRequest, clazz, usecache, rspType, new LoadDataListener<T>() {
                @Override
                public void loadSuccess(List<T> dataList) {
                    // A null or empty list and a null object both go to showEmptyView instead of
                    // the data setters, so these setters never receive empty results.
                    if (dataList == null || dataList.size() == 0) {
                        loadDataView.showEmptyView(rspType);
                    } else
                        loadDataView.setDataListView(dataList);
                }

                @Override
                public void loadSuccess(T t) {
                    if(t == null) {
                        loadDataView.showEmptyView(rspType);
                    } else
                        loadDataView.setDataView(t);
                }

                @Override
                public void loadSuccess() {
                    loadDataView.setDataView();
                }

                // RxJava skips onCompleted after an error, so hiding the loader and loadFinish are
                // repeated here to leave the view in the same finished state.
                @Override
                public void loadFailed(Throwable e, int requestId) {
                    loadDataView.hideLoadingView();
                    loadDataView.showErrorView(e, requestId);
                    loadDataView.loadFinish();
                }

                @Override
                public void loadFinish() {
                    loadDataView.hideLoadingView();
                    loadDataView.loadFinish();
                }
            });
        }
    }

}
