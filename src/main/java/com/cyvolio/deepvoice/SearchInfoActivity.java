/*
 * Lets the user search by typing or by tapping a hot or recent word, and shows the results in a
 * SearchResultFragment below the search box. On creation it starts a hot-word request through
 * LoadPresent. A successful reply fills the hot-word chips, and every ending of the request (data,
 * error, empty) reloads the stored history chips. Clearing the input hides the results, brings
 * back both word sections and repeats that request. Each search hides the word sections, creates
 * the result fragment once and reuses it afterwards, then records the query in a history list of
 * at most ten words saved through FileUtil.
 */
package com.cyvolio.deepvoice;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.cyvolio.deepvoice.bean.HotWorsInfo;
import com.cyvolio.deepvoice.config.AiActivity;
import com.cyvolio.deepvoice.config.AppConfig;
import com.cyvolio.deepvoice.net.api.HotWordsApiRequest;
import com.cyvolio.deepvoice.net.load.ILoadDataView;
import com.cyvolio.deepvoice.net.load.LoadPresent;
import com.cyvolio.deepvoice.plugin.SearchResultFragment;
import com.cyvolio.deepvoice.utils.FileUtil;
import com.cyvolio.deepvoice.utils.MiscUtil;
import com.cyvolio.deepvoice.utils.ViewUtil;
import com.cyvolio.deepvoice.utils.stat.StatHelper;
import com.cyvolio.deepvoice.views.RowLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Search screen showing hot words and recent searches. Results use one fixed type, 2, and the
 * history file is shared with SearchArticleActivity.
 */
