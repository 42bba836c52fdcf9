/*
 * Fixes the method to PUT, so the request's body and Content-Type are written.
 */
package com.cyvolio.deepvoice.net.apirequest;

import com.android.volley.Request;

public abstract class BasePutApiRequest extends BaseApiRequest {

    @Override
    public int getMethod() {
        return Request.Method.PUT;
    }
}
