package com.cyvolio.deepvoice;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import android.widget.TextView;

import com.cyvolio.deepvoice.config.DeepVoiceConfig;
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
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 16: PlayerActivity, the local text player with bookmarks, reached from HomeActivity's menu. */
@RunWith(RobolectricTestRunner.class)
public class PlayerBookmarksTest {

    private static void drag(View v, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        for (int i = 1; i <= 10; i++) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            v.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, 100, fromY + (toY - fromY) * i / 10, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 100, toY, 0));
        ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
    }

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
        HomeScreensTest.setUp();
        StringBuilder text = new StringBuilder();
        for (int i = 1; i <= 400; i++) {
            text.append("这是第").append(i).append("段，讲的是一件很平常的小事，读起来不快也不慢。\n");
        }
        File file = new File(Environment.getExternalStorageDirectory(), "notes/长文.txt");
        TestHost.writeFile(file, text.toString());

        HomeActivity home = HomeScreensTest.openHome();
        // a picked document that gives no file path is refused, not a crash
        HomeScreensTest.tap(home.findViewById(R.id.slid_menu_container), "打开文本文件收听");
        shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://com.android.providers.downloads.documents/document/7")));
        ListScreens.toast("文件路径解析失败！");
        HomeScreensTest.tap(home.findViewById(R.id.slid_menu_container), "打开文本文件收听");
        Intent pick = shadowOf(home).getNextStartedActivityForResult().intent;
        shadowOf(home).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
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
        assertEquals(1, listed(list).split("这是第1段，").length - 1);
        final Segment picked = DeepVoiceConfig.curSelectSegment;
        assertTrue(picked.index > 1);
        player.findViewById(R.id.img_bookmark).performClick();

        player.findViewById(R.id.bookmark).performClick();
        ShadowLooper.idleMainLooper();
        BookmarkFragment bookmarks = (BookmarkFragment) player.getSupportFragmentManager().getFragments().get(1);
        ListView rows = (ListView) bookmarks.getView().findViewById(R.id.bookmark_listview);
        View row = rows.getAdapter().getView(0, null, rows);
        assertEquals(picked.content.substring(0, 14), ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
        row.performClick();
        HomeScreensTest.await("play from the bookmark", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                DeepVoiceMediaPlayerService service = PlayerServiceDamon.getInstance().getService();
                return service.getProgress() == picked.index && picked.content.equals(service.getCurrentSegmentContent())
                        && service.getPlayerState() == DeepVoiceRefactorMediaPlayer.PlayerState.PLAYING;
            }
        });
        player.findViewById(R.id.img_play).performClick();
        assertEquals(DeepVoiceRefactorMediaPlayer.PlayerState.PAUSE, PlayerServiceDamon.getInstance().getService().getPlayerState());
        player.findViewById(R.id.img_play).performClick();
        assertEquals(DeepVoiceRefactorMediaPlayer.PlayerState.PLAYING, PlayerServiceDamon.getInstance().getService().getPlayerState());

        // a second file keeps bookmarks of its own, and the older player opens on it
        File other = new File(Environment.getExternalStorageDirectory(), "notes/短文.txt");
        TestHost.writeFile(other, "第二个文件只有这一句话。");
        HomeScreensTest.tap(home.findViewById(R.id.slid_menu_container), "打开文本文件收听");
        pick = shadowOf(home).getNextStartedActivityForResult().intent;
        shadowOf(home).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(other)));
        player = TestHost.followStartedActivity(home, PlayerActivity.class);
        HomeScreensTest.awaitText(player, "第二个文件只有这一句话。");
        player.findViewById(R.id.bookmark).performClick();
        ShadowLooper.idleMainLooper();
        bookmarks = (BookmarkFragment) player.getSupportFragmentManager().getFragments().get(1);
        assertEquals(0, ((ListView) bookmarks.getView().findViewById(R.id.bookmark_listview)).getAdapter().getCount());
        home.findViewById(R.id.playstate_gif).performClick();
        HomeScreensTest.awaitText(TestHost.followStartedActivity(home, ListenNewsActivity.class), "第二个文件只有这一句话。");
    }

    @Test
    public void leftoverBytesEndingInsideACharacterComeBackAsSaved() throws Exception {
        byte[] cut = java.util.Arrays.copyOf("读书时光".getBytes("UTF-8"), 5);
        DeepVoiceConfig.setLeftBytes("book.txt", cut);
        assertTrue(java.util.Arrays.equals(cut, DeepVoiceConfig.getLeftBytes("book.txt")));
    }
}
