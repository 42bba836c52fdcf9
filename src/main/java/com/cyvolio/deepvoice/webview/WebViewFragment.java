/*
 * Shows a web page whose script can drive the app. onCreateView configures the WebView, attaches a
 * WebJSInterface as mobileClient and loads the URL given to newInstance. Script calls arrive as
 * messages on mHandler, which dispatches them to playback, navigation or download code on the
 * handler's thread. The WebViewClient keeps same-host links inside, sends others to an external
 * activity, and shows a loading view during each load. It then reveals the WebView through a
 * SHOW_WEBVIEW message.
 */
package com.cyvolio.deepvoice.webview;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cyvolio.deepvoice.R;
import com.cyvolio.deepvoice.bean.SelectedForm;
import com.cyvolio.deepvoice.config.AppConfig;
import com.cyvolio.deepvoice.event.GotoPlayerFragmentEvent;
import com.cyvolio.deepvoice.mediaPlayer.PlayerImpl;
import com.cyvolio.deepvoice.utils.FileUtil;
import com.cyvolio.deepvoice.utils.ToastUtils;
import com.cyvolio.deepvoice.utils.XLLog;

import de.greenrobot.event.EventBus;

import java.io.IOException;

/**
 * 专门用于展示WebView
 */
@SuppressLint("SetJavaScriptEnabled")
public class WebViewFragment extends Fragment implements View.OnClickListener {
    protected WebView webView;
    /**
     * Wait of 150 ms before a finished page is revealed; a load error reveals at once.
     */
    public final long SHOW_WEBVIEW_DELAY = 150L;
    private String urlString = null;
    /**
     * Message codes shared with WebJSInterface; each must stay distinct from the others and from
     * SHOW_WEBVIEW, which is 10.
     */
    public final static int JUMP_TO_LOCAL_PAGE = 0;
    public final static int ITEM_CLICK = 1;
    public final static int JUMP_TO_URL = 2;
    public final static int SELECTED_TIME_CLICK = 3;
    public final static int BACK = 4;
    public final static int GOTO_PLAYER = 5;
    public final static int PLAY_ARTICLE = 6;
    public final static int PUBLISH_ARTICLE = 7;

    public final static String RESID = "resId";
    public final static String TITLE = "title";
    public final static String URL = "url";
    public final static String ARTICLE_ID = "ARTICLE_ID";
    public final static String TEXT_ID = "TEXT_ID";
    public final static String URL_NAME = "URL_NAME";
    public final static String SELECTED_NEWS_ID = "selected_news_id";
    public final static String SELECTED_TIME = "selected_time";
    public final static String PACKAGE_NAME = "PACKAGE_NAME";

    /**
     * Stores the URL under the URL key, where onCreateView reads it, so the fragment needs these
     * arguments before its view is created.
     */
    public static WebViewFragment newInstance(String url) {
        WebViewFragment fragment = new WebViewFragment();
        Bundle args = new Bundle();
        args.putString(URL, url);
        fragment.setArguments(args);
        return fragment;
    }

    private void listenSelectedTimeNews(String id, String time) {
    }

