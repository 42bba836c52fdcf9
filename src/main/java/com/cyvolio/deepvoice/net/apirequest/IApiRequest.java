/*
 * Contract for one Volley-backed HTTP request: its method, URL, text or byte body, content type,
 * cookie, extra headers and encoding, how it is submitted, and callbacks for a response body or an
 * error.
 */
package com.cyvolio.deepvoice.net.apirequest;

import com.android.volley.VolleyError;

import java.util.Map;

public interface  IApiRequest {
    /*URL请求方式*/
    int getMethod();
    /*绑定URL*/
    String initUrl();
    /*bindParams*/
    String initRequest();
    /*contentType*/
    String initContentType();
    /*byteRequest*/
    byte[] initByteRequest();
    /*bind cookie*/
    String initCookie();
    /*设置exteranl header*/
    Map<String,String> initHeader();
    /*编码格式*/
    String iniEncoding();
    /*提交request请求*/
    void execute();

    void handleMessage(String responseBody) ;
    void handleError(int errorCode, VolleyError error);
}
