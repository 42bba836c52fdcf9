/*
 * Tests the local text player: reading a picked text file, moving through it by drags, bookmarks,
 * and reading on from a chosen sentence. Files are written to external storage and fed in through
 * the drawer's "open a text file" item, and the picker's answer is faked with shadowOf(home). drag
 * sends a synthetic finger gesture and lets the looper run. Its result shows in
 * DeepVoiceConfig.curSelectSegment, the sentence under the baseline, which the tests then compare
 * with the service's progress and state. Sections in the list hold Segments, and a section's
 * dexList holds the sentence indexes it covers.
 */
package com.cyvolio.deepvoice;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import android.widget.TextView;

import com.cyvolio.deepvoice.config.DeepVoiceConfig;
import com.cyvolio.deepvoice.event.DeepVoicePlayerProgressChangeEvent;
import com.cyvolio.deepvoice.fragment.BookmarkFragment;
import com.cyvolio.deepvoice.mediaPlayer.Section;
import com.cyvolio.deepvoice.mediaPlayer.Segment;
import com.cyvolio.deepvoice.mediaPlayer.DeepVoiceMediaPlayerService;
import com.cyvolio.deepvoice.mediaPlayer.DeepVoiceRefactorMediaPlayer;
import com.cyvolio.deepvoice.mediaPlayer.PlayerActivity;
import com.cyvolio.deepvoice.mediaPlayer.PlayerServiceDamon;
import com.cyvolio.deepvoice.ui.play.ListenNewsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** PlayerActivity, the local text player with bookmarks, reached from HomeActivity's menu. */
@RunWith(RobolectricTestRunner.class)
public class PlayerBookmarksTest {

