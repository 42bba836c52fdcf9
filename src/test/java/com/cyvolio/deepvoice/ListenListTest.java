/*
 * Drives the listen list end to end: two articles are booked on the server for a freshly logged-in
 * user, the list is opened from the Subscribe tab and recreated, then one row is played, the
 * header plays all, and a long-press deletes one. Each step is checked on screen and in the
 * player's queue or the server's list.
 */
package com.cyvolio.deepvoice;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvolio.deepvoice.bean.SelectedForm;
import com.cyvolio.deepvoice.ui.tingdan.TingDanActivity;
import com.cyvolio.deepvoice.ui.tingdan.TingDanAdapter;
import com.cyvolio.deepvoice.views.ListDialogView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.concurrent.Callable;

import static com.cyvolio.deepvoice.ListScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** My listen list (TingDanActivity) from the Subscribe tab: list, play one, play all, delete by long-press. */
@RunWith(RobolectricTestRunner.class)
public class ListenListTest {
    @Test
    public void listenListPlaysOneOrAllAndDeletesByLongPress() {
        MainActivity main = startHome();
        final long uid = login(main);
        // Booked through the service before the list opens, so its first load holds both articles.
        http("POST", SERVICE_HOST + "/booking?selected_id=3&user_id=" + uid);
        http("POST", SERVICE_HOST + "/booking?selected_id=7&user_id=" + uid);
        main.findViewById(R.id.tab_subscribe).performClick();
        shown(main.getWindow().getDecorView(), R.id.btn_tingdan).performClick();
        // Recreated as a rotation would; startRecreated also checks that one fragment is held.
        final TingDanActivity tingdan = startRecreated(main, TingDanActivity.class);
        String slow = "A Week on the Slow Train Through the Mountains";
        waitText(tingdan, slow);
        waitText(tingdan, "我的听单 (2)");
        assertTrue(screen(tingdan).contains("城市里的慢生活"));
        final ListView list = list(tingdan);

        // a row reused for an item without title, description, account, author or time shows none of the last one's
        SelectedForm shownItem = (SelectedForm) list.getItemAtPosition(list.getPositionForView(row(list, "城市里的慢生活")));
        // An adapter with the shown item and an empty SelectedForm; getView for position 1 reuses
        // the row built for position 0 as its convertView.
        TingDanAdapter adapter = new TingDanAdapter(tingdan, Arrays.asList(shownItem, new SelectedForm()), null);
        View reused = adapter.getView(1, adapter.getView(0, null, list), list);
        String texts = "";
        for (int id : new int[]{R.id.officeaccount_name, R.id.update_data, R.id.tv_article_title, R.id.tv_article_des}) {
            texts += ((TextView) reused.findViewById(id)).getText() + "|";
        }
        // Only the account name shows the expected placeholder; time, title and description are
        // emptied, not carried over from the first item.
        assertEquals("佚名||||", texts);

        row(list, "城市里的慢生活").performClick();
        confirmPlayAndExpectPlayer();
        // Tapping the second row queues the whole list with that row current.
        assertEquals(slow + "|>城市里的慢生活|", queue());

        shown(list, R.id.header_play).performClick();
        // The header's play button starts the same list from its first entry.
        assertEquals(">" + slow + "|城市里的慢生活|", queue());

        row(list, slow).performLongClick();
        TestHost.settle(100);
        ListDialogView menu = null;
        // The last ListDialogView among the fragments is taken as the long-press menu.
        for (Fragment f : tingdan.getSupportFragmentManager().getFragments()) {
            menu = f instanceof ListDialogView ? (ListDialogView) f : menu;
        }
        ListView choices = (ListView) menu.getDialog().findViewById(R.id.choice_list);
        assertEquals("删除", TestHost.screenText(choices).trim());
        // Delete is the menu's only choice, so position 0 picks it.
        choices.performItemClick(choices.getChildAt(0), 0, 0);
        waitFor("deleted", new Callable<Boolean>() {
            public Boolean call() {
                return "删除成功".equals(ShadowToast.getTextOfLatestToast()) && !screen(tingdan).contains("Slow Train");
            }
        });
        assertTrue(screen(tingdan).contains("城市里的慢生活"));
        waitText(tingdan, "我的听单 (1)");
        // The server's copy of the list must match the screen after the delete.
        String held = listenList(uid);
        assertFalse(held, held.contains("Slow Train"));
        assertTrue(held, held.contains("城市里的慢生活"));
    }
}
