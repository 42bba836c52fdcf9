/*
 * Both tests start the home screen through ListScreens, sign in, and reach AddCollectionActivity
 * by clicking the add button on the decor view, then drive it with clicks and poll until text,
 * toasts or list contents appear. The first follows a clipboard link all the way to the signed-in
 * user's listen list and reads the result back from the server. The second works the recommended
 * grid's follow toggle and its page reloads, then checks that the clipboard is read again on
 * resume.
 */
package com.cyvolio.deepvoice;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.cyvolio.deepvoice.ui.addfavorite.AddCollectionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static com.cyvolio.deepvoice.ListScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Add a link (AddCollectionActivity): clipboard link, its title, share toggle, add; recommended accounts grid. */
@RunWith(RobolectricTestRunner.class)
public class AddCollectionTest {
    /**
     * Clicks the home screen's add button and returns the activity that click started, so the
     * caller must pass a MainActivity that is already set up.
     */
    private static AddCollectionActivity open(MainActivity main) {
        shown(main.getWindow().getDecorView(), R.id.add_favorate).performClick();
        return TestHost.followStartedActivity(main, AddCollectionActivity.class);
    }

    @Test
    public void copiedLinkIsTitledAndAddedToTheListenList() {
        MainActivity main = startHome();
        long uid = login(main);
        TestHost.settle(1100);
        final ClipboardManager clip = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        // The link sits after other text in the clip, so the screen must pick the URL out of the
        // clip rather than use the whole string.
        clip.setPrimaryClip(ClipData.newPlainText("link", "看看 http://mp.stub.example/s/11"));
        final AddCollectionActivity add = open(main);
        final TextView title = (TextView) add.findViewById(R.id.edt_website_title);
        // The title arrives asynchronously, so the test polls for it instead of checking at once.
        waitFor("title", new Callable<Boolean>() {
            public Boolean call() {
                return "睡个好觉的五个习惯".equals(title.getText().toString());
            }
        });

        View share = add.findViewById(R.id.img_choose_share);
        // Sharing starts selected; the clicks prove the toggle flips both ways, and the third
        // click leaves it unselected for the add.
        assertTrue(share.isSelected());
        share.performClick();
        assertFalse(share.isSelected());
        share.performClick();
        assertTrue(share.isSelected());
        share.performClick();
        // A typed title containing & and + replaces the fetched one, so the stored entry shows
        // both that the typed title wins and that those characters survive the request.
        title.setText("我的睡眠笔记 & 心得+1");

        add.findViewById(R.id.add_playlist).performClick();
        waitFor("added", new Callable<Boolean>() {
            public Boolean call() {
                return "添加成功".equals(ShadowToast.getTextOfLatestToast()) && add.isFinishing();
            }
        });
        // A successful add leaves an empty clip in place of the link.
        assertEquals("", clip.getPrimaryClip().getItemAt(0).getText().toString());
        String held = listenList(uid);
        // The stored JSON must hold type 0 with the exact typed title and must not contain the
        // fetched title.
        assertTrue(held, held.contains("\"type\":0,\"title\":\"我的睡眠笔记 & 心得+1\"") && !held.contains("睡个好觉的五个习惯"));
    }

    @Test
    public void recommendedGridFollowsUnfollowsAndWrapsPastTheLastPage() {
        MainActivity main = startHome();
        final long uid = login(main);
        shown(main.getWindow().getDecorView(), R.id.add_favorate).performClick();
        // The screen is built with a controller instead of open() so the test can later pause and
        // resume this same screen.
        ActivityController<AddCollectionActivity> screen = Robolectric.buildActivity(AddCollectionActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        final AddCollectionActivity add = screen.get();
        // The add count shows the recommended grid has loaded, and with no copied link the add
        // button stays hidden.
        waitText(add, "1280人添加");
        assertEquals(View.GONE, add.findViewById(R.id.add_playlist).getVisibility());
        // The follow button is found through the row that shows the account's name, so the test
        // does not depend on grid position.
        final View concern = ((View) TestHost.viewWithText(add.findViewById(R.id.public_gridview), "晨读时光").getParent())
                .findViewById(R.id.column_concern);

        // toggleFollow receives the count text, icon and follow state expected after each click,
        // first following and then unfollowing.
        toggleFollow(add, concern, "1281人关注", R.drawable.account_select, uid, "晨读时光", true);
        toggleFollow(add, concern, "1280人关注", R.drawable.account_add, uid, "晨读时光", false);

        // reload shows page 2; past it, page 3 is empty and page 1 shows afresh
        concern.performClick();
        // The account is left followed, which is why page 1 later shows its add count one higher.
        waitText(add, "1281人关注");
        add.findViewById(R.id.public_reload).performClick();
        waitText(add, "老照片的故事");
        assertFalse(screen(add).contains("晨读时光"));
        add.findViewById(R.id.public_reload).performClick();
        // Page 1 returns freshly loaded, so the followed account's add count now reads one higher
        // than at the start.
        waitText(add, "1281人添加");
        String s = screen(add);
        assertTrue(s, s.contains("科技前沿") && s.contains("健康生活指南") && s.contains("The Slow Traveler"));

        // a link copied elsewhere meanwhile: back on the screen, it is titled and can be added
        screen.pause();
        ((ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE))
                .setPrimaryClip(ClipData.newPlainText("link", "http://mp.stub.example/s/11"));
        // Resuming must read the clipboard again, since the link was copied while the screen was
        // paused.
        screen.resume();
        waitText(add, "睡个好觉的五个习惯");
        // The add button becomes visible only once a titled link is present.
        assertEquals(View.VISIBLE, add.findViewById(R.id.add_playlist).getVisibility());
    }
}
