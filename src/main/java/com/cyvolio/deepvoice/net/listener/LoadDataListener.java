/*
 * Callbacks for one load: success with a list, one object or no payload, a failure carrying the
 * request id, and completion.
 */
package com.cyvolio.deepvoice.net.listener;

import java.util.List;

public interface LoadDataListener<T> {
    void loadSuccess(List<T> dataList);

    void loadSuccess(T t);

    void loadSuccess();

    void loadFailed(Throwable e, int requestId);

    void loadFinish();
}
