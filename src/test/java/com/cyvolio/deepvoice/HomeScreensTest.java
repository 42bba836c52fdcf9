/*
 * The helpers at the top are also used by the other screen tests: setUp prepares the host and
 * grants the launch permissions, await and awaitText poll while moving the looper clock, and tap,
 * find and pick act on views found by text or type. Most tests open HomeActivity with its slide
 * menu shown, tap a menu row, follow the activity it starts, then check what reached the server,
 * the preferences or the file system. A few build a fragment or activity on its own to check
 * recreation and a deleted data folder.
 */
package com.cyvolio.deepvoice;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.cyvolio.deepvoice.config.DeepVoiceConfig;
import com.cyvolio.deepvoice.config.OnlineConfigManager;
import com.cyvolio.deepvoice.mediaPlayer.DeepVoiceRefactorMediaPlayer;
import com.cyvolio.deepvoice.mediaPlayer.FileMd5Prefs;
import com.cyvolio.deepvoice.mediaPlayer.PlayerActivity;
import com.cyvolio.deepvoice.mediaPlayer.PlayerServiceDamon;
import com.cyvolio.deepvoice.plugin.GuidePageFragment;
import com.cyvolio.deepvoice.plugin.RecentFragment;
import com.cyvolio.deepvoice.stub.StubServer;
import com.cyvolio.deepvoice.utils.SharedPrefsUtil;
import com.cyvolio.deepvoice.views.ListDialogView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.concurrent.Callable;
import java.util.function.Predicate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** HomeActivity, its plugin tabs and its drawer menu. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreensTest {
    /** These screens' waits move the looper clock on 100 ms a round. */
    static final long CLOCK_STEP_MS = 100;

    /**
     * Returns the server so tests can inspect the TTS requests it received.
     */
    static StubServer setUp() {
        StubServer server = TestHost.setUpHost();
        // the user has granted what the app asks for at launch
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA);
        // Sets a short audio duration that tests can override with their own.
        TestHost.setAudioDuration(2000);
        return server;
    }

    /** Runs the main looper with its clock moving until the condition holds. */
    static void await(String what, Callable<Boolean> condition) {
        // Polls for up to 15 s, advancing the clock CLOCK_STEP_MS each round so delayed posts get
        // to run.
        TestHost.waitWithClock(what, 15000, CLOCK_STEP_MS, condition);
    }

    static void awaitText(Activity a, String text) {
        TestHost.waitText(a.getWindow().getDecorView(), text, CLOCK_STEP_MS);
    }

    static void awaitTts(final StubServer server, final String text) {
        await("tts of " + text, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The whole expected text must fall within a single request's text; text split
                // across two requests is not found.
                for (StubServer.TtsRequest r : server.ttsRequests()) {
                    if (r.text.contains(text)) {
                        return true;
                    }
                }
                return false;
            }
        });
    }

    /** Taps the clickable view that holds the given text, as a finger on that row would. */
    static void tap(View root, String text) {
        // The first view holding the text is found, then clicks go to its nearest clickable
        // ancestor, as a touch on a row would.
        View v = TestHost.viewWithText(root, text);
        assertNotNull("no view with text " + text, v);
        while (!v.isClickable()) {
            v = (View) v.getParent();
        }
        // performClick returns true only when a listener handled the click, so a row with no
        // listener fails here.
        assertTrue(v.performClick());
    }

    static <T extends View> T find(View view, final Class<T> type) {
        // The match uses isInstance, so subclasses of the type are found too.
        return type.cast(TestHost.firstView(view, new Predicate<View>() {
            public boolean test(View v) {
                return type.isInstance(v);
            }
        }));
    }

    /** Picks a row of the list dialog on screen, as a tap on that row would. */
    static void pick(FragmentActivity a, String row) {
        // Idles the looper first so a dialog shown by the preceding tap has been added.
        ShadowLooper.idleMainLooper();
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            // Only the first added ListDialogView is searched; finding no dialog, or no matching
            // row in it, fails the test.
            if (f instanceof ListDialogView && f.isAdded()) {
                ListView list = (ListView) f.getView().findViewById(R.id.choice_list);
                for (int i = 0; i < list.getCount(); i++) {
                    if (row.equals(list.getItemAtPosition(i))) {
                        // Child i stands for position i only while the list is unscrolled, as it
                        // is in a dialog just shown.
                        list.performItemClick(list.getChildAt(i), i, i);
                        ShadowLooper.idleMainLooper();
                        return;
                    }
                }
                throw new AssertionError("no row " + row);
            }
        }
        throw new AssertionError("no list dialog");
    }

    static HomeActivity openHome() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Opening the slide menu makes its rows reachable for tap().
        home.findViewById(R.id.img_slidmenu).performClick();
        ShadowLooper.idleMainLooper();
        return home;
    }

    @Test
    public void menuOpensTextFileAndPlaysIt() throws Exception {
        StubServer server = setUp();
        File file = new File(Environment.getExternalStorageDirectory(), "notes/夜读.txt");
        // Two paragraphs; the first sentence is what the player screen and the TTS request must
        // show.
        TestHost.writeFile(file, "灯下读书的人总是安静的。窗外的雨下了一整夜。\n第二段从这里开始，书页翻过去了。");

        HomeActivity home = openHome();
        tap(home.findViewById(R.id.slid_menu_container), "打开文本文件收听");
        Intent pick = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("text/plain", pick.getType());
        // the picker answers with the chosen file
        shadowOf(home).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        // The picked file must open PlayerActivity showing both the text and the file name.
        final PlayerActivity player = TestHost.followStartedActivity(home, PlayerActivity.class);
        awaitText(player, "灯下读书的人总是安静的。");
        assertTrue(TestHost.screenText(player.getWindow().getDecorView()).contains("夜读.txt"));
        // Playback is confirmed twice: by the TTS request for the first sentence and by the
        // service reaching PLAYING.
        awaitTts(server, "灯下读书的人总是安静的。");
        await("playing", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return PlayerServiceDamon.getInstance().getService().getPlayerState()
                        == DeepVoiceRefactorMediaPlayer.PlayerState.PLAYING;
            }
        });
        // the opened file is now among the recent local files of the left tab
        home.findViewById(R.id.leftSelctor).performClick();
        ShadowLooper.idleMainLooper();
        String recent = TestHost.screenText(home.findViewById(R.id.fragment_container));
        assertTrue(recent, recent.contains("夜读.txt") && recent.contains(file.getAbsolutePath()));
    }

    @Test
    public void menuListensToALinkThroughTheServer() throws Exception {
        StubServer server = setUp();
        final HomeActivity home = openHome();
        tap(home.findViewById(R.id.slid_menu_container), "收听网页链接");
        // followStartedActivity returns the FragsActivity that the menu tap started from home.
        final FragsActivity frags = TestHost.followStartedActivity(home, FragsActivity.class);

        // the guide link opens the guide page
        frags.findViewById(R.id.guideTv).performClick();
        FragsActivity guide = TestHost.followStartedActivity(frags, FragsActivity.class);
        assertTrue(guide.getSupportFragmentManager().findFragmentById(R.id.frag_container) instanceof GuidePageFragment);
        assertTrue(TestHost.screenText(guide.getWindow().getDecorView()).contains("如何收听一个链接"));

        ((EditText) frags.findViewById(R.id.url_address)).setText("http://mp.stub.example/s/4");
        // The player is started from the home activity, not from the link screen, and only after
        // the server answers, so the test polls home before following.
        frags.findViewById(R.id.listenTv).performClick();
        await("player started", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(home).peekNextStartedActivity() != null;
            }
        });
        final PlayerActivity player = TestHost.followStartedActivity(home, PlayerActivity.class);
        // The article is saved to a folder named after its title before the player opens.
        File saved = new File(Environment.getExternalStorageDirectory(), "TingFou/Data/语音合成是如何工作的/语音合成是如何工作的.txt");
        assertTrue(saved.exists());
        awaitText(player, "你每天听到的导航播报");
        awaitTts(server, "你每天听到的导航播报");
    }

    @Test
    public void aLinkWhoseFileCannotBeSavedOpensNoPlayer() throws Exception {
        setUp();
        HomeActivity home = openHome();
        // a plain file already holds the name that the article's folder needs
        TestHost.writeFile(new File(Environment.getExternalStorageDirectory(), "TingFou/Data/喝水这件小事"), "");
        tap(home.findViewById(R.id.slid_menu_container), "收听网页链接");
        FragsActivity frags = TestHost.followStartedActivity(home, FragsActivity.class);
        ((EditText) frags.findViewById(R.id.url_address)).setText("http://mp.stub.example/s/12");
        frags.findViewById(R.id.listenTv).performClick();
        // The save failure must appear as a toast, after which no player starts and no MD5 is
        // recorded for the file name.
        ListScreens.toast("文件保存失败！");
        assertEquals(null, shadowOf(home).peekNextStartedActivity());
        assertEquals("", FileMd5Prefs.getFileMd5(home, "喝水这件小事.txt"));
    }

    @Test
    public void menuSettingsAndPublish() {
        setUp();
        HomeActivity home = openHome();
        View menu = home.findViewById(R.id.slid_menu_container);

        tap(menu, "空行设置");
        pick(home, "删除所有空行");
        // The second row stores position 1 and the Clear blank-line mode.
        assertEquals(1, DeepVoiceConfig.getSelectBlankPos());
        assertEquals(DeepVoiceConfig.BlankLineType.Clear, DeepVoiceConfig.blankLine);

        AlarmManager alarms = (AlarmManager) home.getSystemService(Context.ALARM_SERVICE);
        tap(menu, "定时停止播放");
        // The exact moment of the pick is unknown, so the alarm must fall 600000 ms after some
        // time between before and just after the pick.
        long before = SystemClock.elapsedRealtime();
        pick(home, "10分钟后");
        long at = shadowOf(alarms).getNextScheduledAlarm().triggerAtTime;
        assertTrue(at >= before + 600000 && at <= SystemClock.elapsedRealtime() + 600000);
        tap(menu, "定时停止播放");
        // Choosing the off row cancels the alarm, leaving none scheduled.
        pick(home, "不开启");
        assertEquals(null, shadowOf(alarms).getNextScheduledAlarm());

        // the speakers come from the server's list, read at start
        await("speaker list", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return OnlineConfigManager.getInstance().getSpeakerList().size() > 0;
            }
        });
        tap(menu, "阅读者");
        pick(home, "小宇");
        // The picked speaker's id comes from the server's list, which the await above made sure
        // had loaded.
        assertEquals(2, SharedPrefsUtil.getSpeakerInfo().id);

        // the publish page is the activity's own address (the host's WebView fetches nothing)
        tap(menu, "发布书摘");
        MyPublishActivity publish = TestHost.followStartedActivity(home, MyPublishActivity.class);
        assertEquals("http://203.0.113.10:9999/#column",
                shadowOf(find(publish.getWindow().getDecorView(), WebView.class)).getLastLoadedUrl());
    }

    @Test
    public void recentFilesEmptiedWhenTheDataFolderIsGone() throws Exception {
        setUp();
        long uid = DeepVoiceConfig.userInfo == null ? 1 : DeepVoiceConfig.userInfo.id;
        ListScreens.http("POST", "https://service.api.example/v1/file?user_id=" + uid + "&file_name=night-notes");
        File data = new File(Environment.getExternalStorageDirectory(), "TingFou/Data");
        TestHost.writeFile(new File(data, "night-notes/night-notes.txt"), "Wind over the river.");
        // A bare FragmentActivity hosts the fragment, so the test alone decides when it is hidden
        // and shown.
        final FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Fragment recent = RecentFragment.newInstance();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, recent).commit();
        awaitText(host, "night-notes");

        // the user clears the app's folder; the list shown again holds nothing
        new File(data, "night-notes/night-notes.txt").delete();
        new File(data, "night-notes").delete();
        data.delete();
        // Hiding and showing the fragment again must refresh its list, and the entry must
        // disappear because its folder no longer exists.
        host.getSupportFragmentManager().beginTransaction().hide(recent).commit();
        host.getSupportFragmentManager().beginTransaction().show(recent).commit();
        await("list emptied", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !TestHost.screenText(host.getWindow().getDecorView()).contains("night-notes");
            }
        });
    }

    @Test
    public void tabsShowChannelPageAndPersonal() {
        setUp();
        HomeActivity home = openHome();
        ShadowLooper.idleMainLooper();
        WebView web = find(home.findViewById(R.id.select_container), WebView.class);
        assertEquals("http://listen.example/#channel", shadowOf(web).getLastLoadedUrl());
        // Folding hides the listen area and swaps the fold image for the extend image.
        home.findViewById(R.id.fold_img).performClick();
        assertEquals(View.GONE, home.findViewById(R.id.listen_container).getVisibility());
        // the extend image, now shown, brings the listen area back
        assertTrue(home.findViewById(R.id.extend_img).isShown());
        home.findViewById(R.id.extend_img).performClick();
        assertEquals(View.VISIBLE, home.findViewById(R.id.listen_container).getVisibility());
        assertTrue(home.findViewById(R.id.fold_img).isShown());

        home.findViewById(R.id.rightSelctor).performClick();
        ShadowLooper.idleMainLooper();
        // Tabs switch by visibility, so the main plugin stays added but hidden.
        assertTrue(home.getSupportFragmentManager().findFragmentByTag("PersonalPlugin").isVisible());
        assertFalse(home.getSupportFragmentManager().findFragmentByTag("MainPlugin").isVisible());
        // the picker answers with a document that has no file path: refused, not a crash
        home.getSupportFragmentManager().findFragmentByTag("PersonalPlugin").onActivityResult(1, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://com.android.providers.downloads.documents/document/7")));
        // The failure shows as a toast instead of an exception.
        ListScreens.toast("文件路径解析失败！");
    }

    @Test
    public void recreatedHomeShowsOneChannelPage() {
        setUp();
        openHome(); // a screen of the app stays open while the other one is recreated
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        // After one recreation the container must hold exactly one WebView, not a leftover one
        // plus a new one.
        home.recreate();
        ShadowLooper.idleMainLooper();
        assertEquals(1, ((ViewGroup) home.get().findViewById(R.id.select_container)).getChildCount());
        WebView web = find(home.get().findViewById(R.id.select_container), WebView.class);
        assertEquals("http://listen.example/#channel", shadowOf(web).getLastLoadedUrl());
    }
}
