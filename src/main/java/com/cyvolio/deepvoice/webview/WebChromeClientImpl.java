/*
 * A single pending callback field links the two halves. onShowFileChooser stores the page's
 * callback and starts the picker. onActivityResult, which the hosting activity must forward,
 * answers the callback and clears it. Each stored callback is answered once, with the picked Uri
 * or with null. The result returns through the activity, so a WebView whose context is not an
 * Activity gets no chooser.
 */
package com.cyvolio.deepvoice.webview;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.cyvolio.deepvoice.utils.XLLog;

/**
 * WebChromeClient that answers the page's file inputs: onShowFileChooser opens a content picker
 * from the WebView's activity, and the activity passes its result back through onActivityResult,
 * which hands the chosen Uri to the page.
 */
public class WebChromeClientImpl extends WebChromeClient {
    private static final String TAG = WebChromeClientImpl.class.getSimpleName();

    /**
     * Lets onActivityResult tell this chooser's result from the activity's other results, so the
     * activity must not use the same code for anything else.
     */
    private static final int FILE_CHOOSER_REQUEST_CODE = 0x5100;

    /**
     * The page's pending callback; it is non-null only between a started picker and its result.
     */
    private ValueCallback<Uri[]> mFilePathCallback;

    public WebChromeClientImpl() {
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                     FileChooserParams fileChooserParams) {
        Context context = webView.getContext();
        if (!(context instanceof Activity)) {
            XLLog.w(TAG, "onShowFileChooser: the WebView is not in an activity");
            // Returning false tells the WebView this client will not call the callback, so it is
            // not stored.
            return false;
        }
        // Only one chooser is open at a time; an older page request is answered with nothing.
        if (mFilePathCallback != null) {
            mFilePathCallback.onReceiveValue(null);
        }
        mFilePathCallback = filePathCallback;

        // GET_CONTENT with the openable category asks only for content that can be opened as a
        // stream.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType(getAcceptType(fileChooserParams));
        try {
            ((Activity) context).startActivityForResult(intent, FILE_CHOOSER_REQUEST_CODE);
        } catch (ActivityNotFoundException e) {
            XLLog.e(TAG, e);
            // The callback is dropped before returning false, so neither a later chooser nor a
            // stray result can answer it.
            mFilePathCallback = null;
            return false;
        }
        return true;
    }

    /**
     * The page's first non-empty accept type, or any type.
     */
    private static String getAcceptType(FileChooserParams fileChooserParams) {
        if (fileChooserParams != null && fileChooserParams.getAcceptTypes() != null) {
            for (String type : fileChooserParams.getAcceptTypes()) {
                if (!TextUtils.isEmpty(type)) {
                    return type;
                }
            }
        }
        return "*/*";
    }

    /**
     * Called by the hosting activity. A result for the file chooser gives the page the picked Uri,
     * or null when the pick was cancelled. Other request codes are ignored.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for other request codes, and any result that arrives after the callback was
        // cleared, are left alone.
        if (requestCode != FILE_CHOOSER_REQUEST_CODE || mFilePathCallback == null) {
            return;
        }
        Uri[] result = null;
        // Only getData is read, so the page receives at most one Uri.
        if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            result = new Uri[]{data.getData()};
        }
        mFilePathCallback.onReceiveValue(result);
        // Clearing after the answer means a repeated result for the same request code is ignored.
        mFilePathCallback = null;
    }
}
