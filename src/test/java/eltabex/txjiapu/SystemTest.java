/*
 * Robolectric tests that open the surname book, help, about, the main screen's system panels and
 * the user info screen, and click through them like a user. They check grids, web views, toasts,
 * started activities and the database. Toasts are read back through ShadowToast. Clicks whose
 * handlers post work are followed by idling the main looper or by Steps.confirm, which idles it
 * too.
 */
package eltabex.txjiapu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/** Surnames, help, about, the system section and user info, driven from their screens. */
@RunWith(RobolectricTestRunner.class)
public class SystemTest {

    @Before
    public void setUp() {
        AppHost.prepare();
    }

    private static String toast() {
        // Only the most recent toast is seen, so each check must come straight after the action
        // that raised it; this gives null if no toast was shown.
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void surnamesAreSearchedAndShowTheirOrigin() {
        Baijiaxing book = Robolectric.buildActivity(Baijiaxing.class).setup().get();
        GridView grid = (GridView) book.findViewById(R.id.list_gridView);
        // Twelve surnames show before any search. The pinyin keyword narrows the grid to one, and
        // the traditional form 歐陽 finds its simplified entry 欧阳.
        assertEquals(12, grid.getAdapter().getCount());
        EditText keyword = (EditText) book.findViewById(R.id.etSearch0);
        keyword.setText("zhang");
        book.searchButton.performClick();
        assertEquals(1, grid.getAdapter().getCount());
        keyword.setText("歐陽");
        book.searchButton.performClick();
        assertEquals(1, grid.getAdapter().getCount());
        TextView name = grid.getAdapter().getView(0, null, grid).findViewById(R.id.tvTitle);
        assertEquals("欧阳", name.getText().toString());
        // Tapping the name switches the tab host to tab 1 and fills the web view through
        // loadDataWithBaseURL, which the shadow records, so the page text can be checked.
        name.performClick();
        assertEquals(1, book.tabHost.getCurrentTab());
        String page = shadowOf((WebView) book.findViewById(R.id.webView1)).getLastLoadDataWithBaseURL().data;
        assertTrue(page.contains("<b>欧阳</b>") && page.contains("欧余山"));
        // A blank keyword is refused with a toast, and the screen goes back to all 12 surnames on
        // tab 0.
        keyword.setText(" ");
        book.searchButton.performClick();
        assertEquals("请输入有效的查询关键字姓氏/拼音/繁体）！", toast());
        assertEquals(12, grid.getAdapter().getCount());
        assertEquals(0, book.tabHost.getCurrentTab());
    }

    @Test
    public void helpTopicsLoadTheirPagesAndBackWalksHistory() throws Exception {
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        WebView web = (WebView) help.findViewById(R.id.webView1);
        ListView topics = (ListView) help.findViewById(R.id.listView1);
        // Six topics are listed, and the index page is loaded on start before any topic is picked.
        assertEquals(6, topics.getAdapter().getCount());
        assertEquals("file:///android_asset/helpindex.html", shadowOf(web).getLastLoadedUrl());
        // Each URL the view was told to load is pushed into history through loaded(), so the Back
        // presses below have pages to return through.
        loaded(web);
        // Topic 2 opens an asset page and switches to tab 1, topic 1 loads an http address, and
        // topic 5 opens another asset.
        shadowOf(topics).performItemClick(2);
        assertEquals("file:///android_asset/sanzijing.htm", loaded(web));
        assertEquals(1, ((TabHost) help.findViewById(R.id.tabHost2)).getCurrentTab());
        shadowOf(topics).performItemClick(1);
        assertTrue(loaded(web).startsWith("http://"));
        shadowOf(topics).performItemClick(5);
        assertEquals("file:///android_asset/caigengtan.htm", loaded(web));
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // History now holds index, sanzijing, the web page and caigengtan. Two handled Backs step
        // back past caigengtan and the web page, which leaves sanzijing as the current URL.
        assertTrue(help.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertTrue(help.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals("file:///android_asset/sanzijing.htm", web.getUrl());
        // with no page left to go back to, Back closes help
        while (web.canGoBack()) help.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        // Back is sent as a down and then an up event through dispatchKeyEvent, the way a device
        // delivers it, rather than through onKeyDown alone.
        help.dispatchKeyEvent(back);
        help.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(help.isFinishing());
        // Each help asset must read as UTF-8 text holding an h2 heading; try-with-resources closes
        // every stream even when an assertion fails.
        for (String page : new String[]{"helpindex.html", "sanzijing.htm", "qianziwen.htm", "xiaojing.htm", "caigengtan.htm"}) {
            try (InputStream in = help.getAssets().open(page)) {
                assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("<h2>"));
            }
        }
    }

    /** The page the web view was told to load, entered in its history as a finished load would. */
    private static String loaded(WebView web) {
        String url = shadowOf(web).getLastLoadedUrl();
        // The URL is pushed here because the test needs it in history; the return value lets
        // callers compare it in the same step.
        shadowOf(web).pushEntryToHistory(url);
        return url;
    }

    @Test
    public void aboutShowsVersionAndDevice() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        String text = ((TextView) about.findViewById(R.id.tvVersion)).getText().toString();
        // The version line starts with the version name and also carries the SDK level the test
        // runs under, 35.
        assertTrue(text.startsWith("版本：1.9"));
        assertTrue(text.contains("VERSION.SDK_INT: 35"));
    }

    @Test
    public void systemSectionBacksUpResetsAndOpensItsScreens() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Item 9 of the navigation drawer opens the system section. Idling lets its fragment
        // transaction commit before the panels are looked up by id.
        shadowOf((ListView) main.findViewById(R.id.navigation_drawer)).performItemClick(9);
        ShadowLooper.idleMainLooper();
        // Adding a person to tree 12345 gives the backup something to hold and lets the reset be
        // seen to remove it.
        FamilyDb.addPerson("12345", "张三", "", 1);

        main.findViewById(R.id.pan2).performClick();
        String message = toast();
        assertTrue(message.startsWith("数据库成功备份到："));
        // The toast ends with the full backup path after a fixed prefix. The file name carries two
        // stamps of 8 and 6 digits, and the file must not be empty.
        File backup = new File(message.substring("数据库成功备份到：".length()));
        assertTrue(backup.getName().matches("perData19_\\d{8}_\\d{6}\\.bak") && backup.length() > 0);

        // pan3 resets only after its confirmation dialog is accepted; afterwards tree 12345 holds
        // nobody.
        main.findViewById(R.id.pan3).performClick();
        Steps.confirm();
        assertEquals("完成！", toast());
        assertEquals(0, FamilyDb.countPeople(12345));

        int[] panels = {R.id.pan1, R.id.pan4, R.id.pan6};
        String[] screens = {"UserinfoActivity", "PhoneVerifyActivity", "JpwebActivity"};
        // getNextStartedActivity removes each intent as it is read, so every panel click is
        // checked before the next one.
        for (int i = 0; i < panels.length; i++) {
            main.findViewById(panels[i]).performClick();
            assertTrue(shadowOf(main).getNextStartedActivity().getComponent().getClassName().endsWith(screens[i]));
        }
    }

