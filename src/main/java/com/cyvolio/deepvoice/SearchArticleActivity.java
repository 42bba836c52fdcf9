/*
 * Lets the user type a query or tap a recent search, then shows results of the selected type in a
 * SearchResultFragment placed under the search box. On creation it wires the views and starts a
 * hot-word request through LoadPresent. Whichever callback ends that request (data, error or
 * empty) reads the stored history and builds its word chips. Each search hides the word sections
 * and the keyboard, creates the result fragment once and reuses it afterwards, then moves the
 * query to the front of a history list of at most ten words saved through FileUtil. searchType is
 * read by every search path and changes only when a tab is tapped.
 */
package com.cyvolio.deepvoice;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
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
import java.util.HashMap;
import java.util.List;

/**
 * 搜索文章，搜索公众号activity
 */
public class SearchArticleActivity extends AiActivity implements View.OnClickListener, TextWatcher,
        TextView.OnEditorActionListener, ILoadDataView {

    /**
     * Upper bound on stored searches. saveNewSearchHistory drops the last entry once an insert
     * makes the list one longer than this.
     */
    private static final int MAX_HISTORY_COUNT = 10;
    /**
     * FileUtil keeps the history under this name in the _deep_voice folder. SearchInfoActivity
     * uses the same pair, so both screens read and write one list.
     */
    private static final String HISTORY_SEARCH_PREF_FILE = "__history_search";

    private RowLayout historySearchRowLayout;
    /**
     * Title above the results. It starts hidden, doSearch shows it, and clearing the input hides
     * it again.
     */
    private View searchTitle;
    private View historyTitle;
    private View hotSearchLayout;
    private View historySearchLayout;

    /**
     * 用于清除上次输入搜索框中的数据
     */
    private ImageView clearInput;
    private EditText searchInput;

    private TextView clearHistory;
    //加载状态相关部件
    private View emptyView;
    private View netErrView;
    private View loadingView;

    /**
     * Runs the hot-word request and reports back through this activity's ILoadDataView callbacks.
     */
    private LoadPresent present;
    /**
     * Created on the first search and then kept, only shown or hidden, so later searches reuse it
     * with new keywords.
     */
    private SearchResultFragment searchResultFragment;
    /**
     * Most recent search first. It stays null until a load callback or the first save reads it
     * from storage.
     */
    private List<String> searchHistory;

    /* 查询类型1.搜索公众号2.搜索文章 (as SearchResultFragment parses them)*/
    private int searchType = 1;
    /**
     * Tab labels, underline cursors and tap targets. changeSearchTabView restyles the first four
     * so that one tab looks active.
     */
    private TextView searchAccountTxt;
    private TextView searchContentTxt;
    private ImageView searchAccountCursor;
    private ImageView searchContentCursor;
    private View searchArticle;
    private View searchPublic;

    /**
     * Opens this screen from the given activity with a cross-fade instead of the default window
     * animation.
     */
    public static void startSearchActivity(Activity activity) {
        Intent it = new Intent(activity, SearchArticleActivity.class);
        activity.startActivity(it);
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_article_info);
        findViewById(R.id.cancel_search).setOnClickListener(this);
        findViewById(R.id.do_search).setOnClickListener(this);
        findViewById(R.id.search_top_divide_line).setVisibility(View.GONE);
        emptyView = findViewById(R.id.empty_view);
        netErrView = findViewById(R.id.net_error_view);
        loadingView = findViewById(R.id.loading_view);
        netErrView.setOnClickListener(this);
        searchArticle = findViewById(R.id.search_tab_content);
        searchPublic = findViewById(R.id.search_tab_account);
        searchArticle.setOnClickListener(this);
        searchPublic.setOnClickListener(this);
        searchAccountTxt = (TextView) findViewById(R.id.search_account_txt);
        searchContentTxt = (TextView) findViewById(R.id.search_content_txt);
        searchAccountCursor = (ImageView) findViewById(R.id.search_account_cursor);
        searchContentCursor = (ImageView) findViewById(R.id.search_content_cursor);
        searchTitle = findViewById(R.id.search_title);
        searchTitle.setVisibility(View.GONE);
        historySearchRowLayout = (RowLayout) findViewById(R.id.history_search_words);
        historyTitle = findViewById(R.id.history_title);
        hotSearchLayout = findViewById(R.id.hot_search);
        historySearchLayout = findViewById(R.id.history_search);
        clearInput = (ImageView) findViewById(R.id.clearInput);
        searchInput = (EditText) findViewById(R.id.searchInputEditText);
        clearHistory = (TextView) findViewById(R.id.clear_history);

        clearInput.setOnClickListener(this);
        clearHistory.setOnClickListener(this);

        // The clear button starts hidden until afterTextChanged sees text.
        clearInput.setVisibility(View.INVISIBLE);

        searchInput.addTextChangedListener(this);
        searchInput.setOnEditorActionListener(this);
        // The presenter must exist before doKeyWordsRequest, which uses it at once. History is not
        // read here but in the callback that ends that request.
        present = new LoadPresent<>(this);
        doKeyWordsRequest();
    }

    /**
     * 请求热词列表
     */
    private void doKeyWordsRequest() {
        HotWordsApiRequest hotWordsApiRequest = new HotWordsApiRequest();
        // The reply arrives as a HotWorsInfo in setDataView, or through showErrorView or
        // showEmptyView. All three then restore the history.
        present.loadData(hotWordsApiRequest, HotWorsInfo.class, false, 1);
    }

    /**
     * Replaces the in-memory list with the stored one and always leaves searchHistory non-null. A
     * missing or empty store gives a new empty list and hides the history title; otherwise the
     * title is shown. The chips are then rebuilt from the list.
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
     * A repeated word is moved to the front, not added twice. Example: with 10 entries a..j,
     * saving "k" gives k,a..i, and saving "c" gives c,a,b,d..j. Either way the list stays at 10.
     * Null or empty input skips the update but still writes the list, which is how clear_history
     * saves the cleared list. Before the hot-word load has restored the history, it is read here.
     */
    private void saveNewSearchHistory(String newSearch) {
        if (searchHistory == null) {
            restoreSearchHistory();
        }
        if (!TextUtils.isEmpty(newSearch)) {
            searchHistory.remove(newSearch);
            searchHistory.add(0, newSearch);
            // At most one entry is added per call, so removing a single tail entry is enough to
            // restore the limit.
            if (searchHistory.size() > MAX_HISTORY_COUNT) {
                searchHistory.remove(searchHistory.size() - 1);
            }
        }
        FileUtil.saveObject(AppConfig.getContext(), "_deep_voice",HISTORY_SEARCH_PREF_FILE, searchHistory);
    }

    /**
     * Index 0 marks the search_account views active; any other index marks the search_content
     * views active. The active label gets the main color, its cursor is visible and the other
     * cursor is invisible, and each label gets an active or inactive icon on its left.
     */
    public void changeSearchTabView(int tabIndex) {
        Resources res = getResources();
        if (tabIndex == 0) {
            searchAccountTxt.setTextColor(res.getColor(R.color.app_main_color));
            searchContentTxt.setTextColor(res.getColor(R.color.common_item_text_color));
            searchAccountCursor.setVisibility(View.VISIBLE);
            searchContentCursor.setVisibility(View.INVISIBLE);
            Drawable accountDrawable = res.getDrawable(R.drawable.search_public_active);
            Drawable contentDrawable = res.getDrawable(R.drawable.search_content_inactive);
            accountDrawable.setBounds(0, 0, accountDrawable.getMinimumWidth(), accountDrawable.getMinimumHeight());
            // setCompoundDrawables draws with bounds that are already set, so they must be set
            // first. Both icons take the account drawable's minimum size, so the two labels show
            // icons of one size.
            contentDrawable.setBounds(0, 0, accountDrawable.getMinimumWidth(), accountDrawable.getMinimumHeight());
            // 画在左边
            searchAccountTxt.setCompoundDrawables(accountDrawable, null, null, null);
            searchContentTxt.setCompoundDrawables(contentDrawable, null, null, null);
        }  else {
            searchContentTxt.setTextColor(getResources().getColor(R.color.app_main_color));
            searchAccountTxt.setTextColor(getResources().getColor(R.color.common_item_text_color));
            searchContentCursor.setVisibility(View.VISIBLE);
            searchAccountCursor.setVisibility(View.INVISIBLE);
            Drawable accountDrawable = res.getDrawable(R.drawable.search_public_inactive);
            Drawable contentDrawable = res.getDrawable(R.drawable.search_content_active);
            accountDrawable.setBounds(0, 0, accountDrawable.getMinimumWidth(), accountDrawable.getMinimumHeight());
            contentDrawable.setBounds(0, 0, accountDrawable.getMinimumWidth(), accountDrawable.getMinimumHeight());
            // 画在左边
            searchAccountTxt.setCompoundDrawables(accountDrawable, null, null, null);
            searchContentTxt.setCompoundDrawables(contentDrawable, null, null, null);
        }
    }
    @Override
    public void onClick(View v) {
        // The input is read on every click, but only the tab and do_search cases use it. The
        // search_item case replaces it with the tapped word.
        String words = searchInput.getText().toString().trim();
        switch (v.getId()) {
            // The list is cleared in memory first, then saveNewSearchHistory(null) writes the
            // empty list without adding a word. Before the hot-word load has restored the history
            // there is no list yet, and an empty one is what gets written.
            case R.id.clear_history:
                historyTitle.setVisibility(View.GONE);
                if (searchHistory == null) {
                    searchHistory = new ArrayList<>();
                }
                searchHistory.clear();
                saveNewSearchHistory(null);
                buildwordsRowLayout(historySearchRowLayout, searchHistory);
                break;
            // A tab tap updates searchType and restyles the tabs, then searches the current input
            // at once, even when it is empty. An empty query is searched but never added to
            // history.
            case R.id.search_tab_account:
                searchType = 1;
                changeSearchTabView(0);
                doSearch(v , words, searchType);
                break;
            case R.id.search_tab_content:
                searchType = 2;
                changeSearchTabView(1);
                doSearch(v , words, searchType);
                break;
            // History chips arrive here. The chip's own text is the query, and the current tab's
            // type is kept.
            case R.id.search_item:
                StatHelper.onEvent(this, "id_click_label_search");
                words = ((TextView) v).getText().toString().trim();
                doSearch(v, words, searchType);
                break;
            case R.id.cancel_search:
                finish();
                break;
            case R.id.do_search:
                StatHelper.onEvent(this, "id_input_search");
                doSearch(v, words, searchType);
                break;
            // Hides the result fragment rather than removing it, so the next search can reuse it.
            case R.id.clearInput:
                clearInput.setVisibility(View.INVISIBLE);
                searchInput.setText("");
                if (searchResultFragment != null) {
                    getSupportFragmentManager().beginTransaction().hide(searchResultFragment).commit();
                }
                searchTitle.setVisibility(View.GONE);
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
        // setText also passes through here.
        boolean isEmptyString = TextUtils.isEmpty(s);
        clearInput.setVisibility(isEmptyString ? View.GONE : View.VISIBLE);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Returns true for the search action even when the input is blank, so that key is always
        // consumed. Other actions return false and get default handling.
        boolean ret = false;
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            String searchContent = searchInput.getText().toString().trim();
            if (!TextUtils.isEmpty(searchContent)) {
                doSearch(v, searchContent, searchType);
            }
            ret = true;
        }
        return ret;
    }

    /**
     * The statistics event is built first. Type 1 is labelled Article, type 2 WxOfficeAccount, and
     * any other type sends the event with no label.
     */
    private void doSearch(View view, String searchText, int type) {
        HashMap<String ,String> data = new HashMap<>();
        if (type == 1) {
            data.put("searchType", "Article");
        } else if (type == 2) {
            data.put("searchType", "WxOfficeAccount");
        }
        StatHelper.onEvent(this,"click_do_search", data);
        // Hides both word sections and the keyboard, then writes the query back into the box. For
        // a chip tap this puts the tapped word in the input and shows the clear button.
        hotSearchLayout.setVisibility(View.GONE);
        historySearchLayout.setVisibility(View.GONE);
        ViewUtil.hideKeyboard(this, view);
        searchInput.setText(searchText);
        searchTitle.setVisibility(View.VISIBLE);
        // On the first search, a new fragment replaces whatever is in search_content and takes its
        // keywords and type as arguments. Later searches show the kept fragment, pass it the new
        // keywords and type, reset its paging and request data again with its userId.
        if (searchResultFragment == null) {
            searchResultFragment = SearchResultFragment.newInstance(searchText, type);
            getSupportFragmentManager().beginTransaction().replace(R.id.search_content, searchResultFragment).commit();
        } else {
            getSupportFragmentManager().beginTransaction().show(searchResultFragment).commit();
            searchResultFragment.setKeywordsAndType(searchText, type);
            searchResultFragment.resetPage();
            searchResultFragment.doFirstHttpRequest(searchResultFragment.userId);
        }
        // Runs for every search, including empty tab-triggered ones, but saveNewSearchHistory only
        // adds non-empty words.
        saveNewSearchHistory(searchText);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (searchInput != null) {
            ViewUtil.hideKeyboard(this, searchInput);
        }
        // The page name here must match the one given to onPageStart in onResume, so the analytics
        // page start and end pair up.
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
        // Visibility is set before the chips are rebuilt. removeAllViews keeps repeated calls from
        // stacking duplicate chips.
        rowLayout.setVisibility(MiscUtil.isEmpty(wordsList) ? View.GONE : View.VISIBLE);
        rowLayout.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(this);
        TextView mHotWordsView;
        for (String string : wordsList) {
            // Inflated with the row as parent for its layout params but not attached, then added
            // explicitly. Each chip's click comes back to this activity's onClick.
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
        // Any reply hides the error and empty views, and the history is restored whatever the
        // payload.
        netErrView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        if (object instanceof HotWorsInfo) {
        HotWorsInfo hotWorsInfo = (HotWorsInfo) object;
            if (hotWorsInfo.code == 0) {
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
    public void showErrorView(Throwable e, int reqType) {
        // A failed hot-word request hides the hot section but still shows the stored history.
        hotSearchLayout.setVisibility(View.GONE);
        restoreSearchHistory();
    }

    @Override
    public void showEmptyView(int reqType) {
        // No hot words are handled the same way as an error: the hot section is hidden and the
        // history shown.
        hotSearchLayout.setVisibility(View.GONE);
        restoreSearchHistory();
    }

    @Override
    public void loadFinish() {

    }


}
