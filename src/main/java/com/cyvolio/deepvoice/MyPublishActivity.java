/*
 * Hosts a WebViewFragment that loads the URL passed in the intent, or a default publish page when
 * none is given. It can also show a title bar. The two static startActivity overloads open it only
 * for a logged-in user and otherwise show a login prompt toast. Activity results are passed on to
 * the fragment's WebChromeClient, so a page that starts another activity gets its result back.
 */
package com.cyvolio.deepvoice;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.cyvolio.deepvoice.config.AiActivity;
import com.cyvolio.deepvoice.config.DeepVoiceConfig;
import com.cyvolio.deepvoice.utils.ToastUtils;
import com.cyvolio.deepvoice.webview.WebViewFragment;

public class MyPublishActivity extends AiActivity {
    /**
     * Intent extra keys. SHOW_TITLE and TITLE_NAME control the title bar, and URL_KEY carries the
     * page to load.
     */
    public static final String SHOW_TITLE = "show_tile";
    public static final String TITLE_NAME = "tile_name";
    /**
     * Fallback page used when the intent carries no URL or an empty one.
     */
    String myPublishUrl = "http://203.0.113.10:9999/#column";
    public static final String URL_KEY = "url";
    private WebViewFragment webViewFragment;
    /**
     * The page URL, settled in onCreate before the fragment is created.
     */
    private String url = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_fragment_activity);
        // Without URL_KEY (the drawer's publish cell) the publish page is loaded.
        url = getIntent().getStringExtra(URL_KEY);
        if (TextUtils.isEmpty(url)) {
            url = myPublishUrl;
        }
        // The title bar is made visible only when the flag is true and the title is non-empty;
        // otherwise it is left as the layout defines it.
        boolean showTile = getIntent().getBooleanExtra(SHOW_TITLE, false);
        String title = getIntent().getStringExtra(TITLE_NAME);
        if (showTile && !TextUtils.isEmpty(title)) {
            findViewById(R.id.titlebar).setVisibility(View.VISIBLE);
            findViewById(R.id.divider).setVisibility(View.VISIBLE);
            // Hides the static play icon only; the wave view keeps its layout state.
            findViewById(R.id.img_play_state_icon).setVisibility(View.GONE);
            ((TextView)findViewById(R.id.title)).setText(title);
            findViewById(R.id.left_back).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MyPublishActivity.this.finish();
                }
            });
        }
        // After recreation the fragment manager has restored the page, which then gets the results.
        if (savedInstanceState == null) {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            webViewFragment = WebViewFragment.newInstance(url);
            fragmentTransaction.add(R.id.content, webViewFragment).commit();
        } else {
            webViewFragment = (WebViewFragment) getSupportFragmentManager().findFragmentById(R.id.content);
        }
    }

    /**
     * Does not set SHOW_TITLE, so onCreate reads false and skips the title bar.
     */
    public static void startActivity(Context from, String url) {
        if (DeepVoiceConfig.userInfo != null && DeepVoiceConfig.isLogin) {
            Intent intent_news = new Intent(from, MyPublishActivity.class);
            intent_news.putExtra(URL_KEY, url);
            from.startActivity(intent_news);
        } else {
            ToastUtils.showToastOnce("请登录之后发布书摘");
        }
    }



    /**
     * Same login check as above, and also passes the title bar flag and text read in onCreate.
     */
    public static void startActivity(Context from, String url,boolean showTitle, String title){
        if (DeepVoiceConfig.userInfo != null && DeepVoiceConfig.isLogin) {
            Intent intent_news = new Intent(from, MyPublishActivity.class);
            intent_news.putExtra(URL_KEY, url);
            intent_news.putExtra(SHOW_TITLE, showTitle);
            intent_news.putExtra(TITLE_NAME, title);
            from.startActivity(intent_news);
        } else {
            ToastUtils.showToastOnce("请登录之后发布书摘");
        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards the result without calling super. It is skipped only if no fragment was created
        // or restored in onCreate.
        if (null != webViewFragment) {
            webViewFragment.mWebChromeClient.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page timing is paired with onPageEnd in onPause.
        MobclickAgent.onPageStart("MyPublishActivity");
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("MyPublishActivity");
    }

}