    /**
     * Sends DOWN at fromY, then ten MOVEs, each after 16 ms of looper time, and UP at toY, all at
     * x 100. Moves are linear: 400 to 100 passes 370, 340 and on in steps of 30. The final
     * two-second idle lets scrolling and the pick settle before the caller reads anything.
     */
    static void drag(View v, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        for (int i = 1; i <= 10; i++) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            v.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, 100, fromY + (toY - fromY) * i / 10, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 100, toY, 0));
        ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
    }

    /**
     * Walks adapter items rather than child views, so rows off screen count too. Segment contents
     * are joined in list order.
     */
    private static String listed(ListView list) {
        StringBuilder all = new StringBuilder();
        for (int i = 0; i < list.getCount(); i++) {
            for (Segment segment : ((Section) list.getItemAtPosition(i)).segList) {
                all.append(segment.content);
            }
        }
        return all.toString();
    }

    @Test
    public void bookmarkASentenceAndGoBackToIt() throws Exception {
        // Shared setup runs before the files are written.
        HomeScreensTest.setUp();
        StringBuilder text = new StringBuilder();
        // Four hundred lines, one paragraph each. That is long enough that the first read does not
        // take the whole file, so the rest must be loaded later.
        for (int i = 1; i <= 400; i++) {
            text.append("这是第").append(i).append("段，讲的是一件很平常的小事，读起来不快也不慢。\n");
        }
        File file = new File(Environment.getExternalStorageDirectory(), "notes/长文.txt");
        TestHost.writeFile(file, text.toString());

        HomeActivity home = HomeScreensTest.openHome();
        // a picked document that gives no file path is refused, not a crash
        pick(home, Uri.parse("content://com.android.providers.downloads.documents/document/7"));
        ListScreens.toast("文件路径解析失败！");
        pick(home, Uri.fromFile(file));
        PlayerActivity player = TestHost.followStartedActivity(home, PlayerActivity.class);
        HomeScreensTest.awaitText(player, "这是第1段");

        // the reader drags the text up; the sentence under the baseline is picked
        drag(player.findViewById(R.id.ls_test), 400, 100);
        // the text past the first read is split in once the list nears its end
        final ListView list = (ListView) player.findViewById(R.id.ls_test);
        HomeScreensTest.await("rest of the file", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return listed(list).contains("这是第400段");
            }
        });
        // Counting splits shows that 这是第1段， appears exactly once, so loading the rest did not add
        // the start again. The comma keeps 第10段 and 第100段 from matching.
        assertEquals(1, listed(list).split("这是第1段，").length - 1);
        final Segment picked = DeepVoiceConfig.curSelectSegment;
        // An index above 1 shows that the drag moved the pick past the opening sentence.
        assertTrue(picked.index > 1);
        player.findViewById(R.id.img_bookmark).performClick();

        player.findViewById(R.id.bookmark).performClick();
        ShadowLooper.idleMainLooper();
        // The bookmark list is taken as the second fragment in the manager.
        BookmarkFragment bookmarks = (BookmarkFragment) player.getSupportFragmentManager().getFragments().get(1);
        ListView rows = (ListView) bookmarks.getView().findViewById(R.id.bookmark_listview);
        // The row view is built straight from the adapter, so it need not be laid out on screen.
        View row = rows.getAdapter().getView(0, null, rows);
        // A bookmark's name is the first 14 characters of the picked sentence.
        assertEquals(picked.content.substring(0, 14), ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
        row.performClick();
        HomeScreensTest.await("play from the bookmark", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                DeepVoiceMediaPlayerService service = PlayerServiceDamon.getInstance().getService();
                // All three must hold at once: progress at the picked index, that sentence's text,
                // and a playing state.
                return service.getProgress() == picked.index && picked.content.equals(service.getCurrentSegmentContent())
                        && service.getPlayerState() == DeepVoiceRefactorMediaPlayer.PlayerState.PLAYING;
            }
        });
        player.findViewById(R.id.img_play).performClick();
        // The play button toggles between pause and play on the shared service.
        assertEquals(DeepVoiceRefactorMediaPlayer.PlayerState.PAUSE, PlayerServiceDamon.getInstance().getService().getPlayerState());
        player.findViewById(R.id.img_play).performClick();
        assertEquals(DeepVoiceRefactorMediaPlayer.PlayerState.PLAYING, PlayerServiceDamon.getInstance().getService().getPlayerState());

        // a second file keeps bookmarks of its own, and the older player opens on it
        File other = new File(Environment.getExternalStorageDirectory(), "notes/短文.txt");
        TestHost.writeFile(other, "第二个文件只有这一句话。");
        pick(home, Uri.fromFile(other));
        player = TestHost.followStartedActivity(home, PlayerActivity.class);
        HomeScreensTest.awaitText(player, "第二个文件只有这一句话。");
        player.findViewById(R.id.bookmark).performClick();
        ShadowLooper.idleMainLooper();
        bookmarks = (BookmarkFragment) player.getSupportFragmentManager().getFragments().get(1);
        // The second file's bookmark list is empty, so bookmarks are kept per file.
        assertEquals(0, ((ListView) bookmarks.getView().findViewById(R.id.bookmark_listview)).getAdapter().getCount());
        home.findViewById(R.id.playstate_gif).performClick();
        // The now-playing indicator on home opens ListenNewsActivity, which must show the second
        // file's text.
        HomeScreensTest.awaitText(TestHost.followStartedActivity(home, ListenNewsActivity.class), "第二个文件只有这一句话。");
    }

    /** The text of the given row of the list, which must be on screen. */
    private static TextView row(ListView list, int row) {
        // Child views exist only for rows on screen, so the row index is shifted by the first
        // visible position. The row must lie between the first and last visible rows.
        return (TextView) list.getChildAt(row - list.getFirstVisiblePosition()).findViewById(R.id.emphasisi_tv_segment);
    }

    /** The row whose section holds the given sentence. */
    private static int rowOf(ListView list, long index) {
        // Linear scan. Sections without a dexList are skipped, and -1 means no section holds the
        // sentence.
        for (int i = 0; i < list.getCount(); i++) {
            Section section = (Section) list.getItemAtPosition(i);
            if (section.dexList != null && section.dexList.contains(index)) {
                return i;
            }
        }
        return -1;
    }

    /** Whether a sentence of the row's text shows in the given colour: the reading one or a pick's. */
    private static boolean shows(TextView text, String colour) {
        // Only Spanned text can carry colour spans, so plain text always answers false. Colours
        // are compared as parseColor's ARGB ints, and the eight-digit form includes alpha.
        if (text.getText() instanceof Spanned) {
            for (ForegroundColorSpan span : ((Spanned) text.getText()).getSpans(0, text.length(), ForegroundColorSpan.class)) {
                if (span.getForegroundColor() == Color.parseColor(colour)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void olderPlayerClearsThePickInTheSectionReadWhenThePickMovesOn() throws Exception {
        HomeScreensTest.setUp();
        StringBuilder text = new StringBuilder();
        // paragraphs of three pieces, one line a sentence; the first read takes the whole file
        for (int i = 1; i <= 6; i++) {
            // Each paragraph opens with two ideographic spaces followed by 24 one-sentence lines.
            text.append("\u3000\u3000");
            for (int j = 1; j <= 24; j++) {
                text.append("第").append(i).append("段第").append(j).append("句，写得长一点好占满一行。\n");
            }
        }
        File file = new File(Environment.getExternalStorageDirectory(), "notes/老播放页.txt");
        TestHost.writeFile(file, text.toString());
        HomeActivity home = HomeScreensTest.openHome();
        pick(home, Uri.fromFile(file));
        HomeScreensTest.awaitText(TestHost.followStartedActivity(home, PlayerActivity.class), "第1段第1句");
        home.findViewById(R.id.playstate_gif).performClick();
        final ListenNewsActivity news = TestHost.followStartedActivity(home, ListenNewsActivity.class);
        HomeScreensTest.awaitText(news, "第1段第1句");
        final DeepVoiceMediaPlayerService service = PlayerServiceDamon.getInstance().getService();
        // A one-element array lets the anonymous Callable see a pick set later, since its captured
        // locals must stay final.
        final Segment[] picked = new Segment[1];
        Callable<Boolean> reading = new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Before any pick, any playing state counts. After one, progress must also equal
                // the pick's index.
                return service.getPlayerState() == DeepVoiceRefactorMediaPlayer.PlayerState.PLAYING
                        && (picked[0] == null || service.getProgress() == picked[0].index);
            }
        };
        HomeScreensTest.await("reading", reading);

        // the reader pauses, drags the text to its top and a little up, and reads on from the
        // piece under the baseline, the first of the first paragraph
        news.findViewById(R.id.img_play).performClick();
        TestHost.moveClock(1000);
        ListView list = (ListView) news.findViewById(R.id.ls_news);
        drag(list, 0, 300);
        // The first drag moves the text down to its top. The second drags it up, so the baseline
        // picks the first piece of the first paragraph.
        drag(list, 300, 100);
        news.findViewById(R.id.img_start).performClick();
        picked[0] = DeepVoiceConfig.curSelectSegment;
        HomeScreensTest.await("reading from the pick", reading);
        // paused again, from the top the reader drags up into a later piece of that paragraph
        news.findViewById(R.id.img_play).performClick();
        TestHost.moveClock(1000);
        drag(list, 0, 300);
        drag(list, 300, 100);
        drag(list, 300, 100);
        // The second pick falls in the same row as the first but is a different sentence.
        int read = rowOf(list, picked[0].index);
        assertEquals(read, rowOf(list, DeepVoiceConfig.curSelectSegment.index));
        assertTrue(DeepVoiceConfig.curSelectSegment.index != picked[0].index);
        // That row shows both colours: #f17c36 for the sentence read and #A24F51B5 for the pick.
        assertTrue(shows(row(list, read), "#f17c36") && shows(row(list, read), "#A24F51B5"));
        // on into the next paragraph: the one read keeps only the reading colour
        drag(list, 300, -40);
        // This longer drag moves the pick into the next row.
        assertEquals(read + 1, rowOf(list, DeepVoiceConfig.curSelectSegment.index));
        assertTrue(shows(row(list, read), "#f17c36"));
        // The row being read keeps #f17c36 but has lost the pick colour.
        assertFalse(shows(row(list, read), "#A24F51B5"));
    }

    @Test
    public void leftoverBytesEndingInsideACharacterComeBackAsSaved() throws Exception {
        // In UTF-8 读书时光 is four three-byte characters, 12 bytes in all. Keeping 5 bytes ends two
        // bytes into the second character, and the stored bytes must come back exactly.
        byte[] cut = java.util.Arrays.copyOf("读书时光".getBytes("UTF-8"), 5);
        DeepVoiceConfig.setLeftBytes("book.txt", cut);
        assertTrue(java.util.Arrays.equals(cut, DeepVoiceConfig.getLeftBytes("book.txt")));
    }

    /** The drawer's "open a text file", the picker answering with this document. */
    private static void pick(HomeActivity home, Uri document) {
        // Taps the drawer item by its text and takes the picker intent that was started for a
        // result. It then answers that intent with RESULT_OK and the document as data.
        HomeScreensTest.tap(home.findViewById(R.id.slid_menu_container), "打开文本文件收听");
        Intent picker = shadowOf(home).getNextStartedActivityForResult().intent;
        shadowOf(home).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(document));
    }

    /** The drawer's "open a text file" answered with the file; returns the player's start. */
    private static Intent open(HomeActivity home, File file) {
        pick(home, Uri.fromFile(file));
        // Returns the started player intent without starting it, so the caller can build the
        // PlayerActivity itself and keep its controller.
        return shadowOf(home).getNextStartedActivity();
    }

    @Test
    public void indexButtonShowsTheSentenceReadAndAnotherFileLoadsOverAStartingSentence() throws Exception {
        HomeScreensTest.setUp();
        StringBuilder text = new StringBuilder();
        // paragraphs start with a full-width indent; each is read in several pieces
        for (int i = 1; i <= 7; i++) {
            // Each paragraph is a heading line, then 20 sentences with a newline after every fifth
            // (j at 4, 9, 14 and 19), which gives four more lines.
            text.append("\u3000\u3000第").append(i).append("段开头的一句。\n");
            for (int j = 0; j < 20; j++) {
                text.append("这是段里的一句话，用来把这一段写得足够长。").append(j % 5 == 4 ? "\n" : "");
            }
        }
        File file = new File(Environment.getExternalStorageDirectory(), "notes/长段落.txt");
        TestHost.writeFile(file, text.toString());
        HomeActivity home = HomeScreensTest.openHome();
        // The controller is kept so that a new intent can be delivered to this same player later.
        ActivityController<PlayerActivity> controller = Robolectric.buildActivity(PlayerActivity.class, open(home, file)).setup();
        PlayerActivity player = controller.get();
        HomeScreensTest.awaitText(player, "第1段开头的一句。");
        final ListView list = (ListView) player.findViewById(R.id.ls_test);
        final DeepVoiceMediaPlayerService service = PlayerServiceDamon.getInstance().getService();
        final Segment[] picked = new Segment[1];
        Callable<Boolean> reading = new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Before a pick, the current sentence must be paragraph 1's heading. After one,
                // progress must equal the pick's index.
                return service.getPlayerState() == DeepVoiceRefactorMediaPlayer.PlayerState.PLAYING && (picked[0] == null
                        ? service.getCurrentSegmentContent().contains("第1段开头") : service.getProgress() == picked[0].index);
            }
        };

        // the reader pauses, drags down, reads on from the sentence under the baseline, pauses and drags back up
        HomeScreensTest.await("reading", reading);
        player.findViewById(R.id.img_play).performClick();
        TestHost.moveClock(1000);
        // Dragging up from 400 to 150 puts a later piece of the paragraph under the baseline.
        drag(list, 400, 150);
        player.findViewById(R.id.img_start).performClick();
        picked[0] = DeepVoiceConfig.curSelectSegment;
        assertTrue(picked[0].index > 3); // a piece further on than the paragraph's row
        HomeScreensTest.await("reading from the pick", reading);
        player.findViewById(R.id.img_play).performClick();
        // Dragging the other way moves the list, so the index button has something to bring back.
        drag(list, 100, 400);
        // the index button brings the paragraph being read onto the screen
        player.findViewById(R.id.img_index).performClick();
        ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
        int row = 0;
        // Finds the first row whose section holds the sentence being read.
        while (!((Section) list.getItemAtPosition(row)).dexList.contains(picked[0].index)) {
            row++;
        }
        assertTrue(row + " not in " + list.getFirstVisiblePosition() + ".." + list.getLastVisiblePosition(),
                list.getFirstVisiblePosition() <= row && row <= list.getLastVisiblePosition());

        // another file opened into this (single-task) player; a sentence of this one starts just
        // before the new file loads, 500 ms after the intent
        File other = new File(Environment.getExternalStorageDirectory(), "notes/一句.txt");
        TestHost.writeFile(other, "另一个文件只有一句。");
        // The second file arrives through onNewIntent while the first is still loaded.
        controller.newIntent(open(home, other));
        TestHost.moveClock(400);
        DeepVoicePlayerProgressChangeEvent started = new DeepVoicePlayerProgressChangeEvent();
        started.playerProgress = (int) picked[0].index;
        // A progress event carrying the old file's sentence index is posted 400 ms after the
        // intent, acting as a sentence that starts just before the load.
        EventBus.getDefault().post(started);
        HomeScreensTest.awaitText(player, "另一个文件只有一句。");
        TestHost.moveClock(400);
        // By 800 ms in all, past the new file's load, no text from the first file may be listed,
        // so the late event did not bring it back.
        assertFalse(listed(list).contains("段开头的一句"));
    }
}