    private void jumpToUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            ToastUtils.showToastOnce("链接无效");
        }
    }

    /**
     * Derives a local target from the URL, then, in a task passed to AppConfig.execute, downloads
     * the file and posts a GotoPlayerFragmentEvent with its path. For a URL ending "/x/voice.mp3",
     * fileName is "voice.mp3", title "voice", and the folder is the SD card path plus
     * "/TingFou/Data/voice/". A URL ending in "/" gives an empty fileName and nothing happens; on
     * IOException the trace is printed and no event is posted.
     */
    private void listenArticle(String articleName, String url) {
        if (!TextUtils.isEmpty(url)) {
            final String fileName = url.substring(url.lastIndexOf("/") + 1, url.length());
            if (!TextUtils.isEmpty(fileName)) {
                // Only the text before the first dot names the folder, so "a.b.mp3" lands in
                // folder "a".
                String title = fileName.split("\\.")[0];
                final String dirPath = FileUtil.getSDCardPath() + "/TingFou/Data/" + title + "/";
                AppConfig.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            FileUtil.downLoadFromUrl(url, fileName, dirPath);
                            GotoPlayerFragmentEvent event = new GotoPlayerFragmentEvent();
                            event.filePath = dirPath + fileName;
                            event.extName = articleName;
                            EventBus.getDefault().post(event);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View rooView = inflater.inflate(R.layout.mine_webview_frag, container, false);
        rooView.findViewById(R.id.rootLayout);
        mLoadingView = rooView.findViewById(R.id.loading_view);
        webView = (WebView) rooView.findViewById(R.id.webView);
        // Clients are set before the first load so that onPageStarted already fires for it.
        webView.setWebChromeClient(mWebChromeClient);
        webView.setWebViewClient(webViewClient);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        initWebView();
        // Added before loadUrl because a new interface becomes visible to script only on the next
        // page load.
        webView.addJavascriptInterface(new WebJSInterface(mHandler), "mobileClient");
        urlString = getArguments().getString(URL);
        webView.loadUrl(urlString);
        return rooView;
    }

    /**
     * Must run after webView is assigned and while attached, as getActivity supplies the cache
     * directory. JavaScript is needed for the bridge; the app cache limit is 1024*1024*8 =
     * 8,388,608 bytes.
     */
    private void initWebView() {
        WebSettings webseting = webView.getSettings();
        webseting.setJavaScriptEnabled(true);
        webseting.setDomStorageEnabled(true);
        webseting.setAppCacheMaxSize(1024 * 1024 * 8);
        String appCacheDir = getActivity().getDir("cache", Context.MODE_PRIVATE).getPath();
        webseting.setAppCachePath(appCacheDir);
        webseting.setAllowFileAccess(true);
        webseting.setAppCacheEnabled(true);
        webseting.setCacheMode(WebSettings.LOAD_DEFAULT);
        webseting.setBuiltInZoomControls(true);
        webseting.setSupportZoom(true);
        webseting.setUseWideViewPort(true);
        webseting.setLoadWithOverviewMode(true);
        webseting.setLoadWithOverviewMode(true);
    }

    /**
     * Created during construction, so it exists before onCreateView hands it to WebJSInterface.
     * The no-argument Handler binds to the constructing thread's looper, moving bridge calls off
     * the thread that runs the JavaScript interface. Cases calling getActivity() rely on the
     * fragment still being attached.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case ITEM_CLICK:
                    //单个内容点击事件
                    Bundle bund = msg.getData();
                    // The ARTICLE_ID value becomes the article name and the TEXT_ID value the
                    // download URL.
                    String title = bund.getString(ARTICLE_ID);
                    String textId = bund.getString(TEXT_ID);
                    XLLog.i("点击的内容，url：" + textId + ", title:" + title);
                    listenArticle(title, textId);
                    break;
                case JUMP_TO_URL:
                    Bundle bundle = msg.getData();
                    String url = "";
                    // A message without data leaves url empty, which jumpToUrl answers with a
                    // toast.
                    if (bundle != null)
                        url = bundle.getString(URL_NAME);
                    jumpToUrl(url);
                    break;
                case SELECTED_TIME_CLICK:
                    Bundle bd = msg.getData();
                    String id = bd.getString(SELECTED_NEWS_ID);
                    String time = bd.getString(SELECTED_TIME);
                    listenSelectedTimeNews(id, time);
                    break;
                case BACK:
                    getActivity().onBackPressed();
                    break;
                case GOTO_PLAYER:
                    PlayerImpl.getInstance().gotoPlayer();
                    break;
                case PLAY_ARTICLE:
                    SelectedForm selectedForm = (SelectedForm) msg.obj;
                    PlayerImpl.getInstance().playWithGotoPlayer(getActivity(), selectedForm);
                    break;
                case PUBLISH_ARTICLE:
                    getActivity().finish();
                    break;
                case SHOW_WEBVIEW:
                    showWebView(true);
                    break;
            }
        }
    };

    public WebView getWebView() {
        return webView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.empty_view:
                // Reloads the URL from the arguments, not any page reached since.
                urlString = getArguments().getString(URL);
                webView.loadUrl(urlString);
                break;
        }
    }

    /**
     * A null argument reloads the initial URL; any other string is loaded as given.
     */
    public void reload(String str) {
        if (str != null) {
            webView.loadUrl(str);
        } else {
            webView.loadUrl(urlString);
        }
    }

    public void onPageStart(String url) {
    }

    public void onPageFinish(String url) {
    }

    public void onReceivedError(int errorCode, String description, String failingUrl) {
    }

    private WebViewClient webViewClient = new WebViewClient() {

        /**
         * Only pages on the host this fragment was opened with stay here, where the bridge is;
         * links to other sites open in the browser.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning false lets the WebView load the link itself; TextUtils.equals treats two
            // null hosts as equal, so those stay inside too.
            if (TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(urlString).getHost())) {
                return false;
            }
            // Returning true still blocks the WebView load when no activity can take the
            // ACTION_VIEW intent and the exception is only printed.
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
            return true;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            WebViewFragment.this.onReceivedError(errorCode, description, failingUrl);
            showLoadingView(false);
            mHandler.sendEmptyMessageDelayed(SHOW_WEBVIEW, 0);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            XLLog.d("onPageFinished");
            WebViewFragment.this.onPageFinish(url);
            showLoadingView(false);
            // If an error already posted SHOW_WEBVIEW, this second message just sets VISIBLE
            // again.
            mHandler.sendEmptyMessageDelayed(SHOW_WEBVIEW, SHOW_WEBVIEW_DELAY);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            XLLog.d("onPageStarted");
            WebViewFragment.this.onPageStart(url);
            showLoadingView(true);
            // INVISIBLE rather than GONE keeps the WebView laid out while the page renders behind
            // the loading view.
            showWebView(false);
        }
    };

    /**
     * An instance field, but as a final int with a constant value it still works as a case label
     * in the handler's switch.
     */
    public final int SHOW_WEBVIEW = 10;

    private View mLoadingView;

    /**
     * Both show methods check for null because the views exist only after onCreateView.
     */
    private void showLoadingView(boolean show) {
        XLLog.w("showLoadingView mLoadingView show : " + show);
        if (mLoadingView != null) {
            mLoadingView.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    private void showWebView(boolean show) {
        XLLog.w("showWebView webView show : " + show);
        if (webView != null) {
            webView.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * Progress updates are ignored, and onReceivedTitle only defers to WebChromeClientImpl.
     */
    public WebChromeClientImpl mWebChromeClient = new WebChromeClientImpl() {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
        }

    };
}
