/*
 * Covers local editing of one family tree: its record, its documents, the relations between
 * members, the relation code table and the older tree list screen. Each test starts from a saved
 * tree, selected as current, that holds a father and a son linked by relation code 30. Screens are
 * chained by passing the intent that one activity started into the next buildActivity call.
 * Deletes go through Steps.confirm to answer the confirmation dialog, and results are checked
 * through toasts and direct queries on the database.
 */
package eltabex.txjiapu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Family tree records, documents, relations and relation codes, and the older tree list. */
@RunWith(RobolectricTestRunner.class)
public class RecordsTest {

    /**
     * The application, whose current tree id decides which tree the screens work on.
     */
    private MyApp app;
    private String jpId;
    private String fatherId;
    private String sonId;

    @Before
    public void setUp() {
        AppHost.prepare();
        jpId = Steps.saveAndSelectTree("张", "江苏");
        app = (MyApp) RuntimeEnvironment.getApplication();
        fatherId = FamilyDb.addPerson(jpId, "张父", "1", 1);
        // The son is added together with a relation to the father under code 30.
        sonId = FamilyDb.addPersonWithRelation(jpId, "张子", "1", fatherId, "30");
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private String home(String id) {
        // Reads one member's homeid so tests can compare whether two members share a home.
        return new DatabaseHelper(app, true).queryColumns("select id, homeid from data1 where id=" + id, "id", "homeid")
                .get(0).get("homeid").toString();
    }

    /**
     * Row count of the list's current adapter; after a search the list or its adapter may be
     * replaced, so tests fetch it again where needed.
     */
    private static int rows(ListView list) {
        return list.getAdapter().getCount();
    }

    @Test
    public void treeRecordSavesLoadsOpensItsScreensAndDeletesEverything() {
        JPEditActivity edit = Robolectric.buildActivity(JPEditActivity.class).setup().get();
        // A new record with only the title filled is refused at save.
        edit.jpTitle.setText("张氏");
        shadowOf(edit).clickMenuItem(R.id.action_save);
        assertEquals("请输入谱系标题！", toast());

        // Opening with a jpid long extra loads the saved record, here with the title built from
        // place and surname.
        edit = Robolectric.buildActivity(JPEditActivity.class,
                new Intent().putExtra("jpid", Long.parseLong(jpId))).setup().get();
        assertEquals("江苏张氏家谱", edit.jpTitle.getText().toString());
        assertEquals("张", edit.surname.getText().toString());
        edit.linkman.setText("张三");
        shadowOf(edit).clickMenuItem(R.id.action_save);
        assertEquals("张三", new DatabaseHelper(edit, true)
                .queryColumns("select id, linkman from file1", "id", "linkman").get(0).get("linkman"));

        // The current id is reset first so the assertion proves that the tree button selects this
        // tree.
        app.setJpId("0");
        edit.treeButton.performClick();
        assertEquals(jpId, app.getJpId());
        assertTrue(shadowOf(edit).getNextStartedActivity().getComponent().getClassName().endsWith("ZurenActivity"));
        edit.docsButton.performClick();
        assertTrue(shadowOf(edit).getNextStartedActivity().getComponent().getClassName().endsWith("DocsActivity"));
        shadowOf(edit).clickMenuItem(R.id.action_rels);
        assertTrue(shadowOf(edit).getNextStartedActivity().getComponent().getClassName().endsWith("RelationActivity"));

        // The relation is added so the delete can be shown to remove kinships as well as people
        // and the record.
        FamilyDb.addRelation(Long.parseLong(jpId), Long.parseLong(fatherId), Long.parseLong(sonId));
        edit.jpCode.setText("");  // an emptied code deletes nothing
        edit.deleteButton.performClick();
        edit.jpCode.setText(jpId);
        edit.deleteButton.performClick();
        // The delete needs the dialog confirmed; afterwards no people, title or kinships remain
        // and the code field no longer holds the old id.
        Steps.confirm();
        assertEquals("删除成功!", toast());
        assertEquals(0, FamilyDb.countPeople(Long.parseLong(jpId)));
        assertEquals("", FamilyDb.getFileTitle(Long.parseLong(jpId)));
        assertTrue(FamilyDb.listKinships(Long.parseLong(jpId), Long.parseLong(fatherId)).isEmpty());
        assertFalse(jpId.equals(edit.jpCode.getText().toString()));
    }

    @Test
    public void documentsAreListedSearchedSavedLoadedAndDeleted() {
        DocsActivity docs = Robolectric.buildActivity(DocsActivity.class).setup().get();
        shadowOf(docs).clickMenuItem(R.id.action_new);
        // The editor is built from the intent that the list's New item started, as on a device.
        DocsEditActivity edit = Robolectric.buildActivity(DocsEditActivity.class,
                shadowOf(docs).getNextStartedActivity()).setup().get();
        shadowOf(edit).clickMenuItem(R.id.action_save);
        assertEquals("请输入文档标题。保存失败！", toast());
        edit.titleField.setText("家训");
        edit.ShowDD(null);
        // The month argument 2 shows as 3, which fits Android's zero-based months, and the date is
        // written without zero padding.
        Steps.pickDate(2020, 2, 5);
        assertEquals("2020-3-5", edit.dateField.getText().toString());
        shadowOf(edit).clickMenuItem(R.id.action_save);
        assertEquals("保存成功!", toast());
        shadowOf(edit).clickMenuItem(R.id.action_new);
        edit.titleField.setText("迁徙记");
        shadowOf(edit).clickMenuItem(R.id.action_save);

        // Both saved documents are listed; searching for one title leaves one row, and clicking it
        // opens that document with its saved date.
        docs = Robolectric.buildActivity(DocsActivity.class).setup().get();
        ListView list = (ListView) docs.findViewById(R.id.lvList1);
        assertEquals(2, rows(list));
        ((EditText) docs.findViewById(R.id.etSearch)).setText("家训");
        docs.SearchList(null);
        list = (ListView) docs.findViewById(R.id.lvList1);
        assertEquals(1, rows(list));
        shadowOf(list).performItemClick(0);
        edit = Robolectric.buildActivity(DocsEditActivity.class, shadowOf(docs).getNextStartedActivity()).setup().get();
        assertEquals("家训", edit.titleField.getText().toString());
        assertEquals("2020-3-5", edit.dateField.getText().toString());
        shadowOf(edit).clickMenuItem(R.id.action_del);
        Steps.confirm();
        assertEquals("删除成功!", toast());
        // Only the second document is left for this tree.
        assertEquals(1, FamilyDb.countDocs(Long.parseLong(jpId)));
    }

    @Test
    public void relationsAreSavedWithLookupsListedSearchedAndDeleted() {
        String wifeId = FamilyDb.addPerson(jpId, "李氏", "2", 1);
        RelationActivity relations = Robolectric.buildActivity(RelationActivity.class).setup().get();
        shadowOf(relations).clickMenuItem(R.id.action_new);
        RelsEditActivity edit = Robolectric.buildActivity(RelsEditActivity.class,
                shadowOf(relations).getNextStartedActivity()).setup().get();

        edit.zuren1Field.setText(fatherId);
        edit.zuren2Field.setText(fatherId);
        shadowOf(edit).clickMenuItem(R.id.action_save);
        assertEquals("族人1与族人2不能为同一人。保存失败！", toast());

        // member 1 picked from the list, member 2 typed by name, the code looked up
        edit.ShowZurenSel1(null);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals(fatherId, edit.zuren1Field.getText().toString());
        edit.zuren2Field.setText("李氏");
        // Calling the focus listener with false acts as leaving the field, which replaces a typed
        // name with that member's id.
        edit.zuren2Field.getOnFocusChangeListener().onFocusChange(edit.zuren2Field, false);
        assertEquals(wifeId, edit.zuren2Field.getText().toString());
        edit.relationCodeField.setText("12");
        edit.relationCodeField.getOnFocusChangeListener().onFocusChange(edit.relationCodeField, false);
        assertEquals("续配", edit.relDescView.getText().toString());
        shadowOf(edit).clickMenuItem(R.id.action_save);
        assertEquals("保存成功!", toast());
        // a spouse kind of code gives both one home
        assertEquals(home(fatherId), home(wifeId));
        // member 1 typed by name lists that member's relations
        edit.zuren1Field.setText("张父");
        edit.zuren1Field.getOnFocusChangeListener().onFocusChange(edit.zuren1Field, false);
        assertEquals(fatherId, edit.zuren1Field.getText().toString());
        // The father's relations are listed, and so far only the one just saved exists.
        assertEquals(1, rows((ListView) edit.findViewById(R.id.lvList1)));

        relations = Robolectric.buildActivity(RelationActivity.class).setup().get();
        ListView list = (ListView) relations.findViewById(R.id.lvList1);
        assertEquals(1, rows(list));
        TextView title = list.getAdapter().getView(0, null, list).findViewById(R.id.tvTitle);
        // Each row reads as a bracketed number, the two names and the code description.
        assertEquals("[1] 张父 ~ 李氏 (续配)", title.getText().toString());
        ((EditText) relations.findViewById(R.id.etSearch)).setText("王");
        relations.SearchList(null);
        assertEquals(0, rows(list));
        ((EditText) relations.findViewById(R.id.etSearch)).setText("李氏");
        relations.SearchList(null);
        assertEquals(1, rows(list));

        // Clicking the row opens it with member 2 shown both as an id and as its name; it is then
        // deleted.
        shadowOf(list).performItemClick(0);
        edit = Robolectric.buildActivity(RelsEditActivity.class, shadowOf(relations).getNextStartedActivity()).setup().get();
        assertEquals(wifeId, edit.zuren2Field.getText().toString());
        assertEquals("李氏", edit.zuren2NameView.getText().toString());
        shadowOf(edit).clickMenuItem(R.id.action_del);
        Steps.confirm();
        assertEquals("删除成功!", toast());
        // a relation without a code is saved as such
        edit.zuren1Field.setText(fatherId);
        edit.zuren2Field.setText(wifeId);
        shadowOf(edit).clickMenuItem(R.id.action_save);
        assertEquals("保存成功!", toast());
        // a member left as a typed name is saved, and listed at generation 0
        shadowOf(edit).clickMenuItem(R.id.action_new);
        edit.zuren1Field.setText("王五");
        edit.zuren2Field.setText(wifeId);
        edit.relationCodeField.setText("11");
        shadowOf(edit).clickMenuItem(R.id.action_save);
        assertEquals("保存成功!", toast());
        list = (ListView) Robolectric.buildActivity(RelationActivity.class).setup().get().findViewById(R.id.lvList1);
        // Two rows: the relation saved without a code and the one with the typed name 王五.
        assertEquals(2, rows(list));
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < rows(list); i++) {
            titles.append(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tvTitle)).getText()).append(';');
        }
        assertTrue(titles.toString().contains("[0] "));

        // with no tree chosen, a typed member is not looked up
        app.setJpId("");
        edit = Robolectric.buildActivity(RelsEditActivity.class).setup().get();
        edit.zuren1Field.setText("张父");
        edit.zuren1Field.getOnFocusChangeListener().onFocusChange(edit.zuren1Field, false);
        assertEquals("张父", edit.zuren1Field.getText().toString());
    }

    @Test
    public void relationCodesAreEditedAndCode11IsProtected() {
        RelsEditActivity rels = Robolectric.buildActivity(RelsEditActivity.class).setup().get();
        shadowOf(rels).clickMenuItem(R.id.action_items);
        RelsItemActivity items = Robolectric.buildActivity(RelsItemActivity.class,
                shadowOf(rels).getNextStartedActivity()).setup().get();
        ListView list = (ListView) items.findViewById(R.id.lvList1);
        // The code table starts with seven entries.
        assertEquals(7, rows(list));

        // Code 11 can be neither changed nor deleted, and each attempt gets its own message.
        items.codeEdit.setText("11");
        items.dscrEdit.setText("夫妻");
        shadowOf(items).clickMenuItem(R.id.action_save);
        assertEquals("系统编号不能修改。保存失败！", toast());
        shadowOf(items).clickMenuItem(R.id.action_del);
        Steps.confirm();
        assertEquals("系统编号不能删除！", toast());

        items.codeEdit.setText("40");
        items.dscrEdit.setText("孙辈");
        shadowOf(items).clickMenuItem(R.id.action_save);
        assertEquals("保存成功!", toast());
        list = (ListView) items.findViewById(R.id.lvList1);
        assertEquals(8, rows(list));
        // The new code is appended as the eighth row, index 7; deleting it brings the count back
        // to seven.
        shadowOf(list).performItemClick(7);
        assertEquals("孙辈", items.dscrEdit.getText().toString());
        shadowOf(items).clickMenuItem(R.id.action_del);
        Steps.confirm();
        assertEquals(7, rows((ListView) items.findViewById(R.id.lvList1)));
    }

    @Test
    public void olderTreeListSearchesOpensMembersAndShares() {
        MyActivity my = Robolectric.buildActivity(MyActivity.class).setup().get();
        ListView list = (ListView) my.findViewById(R.id.lvList1);
        // One tree row, described as two members (father and son) and no articles.
        assertEquals(1, rows(list));
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("收录族人：2人；文章：0篇", ((TextView) row.findViewById(R.id.tvDscr1)).getText().toString());
        ((EditText) my.findViewById(R.id.etSearch)).setText("浙江");
        my.SearchList(null);
        assertEquals(0, rows((ListView) my.findViewById(R.id.lvList1)));
        ((EditText) my.findViewById(R.id.etSearch)).setText("江苏");
        my.SearchList(null);
        list = (ListView) my.findViewById(R.id.lvList1);
        app.setJpId("0");
        // The current id is reset first so the click is shown to select the tree before opening
        // ZurenActivity.
        shadowOf(list).performItemClick(0);
        assertEquals(jpId, app.getJpId());
        assertTrue(shadowOf(my).getNextStartedActivity().getComponent().getClassName().endsWith("ZurenActivity"));

        // A PopupMenu supplies a real Menu instance for onCreateOptionsMenu to fill.
        Menu menu = new PopupMenu(my, list).getMenu();
        assertTrue(my.onCreateOptionsMenu(menu));
        assertTrue(menu.findItem(R.id.action_share).getActionProvider() instanceof android.support.v7.widget.c);
        // A first back press only warns with a toast and leaves the screen open.
        my.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出【天下家谱】程序", toast());
        assertFalse(my.isFinishing());
    }
}
