/*
 * Chains an account update, a fetch of a search URL template and a recommendation search request.
 * Each step starts the next from inside its LoadPresent callback, so the order is fixed and
 * nothing is returned to the caller. The search uses the item's weixin value and only runs after
 * the server reports that the update succeeded. Both error callbacks are empty, so any failure
 * ends the chain without notice.
 */
package com.cyvolio.deepvoice.net.Biz;

import com.cyvolio.deepvoice.bean.CommonCodeEntityInfo;
import com.cyvolio.deepvoice.bean.CommonDateResultInfo;
import com.cyvolio.deepvoice.bean.SubscribeDataInfo;
import com.cyvolio.deepvoice.net.api.AccountUpdateGetRequest;
import com.cyvolio.deepvoice.net.api.SearchRecommendAccountGetRequest;
import com.cyvolio.deepvoice.net.api.WxSearchUrlGetRequest;
import com.cyvolio.deepvoice.net.load.ILoadResponse;
import com.cyvolio.deepvoice.net.load.LoadPresent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 更新公众号
 * 一口气增加更新和搜索的操作
 */

public class UpdateAccountInfo {
    /**
     * 进行公众号更新
     */
    public static void doUpdateAccount(final SubscribeDataInfo item, final long userId) {
        AccountUpdateGetRequest request = new AccountUpdateGetRequest(item.id);
        LoadPresent present = new LoadPresent<>(new ILoadResponse() {
            @Override
            public void setResponse(Object result) {
                if (result != null && result instanceof CommonCodeEntityInfo) {
                    CommonCodeEntityInfo res = (CommonCodeEntityInfo) result;
                    // Both checks must pass; code 0 with data 0, or any nonzero code, skips the
                    // search entirely.
                    if (res.code == 0 && res.data == 1) {     //更新成功
                        doAcquireUrlAndSearch(item.weixin, userId);
                    }
                }
            }

            @Override
            public void setErrorResp() {

            }
        });
        present.loadData(request, CommonCodeEntityInfo.class, false, 1);
    }


    /**
     * 获取模板并推荐搜索
     */
    private static void doAcquireUrlAndSearch(final String keywords, final long userId) {
        LoadPresent loadPresent = new LoadPresent<>(new ILoadResponse() {
            @Override
            public void setResponse(Object result) {
                if (result instanceof CommonDateResultInfo) {
                    // The first format specifier in the server's template takes the encoded
                    // keyword and the appended %d takes page 1; e.g. a template ending in q=%s
                    // with keyword "a b" yields a URL ending q=a+b&page=1.
                    String tempUrl = ((CommonDateResultInfo) result).data + "&page=%d";
                    try {
                        String searchContent = URLEncoder.encode(keywords, "utf-8");
                        String url = String.format(tempUrl, searchContent, 1);
                        SearchRecommendAccountGetRequest request = new SearchRecommendAccountGetRequest(userId, url);
                        request.execute();
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void setErrorResp() {

            }
        });
        loadPresent.loadData(new WxSearchUrlGetRequest(1), CommonDateResultInfo.class, false, 1);
    }

}
