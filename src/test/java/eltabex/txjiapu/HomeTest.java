package eltabex.txjiapu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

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
        assertEquals(11, drawer.getAdapter().getCount());

        // drawer entry 2 "家谱资料" opens the editor
        shadowOf(drawer).performItemClick(1);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(JPEditActivity.class.getName(), next.getComponent().getClassName());
        JPEditActivity edit = Robolectric.buildActivity(JPEditActivity.class, next).setup().get();
        edit.surname.setText("张");
        edit.place.setText("江苏");
        assertEquals("江苏张氏家谱", edit.jpTitle.getText().toString());
        String jpId = edit.jpCode.getText().toString();
        shadowOf(edit).clickMenuItem(R.id.action_save);
        FamilyDb.addPerson(jpId, "张一", "1", 1);

        // back home: entry 1 reloads the list
        shadowOf(drawer).performItemClick(0);
        ShadowLooper.idleMainLooper();
        ListView list = (ListView) main.findViewById(R.id.lvList1);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("江苏张氏家谱", ((TextView) row.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals("收录族人：1人；文章：0篇", ((TextView) row.findViewById(R.id.tvDscr1)).getText().toString());

        shadowOf(list).performItemClick(0);
        MyApp app = (MyApp) main.getApplication();
        assertEquals(jpId, app.getJpId());
        assertEquals("江苏张氏家谱", app.getJpTitle());
        assertTrue(shadowOf(main).getNextStartedActivity().getComponent().getClassName()
                .endsWith("ZurenActivity"));
    }
}
