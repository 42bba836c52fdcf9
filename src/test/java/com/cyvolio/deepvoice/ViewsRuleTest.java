/*
 * Checks single views and beans of the app, each built on its own bare Activity, without going
 * through the app's screens. drag and release synthesize touch events at x 100, leaving a gesture
 * open between them, and spans turns a TextView's spans into a compact string for exact
 * comparison. Most tests call setUpHost first; the checkbox and article-equality tests skip it.
 */
package com.cyvolio.deepvoice;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvolio.deepvoice.adapter.FilesAdapter;
import com.cyvolio.deepvoice.adapter.SimpleAdapter;
import com.cyvolio.deepvoice.bean.ArticleInfo;
import com.cyvolio.deepvoice.bean.FileInfo;
import com.cyvolio.deepvoice.bean.SelectedForm;
import com.cyvolio.deepvoice.config.DeepVoiceConfig;
import com.cyvolio.deepvoice.emphasis.EmphasisTextView;
import com.cyvolio.deepvoice.emphasis.HighlightMode;
import com.cyvolio.deepvoice.fragment.MyListView;
import com.cyvolio.deepvoice.mediaPlayer.Section;
import com.cyvolio.deepvoice.mediaPlayer.Segment;
import com.cyvolio.deepvoice.pulltorefresh.PullToRefreshBase;
import com.cyvolio.deepvoice.pulltorefresh.PullToRefreshListView;
import com.cyvolio.deepvoice.ui.play.PlayerUIItem;
import com.cyvolio.deepvoice.ui.play.SectionNewAdapter;
import com.cyvolio.deepvoice.views.LineItemView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The rules the list screens and the player rest on: row click position, sentence highlighting, the pull list, checkbox cells, article equality. */
@RunWith(RobolectricTestRunner.class)
public class ViewsRuleTest {

    private static List<FileInfo> files() {
        // A new mutable list on each call, so no test shares a list instance with another.
        return new ArrayList<FileInfo>(Arrays.asList(new FileInfo("/a", "a"), new FileInfo("/b", "b"), new FileInfo("/c", "c")));
    }

