/*
 * Fetches a page from a caller-supplied URL, then chains two more requests off the page body. The
 * raw text is URL-encoded and posted through ParseWxPublicPostRequest, driven by a LoadPresent
 * that delivers a SearchPublicResultInfo. When that result has code 0 and at least one
 * subscription entry, the first entry's href is fetched with GetWxDetailApiRequest. All three
 * requests share the userId given at construction, and every error handler is empty, so any
 * failure quietly ends the chain.
 */
package com.cyvolio.deepvoice.net.api;

import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.cyvolio.deepvoice.bean.SearchPublicResultInfo;
import com.cyvolio.deepvoice.bean.SubscribeDataInfo;
import com.cyvolio.deepvoice.net.apirequest.BaseGetApiRequest;
import com.cyvolio.deepvoice.net.load.ILoadResponse;
import com.cyvolio.deepvoice.net.load.LoadPresent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class SearchRecommendAccountGetRequest extends BaseGetApiRequest {

    private static final String TAG = SearchRecommendAccountGetRequest.class.getSimpleName();

    private String url;
    /**
     * Handed on unchanged to both follow-up requests.
     */
    private long userId;
    private int type;

    public SearchRecommendAccountGetRequest(long userId, String url) {
        this.url = url;
        this.userId = userId;
    }

    @Override
    public String initUrl() {
        return url;
    }

    @Override
    public void handleError(int errorCode, VolleyError error) {
    }

    @Override
    public void handleMessage(final String response) {
        // A null or empty body ends the chain here, and no parse request is sent.
        if (!TextUtils.isEmpty(response)) {
            try {
                // Form-encodes the whole page so it travels as one parameter value; for example, a
                // space becomes "+" and "<" becomes "%3C". The UTF-8 charset is always present on
                // Java, but the checked exception still has to be caught.
                String content = URLEncoder.encode(response, "utf-8");
                ParseWxPublicPostRequest parseWxPublicPostRequest = new ParseWxPublicPostRequest(userId, content);
                LoadPresent<SearchPublicResultInfo> recommendLoadPresent = new LoadPresent<SearchPublicResultInfo>(new ILoadResponse() {
                    @Override
                    public void setResponse(Object object) {
                        // The instanceof test also rejects a null result.
                        if (object instanceof SearchPublicResultInfo) {
                            SearchPublicResultInfo resultBean = (SearchPublicResultInfo)object;
                            // Only the first entry is used; if the code is non-zero or the list is
                            // empty, nothing more happens.
                            if (resultBean.code.intValue() == 0 && resultBean.data != null && resultBean.data.weixin_subscription_forms.size() > 0) {
                                SubscribeDataInfo recommendItem = resultBean.data.weixin_subscription_forms.get(0);
                                GetWxDetailApiRequest getWxDetailApiRequest = new GetWxDetailApiRequest(null, userId, recommendItem.href, recommendItem, 1, null, null);
                                getWxDetailApiRequest.execute();
                            }
                        }
                    }

                    @Override
                    public void setErrorResp() {

                    }
                });
                // The parse request is loaded into SearchPublicResultInfo, and setResponse above
                // receives the parsed object.
                recommendLoadPresent.loadData(parseWxPublicPostRequest, SearchPublicResultInfo.class, false, 1);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }
}
