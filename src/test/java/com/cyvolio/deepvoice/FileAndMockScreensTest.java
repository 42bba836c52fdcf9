/*
 * Each test builds its screen directly with Robolectric after HomeScreensTest.setUp, then drives
 * it through views, the player service or the section adapter, polling wherever work runs
 * asynchronously. The file-list test goes through a picker result and then fetches the link the
 * list shows. The player test relies on the service from PlayerServiceDamon keeping its progress
 * while both player activities are recreated. The last test drives SectionAdapter inside a bare
 * Activity to check that only one row carries the picked colour.
 */
package com.cyvolio.deepvoice;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvolio.deepvoice.mediaPlayer.DeepVoiceMediaPlayerService;
import com.cyvolio.deepvoice.mediaPlayer.DeepVoiceRefactorMediaPlayer;
import com.cyvolio.deepvoice.mediaPlayer.PlayerActivity;
import com.cyvolio.deepvoice.mediaPlayer.PlayerServiceDamon;
import com.cyvolio.deepvoice.mediaPlayer.Section;
import com.cyvolio.deepvoice.mediaPlayer.Segment;
import com.cyvolio.deepvoice.mediaPlayer.mock.PlayerMockActivity;
import com.cyvolio.deepvoice.mediaPlayer.mock.SectionAdapter;
import com.cyvolio.deepvoice.utils.SharedPrefsUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** SelectFileActivity (the server's file list), PlayerMockActivity and PlayerActivity. */
@RunWith(RobolectricTestRunner.class)
public class FileAndMockScreensTest {

    @Test
    public void selectFileListsTheUsersFilesOnTheServer() throws Exception {
        HomeScreensTest.setUp();
        // The file sits under external storage so the picker result can point at it with a file
        // Uri.
        File file = new File(Environment.getExternalStorageDirectory(), "notes/旅行笔记.txt");
        TestHost.writeFile(file, "第一天到了海边。");
        SelectFileActivity select = Robolectric.buildActivity(SelectFileActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SelectFileActivity.class)).setup().get();

        // the guest (user 1) uploads a text file from the picker; the list then shows it
        select.findViewById(R.id.upload).performClick();
        // The upload click must start a picker for result rather than a plain activity; the test
        // then answers its intent as the picker would.
        Intent pick = shadowOf(select).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("text/plain", pick.getType());
        shadowOf(select).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        HomeScreensTest.awaitText(select, "旅行笔记.txt");
        String listed = TestHost.screenText(select.findViewById(R.id.listview));
        assertTrue(listed, listed.contains("http://service.deepvoice.cyvolio.com/v1/file/"));
        // Fetching that link must return the uploaded file's exact content.
        assertEquals("第一天到了海边。", ListScreens.http("GET", listed.substring(listed.indexOf("http://")).trim()));
    }

    @Test
    public void mockPlayerCyclesTheSpeed() {
        HomeScreensTest.setUp();
        PlayerMockActivity mock = Robolectric.buildActivity(PlayerMockActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PlayerMockActivity.class)).setup().get();
        Button speed = (Button) mock.findViewById(R.id.btn_playerspeed);
        // One click steps the speed from 1.0 to 1.25 and saves it, so the button text and the
        // stored preference must agree.
        assertEquals("x1.0", speed.getText().toString());
        speed.performClick();
        assertEquals("x1.25", speed.getText().toString());
        assertEquals(1.25f, SharedPrefsUtil.getPlaySpeed(), 0f);
    }

    /**
     * Counts the views in the fragment container; a fragment added again on recreation beside the
     * old one would make this 2.
     */
    private static int fragmentsShown(Activity a) {
        return ((ViewGroup) a.findViewById(R.id.fragment_container)).getChildCount();
    }

    @Test
    public void recreatedPlayersKeepOneFragmentAndTheirPlace() throws Exception {
        HomeScreensTest.setUp();
        // The audio duration is far longer than the clock moves in this test, so sentence 3 is
        // still playing through the recreation.
        TestHost.setAudioDuration(600000);
        // The service is bound and the looper idled first, so getService() returns a live service
        // that both player activities share.
        PlayerServiceDamon.getInstance().bindService();
        ShadowLooper.idleMainLooper();
        // The mock player is opened before PlayerActivity and recreated at the end, so both player
        // screens are checked for a single fragment.
        ActivityController<PlayerMockActivity> mock = Robolectric.buildActivity(PlayerMockActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PlayerMockActivity.class)).setup();
        File file = new File(Environment.getExternalStorageDirectory(), "notes/转屏.txt");
        // Five sentences, so progress 3 falls in the middle of the text.
        TestHost.writeFile(file, "第一句。\n　　第二句。\n　　第三句。\n　　第四句。\n　　第五句。");
        ActivityController<PlayerActivity> player = Robolectric.buildActivity(PlayerActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PlayerActivity.class)
                        .putExtra("File_Path", file.getPath()).putExtra("Article_Name", "转屏.txt")).setup();
        HomeScreensTest.awaitText(player.get(), "第三句");
        final DeepVoiceMediaPlayerService service = PlayerServiceDamon.getInstance().getService();
        // The jump to sentence 3 is confirmed by polling both the progress and the PLAYING state,
        // since playback starts asynchronously.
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
        // One second of clock lets any fragment work posted during recreation run before the views
        // are counted.
        TestHost.moveClock(1000);
        assertEquals(1, fragmentsShown(player.get()));
        // Progress still at 3 shows the recreation did not restart the text.
        assertEquals(3, service.getProgress());
        mock.recreate();
        ShadowLooper.idleMainLooper();
        assertEquals(1, fragmentsShown(mock.get()));
    }

    /** The text of the row showing the given section. */
    private static TextView row(ListView list, int section) {
        // List rows are reused, so the child index is the section minus the first visible
        // position, and the section must be on screen.
        return (TextView) list.getChildAt(section - list.getFirstVisiblePosition()).findViewById(R.id.emphasisi_tv_segment);
    }

    /** Picks the last sentence of the given section, as the baseline at the bottom of its row would. */
    private static void pick(SectionAdapter adapter, ListView list, int section) {
        // height - 1 is the lowest y still inside the row; the same value is given for both
        // entries.
        int bottom = row(list, section).getHeight() - 1;
        adapter.notifyChangeTextColorToSelectState(new int[]{section, 0}, new int[]{bottom, bottom});
        // The clock moves so work the adapter posts runs before the row is read.
        TestHost.moveClock(100);
    }

    /**
     * Only spans of exactly this colour count as the mark; other coloured spans are ignored.
     */
    private static boolean markedAsPicked(TextView text) {
        for (ForegroundColorSpan span : ((Spanned) text.getText()).getSpans(0, text.length(), ForegroundColorSpan.class)) {
            if (span.getForegroundColor() == Color.parseColor("#A24F51B5")) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void aPickMovedToAnotherSectionClearsTheOldMarkWhenScrolled() {
        HomeScreensTest.setUp();
        // the player's list of sections, as the player screens show it
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        ListView list = new ListView(screen);
        screen.setContentView(list);
        List<Section> sections = new ArrayList<>();
        // Forty two-sentence sections make the list taller than the screen, so scrolling changes
        // the first visible row.
        for (int i = 0; i < 40; i++) {
            Segment first = new Segment("第" + i + "段第一句。", "段落", false, false, false, 0);
            Segment second = new Segment("第" + i + "段第二句。", "段落", false, false, false, 0);
            sections.add(new Section(Arrays.asList(first, second), Arrays.asList(first.index, second.index), i));
        }
        SectionAdapter adapter = new SectionAdapter(screen, sections, list);
        list.setAdapter(adapter);
        TestHost.moveClock(100);
        // Scrolling first means the rows checked afterwards are views reused from rows scrolled
        // away.
        list.scrollListBy(1000);
        TestHost.moveClock(100);
        // The row after the first visible one is fully shown, and read > 2 proves that the scroll
        // happened.
        int read = list.getFirstVisiblePosition() + 1;
        assertTrue(read > 2);

        // the section read from has its second sentence picked, then one in the next section
        adapter.notfiyChangeTextColorToPlayState(sections.get(read).segList.get(0).index);
        pick(adapter, list, read);
        assertTrue(markedAsPicked(row(list, read)));
        // With the read section's first sentence marked as playing, a pick in the next section
        // must mark that row and take the mark off the earlier row, so only one row carries it.
        pick(adapter, list, read + 1);
        assertTrue(markedAsPicked(row(list, read + 1)));
        assertFalse(markedAsPicked(row(list, read)));
    }
}
