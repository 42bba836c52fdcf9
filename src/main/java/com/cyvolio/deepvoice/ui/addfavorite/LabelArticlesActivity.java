/*
 * Hosts a LabelArticleFragment for one label under a title bar that shows the label's title, with
 * a back button that finishes the activity. Callers launch it through startActivity, which packs
 * the label id and title into intent extras that onCreate reads back, defaulting to 0 and an empty
 * string. Page start and page end are reported to analytics in onResume and onPause.
 */
package com.cyvolio.deepvoice.ui.addfavorite;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.cyvolio.deepvoice.R;
import com.cyvolio.deepvoice.config.AiActivity;

/**
 * 标签文章列表页
 */

public class LabelArticlesActivity extends AiActivity {

    /**
     * Intent extra keys, which startActivity and onCreate must use alike.
     */
    private final static String LABLE_ID_KEY = "LabelIdKey";
    private final static String TITLE_KEY = "TitlteKey";

    private TextView mTvTitleCenter;
    private ImageView mImgBack;

    private long labelId;
    private LabelArticleFragment mFragment;
    private String title = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_labelacticle);

        labelId = getIntent().getLongExtra(LABLE_ID_KEY, 0);
        title = getIntent().getStringExtra(TITLE_KEY);

        // A missing title extra becomes empty text for the title bar.
        if (title == null) {
            title = "";
        }

        initView();

        // The fragment receives labelId through its own arguments bundle. A recreated activity
        // takes the fragment the fragment manager restored.
        if (savedInstanceState == null) {
            mFragment = LabelArticleFragment.newInstance(labelId);
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, mFragment)
                    .commit();
        } else {
            mFragment = (LabelArticleFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        }

    }

    private void initView() {
        mTvTitleCenter = (TextView) findViewById(R.id.tv_titlebar_title_center);
        mTvTitleCenter.setVisibility(View.VISIBLE);
        mTvTitleCenter.setText(title);
        mImgBack = (ImageView) findViewById(R.id.img_back);

        mImgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    /**
     * Static launcher; a null title is turned into an empty string by onCreate.
     */
    public static void startActivity(Context from, long labelId, String title) {
        Intent intent = new Intent(from, LabelArticlesActivity.class);
        intent.putExtra(LABLE_ID_KEY, labelId);
        intent.putExtra(TITLE_KEY, title);
        from.startActivity(intent);
    }

    /**
     * onPageStart here pairs with onPageEnd in onPause, so each visible period is recorded under
     * the same page name.
     */
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("LabelArticlesActivity");
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("LabelArticlesActivity");
    }
}
