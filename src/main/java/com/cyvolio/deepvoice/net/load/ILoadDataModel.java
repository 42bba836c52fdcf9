/*
 * Starts an asynchronous load for a request and reports to a listener; rspType chooses a list, a
 * single object or no payload.
 */
package com.cyvolio.deepvoice.net.load;

import com.cyvolio.deepvoice.net.apirequest.BaseApiRequest;
import com.cyvolio.deepvoice.net.listener.LoadDataListener;

public interface ILoadDataModel<T>{
    void loadData(BaseApiRequest apiRequest, Class<T> clazz, boolean usecache, int rspType, LoadDataListener<T> loadDataListener);
}
