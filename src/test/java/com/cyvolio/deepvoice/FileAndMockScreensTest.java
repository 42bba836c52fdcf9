package com.cyvolio.deepvoice;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.Button;

import com.cyvolio.deepvoice.mediaPlayer.mock.PlayerMockActivity;
import com.cyvolio.deepvoice.utils.SharedPrefsUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 16: SelectFileActivity (the server's file list) and PlayerMockActivity. */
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
}
