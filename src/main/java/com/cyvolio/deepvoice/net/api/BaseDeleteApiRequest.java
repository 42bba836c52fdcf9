/*
 * Fixes the HTTP method of every subclass to Volley's DELETE; URL, body and response handling stay
 * with the subclasses and BaseApiRequest.
 */
package com.cyvolio.deepvoice.net.api;

import com.android.volley.Request;
import com.cyvolio.deepvoice.net.apirequest.BaseApiRequest;

/**
 * Lives in net.api because its subclasses (DeleteUserLabelRequest, FavorateDeleteRequest) use it
 * without an import.
 */
public abstract class BaseDeleteApiRequest extends BaseApiRequest {

    @Override
    public int getMethod() {
        return Request.Method.DELETE;
    }
}