    @Test
    public void userInfoLoadsChecksSavesAndDeletes() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network is set before the screen opens, so it loads without one.
        shadowOf(cm).setActiveNetworkInfo(null);
        UserinfoActivity user = Robolectric.buildActivity(UserinfoActivity.class).setup().get();
        // The id 1 and a code of M followed by at least 13 digits match what FamilyDb gives the
        // first user in UtilTest.
        assertEquals("1", user.idEdit.getText().toString());
        assertTrue(user.codeEdit.getText().toString().matches("M\\d{13,}"));

        // SaveData checks the name before the email, and "a@b" still fails the email check, so
        // each missing field is reported in turn.
        user.SaveData(null);
        assertEquals("请输入用户名称。资料不完善，保存失败！", toast());
        user.nameEdit.setText("张三");
        user.emailEdit.setText("a@b");
        user.SaveData(null);
        assertEquals("请输入电子邮箱。资料不完善，保存失败！", toast());
        user.emailEdit.setText("zhang@example.com");
        // Saving through the menu updates row 1, and the code on screen is then the one FamilyDb
        // holds for user 1.
        shadowOf(user).clickMenuItem(R.id.action_save);
        assertEquals("Update 1保存成功!", toast());
        String code = user.codeEdit.getText().toString();
        assertEquals(code, new FamilyDb(user).getUserIdOrReset(1));

        // A fresh screen shows the saved name, which shows that the save reached the database
        // rather than just the fields.
        user = Robolectric.buildActivity(UserinfoActivity.class).setup().get();
        assertEquals("张三", user.nameEdit.getText().toString());
        user.changeUserButton.performClick();
        assertTrue(shadowOf(user).getNextStartedActivity().getComponent().getClassName().endsWith("LoginActivity"));
        user.moValidButton.performClick();
        assertTrue(shadowOf(user).getNextStartedActivity().getComponent().getClassName().endsWith("PhoneVerifyActivity"));

        // NewData resets the form to id 0 with a new six-character password, and deleting that
        // unsaved record still reports success.
        user.NewData(null);
        assertEquals("0", user.idEdit.getText().toString());
        assertEquals(6, user.pwdEdit.getText().length());
        user.DelData(null);
        Steps.confirm();
        assertEquals("删除成功!", toast());
        // Deleting id 1 empties the user table, so getFirstUserId gives 0, and the screen stays
        // open afterwards.
        user.idEdit.setText("1");
        user.DelData(null);
        Steps.confirm();
        assertEquals(0, new FamilyDb(user).getFirstUserId());
        assertFalse(user.isFinishing());
    }
}