public class SearchInfoActivity extends AiActivity implements View.OnClickListener, TextWatcher,
        TextView.OnEditorActionListener,ILoadDataView {

    /**
     * Upper bound on stored searches, enforced in saveNewSearchHistory by dropping the tail entry.
     */
    private static final int MAX_HISTORY_COUNT = 10;
    /**
     * restoreSearchHistory reads the list and saveNewSearchHistory writes it, both under this name
     * in the _deep_voice folder.
     */
    private static final String HISTORY_SEARCH_PREF_FILE = "__history_search";
    private RowLayout historySearchRowLayout;
    /**
     * Holds the hot-word chips. setDataView fills it when the reply's code is 0.
     */
    private RowLayout hotSearchRowLayout;
    private View historyTitle;
    private View hotSearchLayout;
    private View historySearchLayout;
    private ImageView clearInput;
    private EditText searchInput;
    private TextView dosearch;
    private TextView cancel;
    private TextView clearHistory;
    //加载状态相关部件
    private View emptyView;
    private View netErrView;
    private View loadingView;

    private LoadPresent present;
    /**
     * Created on the first search and then kept. Later searches show it again with new keywords.
     */
    private SearchResultFragment searchResultFragment;
    /**
     * Most recent first. It stays null until a load callback or the first save reads storage.
     */
    private List<String> searchHistory;

    /**
     * Opens this screen from the given activity with a cross-fade instead of the default window
     * animation.
     */
    public static void startSearchActivity(Activity activity) {
        Intent it = new Intent(activity, SearchInfoActivity.class);
        activity.startActivity(it);
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_info);
        emptyView = findViewById(R.id.empty_view);
        netErrView = findViewById(R.id.net_error_view);
        loadingView = findViewById(R.id.loading_view);
        netErrView.setOnClickListener(this);
        hotSearchRowLayout = (RowLayout) findViewById(R.id.hot_search_words);
        historySearchRowLayout = (RowLayout) findViewById(R.id.history_search_words);
        historyTitle = findViewById(R.id.history_title);
        hotSearchLayout = findViewById(R.id.hot_search);
        historySearchLayout = findViewById(R.id.history_search);
        clearInput = (ImageView) findViewById(R.id.clearInput);
        searchInput = (EditText) findViewById(R.id.searchInputEditText);
        dosearch = (TextView) findViewById(R.id.do_search);
        cancel = (TextView) findViewById(R.id.cancel_search);
        clearHistory = (TextView) findViewById(R.id.clear_history);

        clearInput.setOnClickListener(this);
        dosearch.setOnClickListener(this);
        cancel.setOnClickListener(this);
        clearHistory.setOnClickListener(this);

        clearInput.setVisibility(View.INVISIBLE);
        // do_search starts invisible, so the keyboard search action and the word chips are what
        // start searches.
        dosearch.setVisibility(View.INVISIBLE);
        cancel.setVisibility(View.VISIBLE);

        searchInput.addTextChangedListener(this);
        searchInput.setOnEditorActionListener(this);
        // The presenter must exist before doKeyWordsRequest uses it. History is read in the
        // callback that ends the request, not here.
        present = new LoadPresent<>(this);
        doKeyWordsRequest();
    }

    /**
     * 请求热词列表
     */
    private void doKeyWordsRequest() {
        HotWordsApiRequest hotWordsApiRequest = new HotWordsApiRequest();
        // The reply arrives in setDataView, showErrorView or showEmptyView, and each of them
        // reloads the history.
        present.loadData(hotWordsApiRequest, HotWorsInfo.class, false, 1);
    }

    /**
     * Replaces the in-memory list with the stored one and always leaves it non-null. A missing or
     * empty store gives a new empty list and hides the title. The chips are then rebuilt.
     */
    private void restoreSearchHistory() {
        searchHistory = (List<String>) FileUtil.getObject(AppConfig.getContext(),
                "_deep_voice", HISTORY_SEARCH_PREF_FILE, List.class);
        if (searchHistory == null || searchHistory.size() == 0) {
            searchHistory = new ArrayList<>();
            historyTitle.setVisibility(View.GONE);
        } else {
            historyTitle.setVisibility(View.VISIBLE);
        }
        buildwordsRowLayout(historySearchRowLayout, searchHistory);
    }

    /**
     * Moves a repeated word to the front and trims to MAX_HISTORY_COUNT. Empty input still
     * rewrites the stored list unchanged. Before the hot-word load has restored the history, it is
     * read here.
     */
    private void saveNewSearchHistory(String newSearch) {
        if (searchHistory == null) {
            restoreSearchHistory();
        }
        if (!TextUtils.isEmpty(newSearch)) {
            searchHistory.remove(newSearch);
            searchHistory.add(0, newSearch);
            // Only one word is added per call, so one tail removal restores the limit of ten.
            if (searchHistory.size() > MAX_HISTORY_COUNT) {
                searchHistory.remove(searchHistory.size() - 1);
            }
        }
        FileUtil.saveObject(AppConfig.getContext(), "_deep_voice",HISTORY_SEARCH_PREF_FILE, searchHistory);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.clear_history:
                historyTitle.setVisibility(View.GONE);
                // clear must run before the save so that the empty list is what gets written.
                // Before the hot-word load has restored the history there is no list yet.
                if (searchHistory == null) {
                    searchHistory = new ArrayList<>();
                }
                searchHistory.clear();
                saveNewSearchHistory(null);
                buildwordsRowLayout(historySearchRowLayout, searchHistory);
                break;
            // Hot chips and history chips both arrive here, and the tapped word becomes the query.
            case R.id.search_item:
                StatHelper.onEvent(this, "id_click_label_search");
                String words = ((TextView) v).getText().toString().trim();
                doSearch(v, words);
                break;
            case R.id.cancel_search:
                finish();
                break;
            case R.id.do_search:
                StatHelper.onEvent(this, "id_input_search");
                // words was declared in the search_item case. Switch cases share one scope, so
                // here it is only assigned.
                words = searchInput.getText().toString().trim();
                doSearch(v, words);
                break;
            // Hides the fragment rather than removing it, so it can be reused. It then shows both
            // word sections again and repeats the hot-word request, whose callbacks also reload
            // the history chips.
            case R.id.clearInput:
                clearInput.setVisibility(View.INVISIBLE);
                searchInput.setText("");
                if (searchResultFragment != null) {
                    getSupportFragmentManager().beginTransaction().hide(searchResultFragment).commit();
                }
                hotSearchLayout.setVisibility(View.VISIBLE);
                historySearchLayout.setVisibility(View.VISIBLE);
                doKeyWordsRequest();
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Empty text hides the clear button with GONE, and any character shows it. doSearch's
        // setText also triggers this.
        boolean isEmptyString = TextUtils.isEmpty(s);
        clearInput.setVisibility(isEmptyString ? View.GONE : View.VISIBLE);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Returns true for the search action even when the input is blank, so that key is always
        // consumed. Other actions return false.
        boolean ret = false;
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            String searchContent = searchInput.getText().toString().trim();
            if (!TextUtils.isEmpty(searchContent)) {
                doSearch(v, searchContent);
            }
            ret = true;
        }
        return ret;
    }

    /**
     * Hides the word sections and the keyboard, then writes the query into the box. For a chip tap
     * this puts the word in the input and lets afterTextChanged show the clear button.
     */
    private void doSearch(View view, String searchText) {
        hotSearchLayout.setVisibility(View.GONE);
        historySearchLayout.setVisibility(View.GONE);
        ViewUtil.hideKeyboard(this, view);
        searchInput.setText(searchText);
        if (searchResultFragment == null) {
            // The first search places a new fragment in search_content with the query and type 2
            // as its starting values.
            searchResultFragment = SearchResultFragment.newInstance(searchText, 2);
            getSupportFragmentManager().beginTransaction().replace(R.id.search_content, searchResultFragment).commit();
        } else {
            getSupportFragmentManager().beginTransaction().show(searchResultFragment).commit();
            // The reused fragment gets the new keywords before its search restarts from page 1.
            searchResultFragment.setKeywordsAndType(searchText, 2);
            searchResultFragment.doFirstHttpRequest(searchResultFragment.userId);
        }
        // 每搜索一次记录一次
        saveNewSearchHistory(searchText);
    }

    @Override
    protected void onPause() {
        // Closes the keyboard when leaving. The page name must match the onPageStart call in
        // onResume so the analytics start and end pair up.
        super.onPause();
        if (searchInput != null) {
            ViewUtil.hideKeyboard(this, searchInput);
        }
        MobclickAgent.onPageEnd("SearchInfoActivity");
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("SearchInfoActivity");
    }

    /***
     * 创建搜索词列表
     */
    private void buildwordsRowLayout(RowLayout rowLayout, List<String> wordsList) {
        // Visibility is set before rebuilding. removeAllViews keeps repeated calls, such as each
        // reload after clearing the input, from stacking duplicate chips.
        rowLayout.setVisibility(MiscUtil.isEmpty(wordsList) ? View.GONE : View.VISIBLE);
        rowLayout.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(this);
        TextView mHotWordsView;
        for (String string : wordsList) {
            // Inflated with the row as parent for its layout params but not attached, then added
            // explicitly. Each chip's click comes back to onClick.
            mHotWordsView = (TextView) inflater.inflate(R.layout.row_layout_item, rowLayout, false);
            mHotWordsView.setText(string);
            mHotWordsView.setOnClickListener(this);
            rowLayout.addView(mHotWordsView);
        }
    }

    @Override
    public void showLoadingView(int rspType) {
        // Hides both other state views so only the loading indicator shows. rspType is not used.
        emptyView.setVisibility(View.GONE);
        netErrView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLoadingView() {
    loadingView.setVisibility(View.GONE);
    }

    @Override
    public void setDataView(Object object) {
        // Hot chips are rebuilt from the data array only when the reply is a HotWorsInfo with code
        // 0. The history is restored for any reply.
        netErrView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        if (object instanceof HotWorsInfo) {
        HotWorsInfo hotWorsInfo = (HotWorsInfo) object;
            if (hotWorsInfo.code == 0) {
                buildwordsRowLayout(hotSearchRowLayout, Arrays.asList(hotWorsInfo.data));
            }
        }
        restoreSearchHistory();
    }

    @Override
    public void setDataView() {
    }

    @Override
    public void setDataListView(List dataList) {

    }

    @Override
    public void showErrorView(Throwable e,int reqType) {
        // A failed hot-word request hides the hot section but still shows the stored history.
        hotSearchLayout.setVisibility(View.GONE);
        restoreSearchHistory();
    }

    @Override
    public void showEmptyView(int reqType) {
        // No hot words are handled like an error: the hot section is hidden and the history shown.
        hotSearchLayout.setVisibility(View.GONE);
        restoreSearchHistory();
    }

    @Override
    public void loadFinish() {

    }


}
