/*
 * Fixes the method to GET for API requests that extend it.
 */
package com.cyvolio.deepvoice.net.apirequest;

import com.android.volley.Request;

public abstract class BaseGetApiRequest extends BaseApiRequest {

    @Override
    public int getMethod() {
        return Request.Method.GET;
    }
}
