package com.cyvolio.deepvoice;

import android.content.Intent;
import android.widget.Button;

import com.cyvolio.deepvoice.mediaPlayer.mock.PlayerMockActivity;
import com.cyvolio.deepvoice.utils.SharedPrefsUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 16: SelectFileActivity (the server's file list) and PlayerMockActivity. */
@RunWith(RobolectricTestRunner.class)
public class FileAndMockScreensTest {

    @Test
    public void selectFileListsTheUsersFilesOnTheServer() throws Exception {
        HomeScreensTest.setUp();
        // a file the guest (user 1) uploaded earlier
        HttpURLConnection post = (HttpURLConnection) new URL("http://service.deepvoice.cyvolio.com/v1/file").openConnection();
        post.setDoOutput(true);
        OutputStream out = post.getOutputStream();
        out.write("user_id=1&file_name=%E6%97%85%E8%A1%8C%E7%AC%94%E8%AE%B0.txt".getBytes("UTF-8"));
        out.close();
        assertEquals(200, post.getResponseCode());

        SelectFileActivity select = Robolectric.buildActivity(SelectFileActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SelectFileActivity.class)).setup().get();
        HomeScreensTest.awaitText(select, "旅行笔记.txt");
        assertTrue(TestHost.screenText(select.findViewById(R.id.listview)).contains("http://service.deepvoice.cyvolio.com/v1/file/"));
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
