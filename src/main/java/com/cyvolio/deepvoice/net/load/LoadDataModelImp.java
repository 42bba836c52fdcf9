/*
 * Runs a request's observable on the RxJava io scheduler and delivers its results on the Android
 * main thread to a LoadDataListener. Each emitted ApiResponse is routed by rspType to the list,
 * single-object or no-payload success callback. Errors carry the request's id, and normal
 * completion triggers loadFinish.
 */
package com.cyvolio.deepvoice.net.load;

import com.cyvolio.deepvoice.net.apirequest.BaseApiRequest;
import com.cyvolio.deepvoice.net.apiresponse.ApiResponse;
import com.cyvolio.deepvoice.net.listener.LoadDataListener;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * subsribe data and notify presenter
 *
 */
public class LoadDataModelImp<T> implements ILoadDataModel<T> {
    @Override
    public void loadData(final BaseApiRequest apiRequest,
                         Class<T> clazz,
                         boolean usecache,
                         final int rspType,
                         final LoadDataListener<T> loadDataListener
    ) {

        // In RxJava 1, onError and onCompleted are mutually exclusive terminal events, so a failed
        // load reaches loadFailed but never loadFinish; listeners must clean up in both.
        Subscriber subscriber = new Subscriber<ApiResponse<T>>() {
            @Override
            public void onCompleted() {
                loadDataListener.loadFinish();
            }

            @Override
            public void onError(Throwable throwable) {
                loadDataListener.loadFailed(throwable, apiRequest.getReqId());
            }

            // An rspType other than 0, 1 or 2 matches no branch, so the response is dropped
            // silently and only loadFinish follows.
            @Override
            public void onNext(ApiResponse<T> response) {
                // 0: list, 1: single object, 2: no payload
                if (rspType == 0) {
                    loadDataListener.loadSuccess(response.dataList);
                } else if (rspType == 1) {
                    loadDataListener.loadSuccess(response.data);
                }else if(rspType == 2) {
                    loadDataListener.loadSuccess();
                }
            }
        };

        // subscribeOn moves the request work to the io pool and observeOn posts the callbacks to
        // the main thread, so listeners may touch views directly; clazz and usecache are passed
        // through unchanged.
        apiRequest.getObservableObj(rspType,clazz,usecache)
                              .subscribeOn(Schedulers.io())
                              .observeOn(AndroidSchedulers.mainThread())
                              .subscribe(subscriber);
    }
}
