/*
 * Minimal result sink for one-off loads: one response object, or an error signal.
 */
package com.cyvolio.deepvoice.net.load;

public interface ILoadResponse<T> {
    void setResponse(T response);
    void setErrorResp() ;

}
