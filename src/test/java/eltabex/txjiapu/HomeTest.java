/*
 * Drives the home screen: its drawer and menu, creating and saving a genealogy through the editor,
 * and the home list with its counts and search. It also checks the rule that drawer entries open
 * nothing until a genealogy is chosen. Each test starts from AppHost.prepare.
 */
package eltabex.txjiapu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.widget.DrawerLayout;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Before
    public void setUp() {
        AppHost.prepare();
    }

    @Test
    public void savedTreeIsListedWithCountsAndOpensItsMembers() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView drawer = (ListView) main.findViewById(R.id.navigation_drawer);
        // The tests address the eleven drawer entries by position, so reordering them changes what
        // the clicks below open.
        assertEquals(11, drawer.getAdapter().getCount());

        // drawer entry 2 "家谱资料" opens the editor
        shadowOf(drawer).performItemClick(1);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(JPEditActivity.class.getName(), next.getComponent().getClassName());
        JPEditActivity edit = Robolectric.buildActivity(JPEditActivity.class, next).setup().get();
        edit.surname.setText("张");
        edit.place.setText("江苏");
        // The title is composed from place and surname as they are typed, before any save.
        assertEquals("江苏张氏家谱", edit.jpTitle.getText().toString());
        String jpId = edit.jpCode.getText().toString();
        shadowOf(edit).clickMenuItem(R.id.action_save);
        // One member is added straight through FamilyDb, so the row's count line has something to
        // show.
        FamilyDb.addPerson(jpId, "张一", "1", 1);

        // back home: entry 1 reloads the list
        shadowOf(drawer).performItemClick(0);
        // The looper is drained so the reload has taken effect before the adapter is read.
        ShadowLooper.idleMainLooper();
        ListView list = (ListView) main.findViewById(R.id.lvList1);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("江苏张氏家谱", ((TextView) row.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals("收录族人：1人；文章：0篇", ((TextView) row.findViewById(R.id.tvDscr1)).getText().toString());

        // The row's edit button reopens the editor with the genealogy id as a long jpid extra.
        row.findViewById(R.id.ibEdit).performClick();
        Intent editIntent = shadowOf(main).getNextStartedActivity();
        assertTrue(editIntent.getComponent().getClassName().endsWith("JPEditActivity"));
        assertEquals(Long.parseLong(jpId), editIntent.getLongExtra("jpid", 0));

        EditText search = (EditText) main.findViewById(R.id.etSearch);
        search.setText("浙江");
        main.findViewById(R.id.btnSearch).performClick();
        assertEquals(0, list.getAdapter().getCount());
        // A blank query is refused with a toast instead of being searched.
        search.setText(" ");
        main.findViewById(R.id.btnSearch).performClick();
        assertEquals("请输入有效的查询关键字！", ShadowToast.getTextOfLatestToast());
        search.setText("张氏");
        main.findViewById(R.id.btnSearch).performClick();
        assertEquals(1, list.getAdapter().getCount());

        // Choosing a row stores its id and title in MyApp and opens the members screen.
        shadowOf(list).performItemClick(0);
        MyApp app = (MyApp) main.getApplication();
        assertEquals(jpId, app.getJpId());
        assertEquals("江苏张氏家谱", app.getJpTitle());
        assertTrue(shadowOf(main).getNextStartedActivity().getComponent().getClassName()
                .endsWith("ZurenActivity"));
    }
    @Test
    public void drawerEntriesNeedATreeAndTheMenuOpensItsScreens() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView drawer = (ListView) main.findViewById(R.id.navigation_drawer);
        // j on the drawer layout reads true here, and false once entry 8 has opened its screen.
        assertTrue(((DrawerLayout) main.findViewById(R.id.drawer_layout)).j(drawer));
        // Entries 2 to 5 each need a chosen genealogy, so here they only show the toast and start
        // nothing.
        for (int entry = 2; entry <= 5; entry++) {
            shadowOf(drawer).performItemClick(entry);
            assertEquals("提示：未指定家谱。\n请首先在“主界面”中点选所属家谱！", ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(main).getNextStartedActivity());
        }
        shadowOf(drawer).performItemClick(8);
        assertTrue(shadowOf(main).getNextStartedActivity().getComponent().getClassName().endsWith("Baijiaxing"));
        assertFalse(((DrawerLayout) main.findViewById(R.id.drawer_layout)).j(drawer));

        shadowOf(main).clickMenuItem(R.id.action_settings);
        // The settings view is present only after the looper runs.
        ShadowLooper.idleMainLooper();
        assertNotNull(main.findViewById(R.id.pan1));
        shadowOf(main).clickMenuItem(R.id.action_help);
        assertTrue(shadowOf(main).getNextStartedActivity().getComponent().getClassName().endsWith("HelpActivity"));
        shadowOf(main).clickMenuItem(R.id.action_login);
        assertTrue(shadowOf(main).getNextStartedActivity().getComponent().getClassName().endsWith("LoginActivity"));
        shadowOf(main).clickMenuItem(R.id.action_about);
        assertTrue(shadowOf(main).getNextStartedActivity().getComponent().getClassName().endsWith("AboutActivity"));
        shadowOf(main).clickMenuItem(R.id.action_close);
        // Closing asks for confirmation rather than finishing at once.
        assertEquals(" 您确认退出程序吗？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // One back press only warns, and the activity is still running afterwards.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出【天下家谱】程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
    }
}