    @Test
    public void rowClickReportsTheAdapterPositionBelowAHeader() {
        TestHost.setUpHost();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ListView listView = new ListView(activity);
        // With one header, child 0 is the header and children 1 to 3 are the files a, b and c.
        listView.addHeaderView(new TextView(activity));
        final FilesAdapter adapter = new FilesAdapter(activity, files());
        final List<String> clicked = new ArrayList<String>();
        adapter.setOnItemClickListener(new SimpleAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(ViewGroup parent, View view, int position, long id) {
                clicked.add(position + ":" + adapter.getItem(position).name);
            }
        });
        listView.setAdapter(adapter);
        activity.setContentView(listView);
        // Idling lets the list lay out, so its child views exist before they are clicked.
        ShadowLooper.idleMainLooper();
        // Child 3 is file c. The listener has to receive adapter position 2, not the list position
        // 3 that counts the header.
        listView.getChildAt(3).performClick();
        assertEquals(Arrays.asList("2:c"), clicked);
    }

    private static String spans(TextView view) {
        // Each span is written as the first letter of its class (F foreground, B background), then
        // start-end, then the colour as eight hex digits. Any span that is not a
        // ForegroundColorSpan is read as a BackgroundColorSpan.
        Spanned text = (Spanned) view.getText();
        StringBuilder sb = new StringBuilder();
        for (Object span : text.getSpans(0, text.length(), Object.class)) {
            int color = span instanceof ForegroundColorSpan ? ((ForegroundColorSpan) span).getForegroundColor()
                    : ((BackgroundColorSpan) span).getBackgroundColor();
            sb.append(span.getClass().getSimpleName().charAt(0)).append(text.getSpanStart(span)).append('-')
                    .append(text.getSpanEnd(span)).append(String.format("#%08X ", color));
        }
        return sb.toString().trim();
    }

    @Test
    public void highlightMarksBothTextsInTextOrBackgroundModeRespectingCase() {
        TestHost.setUpHost();
        EmphasisTextView view = new EmphasisTextView(Robolectric.buildActivity(Activity.class).setup().get(), null);
        // The indexes are 读0 书1, Train at 3 to 7, train at 9 to 13, and 读书 at 15 to 16, so the
        // ranges with exclusive ends are 3-8, 9-14, 0-2 and 15-17.
        view.setText("读书 Train train 读书");
        view.setTextToHighlight("train");
        // A colour given without alpha comes out fully opaque, as FF in the span.
        view.setTextHighlightColor("#f17c36");
        view.setTextToHighlightExt("读书");
        view.setTextHighlightColorExt("#A24F51B5");
        view.setCaseInsensitive(true);
        view.setHighlightMode(HighlightMode.TEXT);
        view.highlight();
        // With case ignored, Train and train both match, and each text keeps its own colour.
        assertEquals("F3-8#FFF17C36 F9-14#FFF17C36 F0-2#A24F51B5 F15-17#A24F51B5", spans(view));

        view.setTextToHighlightExt("");
        view.setCaseInsensitive(false);
        view.setHighlightMode(HighlightMode.BACKGROUND);
        // Only the lowercase train matches once case counts, and none of the first run's spans
        // remain, so a new highlight replaces the previous spans.
        view.highlight();
        assertEquals("B9-14#FFF17C36", spans(view));
    }

    private static void drag(View view, float fromY, float toY) {
        // The down time and the event times share one base, so the move comes 50 ms after the down
        // and the release 100 ms after it. drag sends no up event, leaving the view mid-gesture.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, toY, 0));
    }

    private static void release(View view, float y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, y, 0));
    }

    @Test
    public void pullPastTheTopAndTheBottomFiresTheTwoCallbacks() {
        TestHost.setUpHost();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PullToRefreshListView pull = new PullToRefreshListView(activity, Robolectric.buildAttributeSet().build());
        // BOTH enables pulling at both ends; the proxy for (false, true) is the end one, whose
        // release label appears once an upward pull passes the release point.
        pull.setMode(PullToRefreshBase.Mode.BOTH);
        pull.getLoadingLayoutProxy(false, true).setReleaseLabel("松开加载更多");
        final List<String> calls = new ArrayList<String>();
        pull.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                calls.add("down");
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                calls.add("up");
            }
        });
        pull.setAdapter(new FilesAdapter(activity, files()));
        activity.setContentView(pull);
        ShadowLooper.idleMainLooper();

        // A 300-pixel downward drag from the top of the list starts the pull-down; the callback
        // fires on release.
        drag(pull, 50, 350);
        release(pull, 350);
        assertEquals(Arrays.asList("down"), calls);
        // The refresh has to be marked complete before a second pull can begin.
        pull.onRefreshComplete();

        // Three rows already fill the list to its end, so a 300-pixel upward drag pulls past the
        // bottom, and the end label shows before the finger lifts.
        drag(pull, 350, 50);
        assertTrue(TestHost.screenText(pull).contains("松开加载更多"));
        release(pull, 50);
        assertEquals(Arrays.asList("down", "up"), calls);
    }

    @Test
    public void aCheckboxCellGivenANewKeyLeavesTheOldKeysValue() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        prefs.edit().putBoolean("cell_old", true).putBoolean("cell_new", false).commit();
        LineItemView cell = new LineItemView(activity);
        // The cell is bound to cell_old and then rebound to cell_new.
        cell.setCheckBoxPreference("cell_old", true);
        cell.setCheckBoxPreference("cell_new", true);
        cell.findViewById(R.id.tableItemCheckBox).performClick();
        // cell_new started false, so reading true shows that the click wrote the new key. cell_old
        // would have flipped to false if the old binding still wrote it.
        assertTrue(prefs.getBoolean("cell_old", false));
        assertTrue(prefs.getBoolean("cell_new", false));
    }

    @Test
    public void equalArticlesAreOneInAHashSet() {
        // a and b differ only in id, which a never sets and b sets to 12. For the set to keep one
        // entry, ArticleInfo's equals and hashCode must treat the two as equal.
        SelectedForm a = new SelectedForm();
        a.title = "喝水这件小事";
        a.file_hash = "h12";
        a.author = "林晓";
        SelectedForm b = new SelectedForm();
        b.title = a.title;
        b.file_hash = a.file_hash;
        b.author = a.author;
        b.id = 12L;
        Set<ArticleInfo> played = new HashSet<ArticleInfo>(Arrays.asList(new ArticleInfo(a), new ArticleInfo(b)));
        assertEquals(1, played.size());
        assertTrue(played.contains(new ArticleInfo(b)));
    }

    @Test
    public void playerListScrollReportsIdleWithNoTargetOrOneItCannotReach() {
        TestHost.setUpHost();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ListView list = new ListView(activity);
        List<String> rows = new ArrayList<String>();
        // A hundred rows, so the list can scroll well past one screen in both directions.
        for (int i = 0; i < 100; i++) {
            rows.add("row " + i);
        }
        list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, rows));
        activity.setContentView(list);
        MyListView scroller = new MyListView();
        scroller.setListView(list);
        final List<Integer> states = new ArrayList<Integer>();
        scroller.setOnScrollListener(new MyListView.OnScrollListener() {
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                states.add(scrollState);
            }

            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        // Starting at row 50 leaves room to move either way.
        list.setSelection(50);
        ShadowLooper.idleMainLooper();

        // a short drag with no target pending: the list stays about where the finger left it
        drag(list, 300, 270);
        release(list, 270);
        // Two seconds of looper clock let any fling or animation finish and report its final
        // state.
        TestHost.moveClock(2000);
        assertEquals(MyListView.OnScrollListener.SCROLL_STATE_IDLE, (int) states.get(states.size() - 1));
        assertFalse(scroller.getScrolling());
        // The 30-pixel drag may move the list by a row at most, never back above row 50; the
        // message shows the actual position.
        assertTrue(String.valueOf(list.getFirstVisiblePosition()), list.getFirstVisiblePosition() >= 50);

        // the last row cannot reach the top: the scroll ends at the list's end, and says so
        scroller.scrollToPositionWithAnimation(99, 0);
        // Three seconds of looper clock cover the animated scroll; the last row being visible
        // shows that the list reached its end.
        TestHost.moveClock(3000);
        assertEquals(99, list.getLastVisiblePosition());
        assertEquals(MyListView.OnScrollListener.SCROLL_STATE_IDLE, (int) states.get(states.size() - 1));
        assertFalse(scroller.getScrolling());
    }

    @Test
    public void onlyTheRowUnderTheBaselineTakesTheSelection() {
        TestHost.setUpHost();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ListView list = new ListView(activity);
        List<PlayerUIItem> items = new ArrayList<PlayerUIItem>();
        for (int row = 0; row < 3; row++) {
            // Two long segments per row, so each row's text wraps onto more than one line.
            Segment a = new Segment("第" + row + "段的第一句话写得很长，一直写到下一行才结束。", "f", false, false, false, 0);
            Segment b = new Segment("第" + row + "段的第二句话也很长，要占满后面的一整行。", "f", false, false, false, 0);
            PlayerUIItem item = new PlayerUIItem();
            item.type = PlayerUIItem.PlayerUIItemType.TXT_CONTENT;
            // The section holds both segments, their indexes and its row number.
            item.data = new Section(Arrays.asList(a, b), Arrays.asList(a.index, b.index), row);
            items.add(item);
        }
        SectionNewAdapter adapter = new SectionNewAdapter(activity, items, list, null);
        list.setAdapter(adapter);
        activity.setContentView(list);
        ShadowLooper.idleMainLooper();

        // the baseline lies across the first line of the middle row
        int[] top = new int[2];
        // The y value of the middle row's top edge on screen; the values passed below lie 2 to 4
        // pixels under it, inside that row's first line.
        list.getChildAt(1).getLocationOnScreen(top);
        adapter.notifyChangeTextColorToSelectState(new int[]{1, top[1]}, new int[]{top[1] + 2, top[1] + 4});
        ShadowLooper.idleMainLooper();
        // The adapter records the selected segment in the static DeepVoiceConfig.curSelectSegment;
        // the message shows its content.
        assertTrue(DeepVoiceConfig.curSelectSegment.content, DeepVoiceConfig.curSelectSegment.content.startsWith("第1段"));
        EmphasisTextView last = (EmphasisTextView) list.getChildAt(2).findViewById(R.id.emphasisi_tv_segment);
        // The last row has no highlight text, null or empty, so only the row under the baseline
        // took the selection.
        assertTrue(last.getTextToHighlight(), last.getTextToHighlight() == null || last.getTextToHighlight().isEmpty());
    }
}
