package com.cyvolio.deepvoice;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.Button;

import com.cyvolio.deepvoice.mediaPlayer.DeepVoiceMediaPlayerService;
import com.cyvolio.deepvoice.mediaPlayer.DeepVoiceRefactorMediaPlayer;
import com.cyvolio.deepvoice.mediaPlayer.PlayerActivity;
import com.cyvolio.deepvoice.mediaPlayer.PlayerServiceDamon;
import com.cyvolio.deepvoice.mediaPlayer.mock.PlayerMockActivity;
import com.cyvolio.deepvoice.utils.SharedPrefsUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 16: SelectFileActivity (the server's file list), PlayerMockActivity and PlayerActivity. */
@RunWith(RobolectricTestRunner.class)
public class FileAndMockScreensTest {

    @Test
    public void selectFileListsTheUsersFilesOnTheServer() throws Exception {
        HomeScreensTest.setUp();
        File file = new File(Environment.getExternalStorageDirectory(), "notes/旅行笔记.txt");
        TestHost.writeFile(file, "第一天到了海边。");
        SelectFileActivity select = Robolectric.buildActivity(SelectFileActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SelectFileActivity.class)).setup().get();

        // the guest (user 1) uploads a text file from the picker; the list then shows it
        select.findViewById(R.id.upload).performClick();
        Intent pick = shadowOf(select).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("text/plain", pick.getType());
        shadowOf(select).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        HomeScreensTest.awaitText(select, "旅行笔记.txt");
        String listed = TestHost.screenText(select.findViewById(R.id.listview));
        assertTrue(listed, listed.contains("http://service.deepvoice.cyvolio.com/v1/file/"));
        assertEquals("第一天到了海边。", ListScreens.http("GET", listed.substring(listed.indexOf("http://")).trim()));
    }

    @Test
    public void mockPlayerCyclesTheSpeed() {
        HomeScreensTest.setUp();
        PlayerMockActivity mock = Robolectric.buildActivity(PlayerMockActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PlayerMockActivity.class)).setup().get();
        Button speed = (Button) mock.findViewById(R.id.btn_playerspeed);
        assertEquals("x1.0", speed.getText().toString());
        speed.performClick();
        assertEquals("x1.25", speed.getText().toString());
        assertEquals(1.25f, SharedPrefsUtil.getPlaySpeed(), 0f);
    }

    private static int fragmentsShown(Activity a) {
        return ((ViewGroup) a.findViewById(R.id.fragment_container)).getChildCount();
    }

    @Test
    public void recreatedPlayersKeepOneFragmentAndTheirPlace() throws Exception {
        HomeScreensTest.setUp();
        TestHost.setAudioDuration(600000);
        PlayerServiceDamon.getInstance().bindService();
        ShadowLooper.idleMainLooper();
        ActivityController<PlayerMockActivity> mock = Robolectric.buildActivity(PlayerMockActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PlayerMockActivity.class)).setup();
        File file = new File(Environment.getExternalStorageDirectory(), "notes/转屏.txt");
        TestHost.writeFile(file, "第一句。\n　　第二句。\n　　第三句。\n　　第四句。\n　　第五句。");
        ActivityController<PlayerActivity> player = Robolectric.buildActivity(PlayerActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PlayerActivity.class)
                        .putExtra("File_Path", file.getPath()).putExtra("Article_Name", "转屏.txt")).setup();
        HomeScreensTest.awaitText(player.get(), "第三句");
        final DeepVoiceMediaPlayerService service = PlayerServiceDamon.getInstance().getService();
        service.setProgress(3);
        HomeScreensTest.await("the third sentence playing", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return service.getProgress() == 3 && service.getPlayerState() == DeepVoiceRefactorMediaPlayer.PlayerState.PLAYING;
            }
        });

        // the screen turns: one player fragment, the text, and playback where it was
        player.recreate();
        HomeScreensTest.awaitText(player.get(), "第三句");
        TestHost.moveClock(1000);
        assertEquals(1, fragmentsShown(player.get()));
        assertEquals(3, service.getProgress());
        mock.recreate();
        ShadowLooper.idleMainLooper();
        assertEquals(1, fragmentsShown(mock.get()));
    }
}
