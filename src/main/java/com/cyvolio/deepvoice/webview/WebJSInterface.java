/*
 * Bridges script in a WebView page to the native side. When page script calls one of the annotated
 * methods, it packs its arguments into a Message and sends it to the handler given at
 * construction. No other work happens on the calling thread, and the handler's own thread carries
 * out the action. Message codes and Bundle keys are WebViewFragment constants, so the two files
 * must change together.
 */
package com.cyvolio.deepvoice.webview;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.cyvolio.deepvoice.bean.SelectedForm;
import com.cyvolio.deepvoice.bean.UserInfo;

public class WebJSInterface {
    private final static String TAG = WebJSInterface.class.getSimpleName();
    private static Context mContext;
    private Handler mHandler;

    /**
     * The handler is the only route into the app; the first three bridge methods skip silently
     * when it is null.
     */
    public WebJSInterface(Handler handler) {
        mHandler = handler;
    }

    @JavascriptInterface
    public void jumpByUrl(String url) {
        Log.d(TAG, "jumpByUrl url : " + url);
        if (mHandler != null) {
            Message msg = mHandler.obtainMessage(WebViewFragment.JUMP_TO_URL);
            Bundle bundle = new Bundle();
            bundle.putString(WebViewFragment.URL_NAME, url);
            msg.setData(bundle);
            mHandler.sendMessage(msg);
        }
    }

    /**
     * The fragment treats id as the article name and textId as the URL of the file to download.
     */
    @JavascriptInterface
    public void onItemClick(String id, String textId) {
        Log.d(TAG, "onItemClick id : " + id + ", textId:" + textId);
        if (mHandler != null) {
            Message msg = mHandler.obtainMessage(WebViewFragment.ITEM_CLICK);
            Bundle bundle = new Bundle();
            bundle.putString(WebViewFragment.ARTICLE_ID, id);
            bundle.putString(WebViewFragment.TEXT_ID, textId);
            msg.setData(bundle);
            mHandler.sendMessage(msg);
        }
    }

    @JavascriptInterface
    public void onSelectedTimeClick(String id, String time) {
        Log.d(TAG, "onSelectedTimeClick id : " + id + ", time : " + time);
        if (mHandler != null) {
            Message msg = mHandler.obtainMessage(WebViewFragment.SELECTED_TIME_CLICK);
            Bundle bundle = new Bundle();
            bundle.putString(WebViewFragment.SELECTED_NEWS_ID, id);
            bundle.putString(WebViewFragment.SELECTED_TIME, time);
            msg.setData(bundle);
            mHandler.sendMessage(msg);
        }
    }

    @JavascriptInterface
    public void back() {
        mHandler.sendEmptyMessage(WebViewFragment.BACK);
    }

    /**
     * Builds a SelectedForm from the page's flat arguments and passes it as the message object
     * rather than in a Bundle. goodsid must parse as a long: Long.valueOf throws
     * NumberFormatException otherwise, for example on "12a" or null.
     */
    @JavascriptInterface
    public void playArticle(String title, String url, String updatTime, String authorHeaderUrl, String authorName, String fileHash, String goodsid, int type,double price,boolean payed) {
        SelectedForm selectedForm = new SelectedForm();
        selectedForm.price = price;
        selectedForm.id = Long.valueOf(goodsid);
        selectedForm.type = type;
        selectedForm.title = title;
        selectedForm.file_id_url = url;
        selectedForm.update_time = updatTime;
        UserInfo userInfo = new UserInfo();
        selectedForm.user_info = userInfo;
        selectedForm.user_info.head_img_url = authorHeaderUrl;
        // The one author name fills both author and user_info.nick_name.
        selectedForm.author = authorName;
        selectedForm.user_info.nick_name = authorName;
        selectedForm.file_hash = fileHash;
        selectedForm.payed = payed;
        Message msg = mHandler.obtainMessage(WebViewFragment.PLAY_ARTICLE, selectedForm);
        mHandler.sendMessage(msg);
    }

    @JavascriptInterface
    public void gotoPlayer() {
        mHandler.sendEmptyMessage(WebViewFragment.GOTO_PLAYER);
    }

    @JavascriptInterface
    public void publishArticle() {
        mHandler.sendEmptyMessage(WebViewFragment.PUBLISH_ARTICLE);
    }
}
