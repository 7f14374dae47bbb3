/*
 * Drives the member screens end to end in a freshly saved genealogy. It builds a small family
 * through the editor's relation dialog, then checks the members grid and card, the chart picture
 * down to its pixels, pinch and pan in the zoom view, and sharing. It also covers the editor's
 * parent lookups, date checks, photo paths and delete. Native graphics make drawing real, so pixel
 * and line-count checks reflect actual rendering. The helpers open editors, read single columns,
 * render views into bitmaps and build one- or two-finger touches.
 */
package eltabex.txjiapu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MemberTest {

    private MyApp app;
    private String jpId;

    @Before
    public void setUp() {
        AppHost.prepare();
        // The returned id is the genealogy every test in this class works in.
        jpId = Steps.saveAndSelectTree("张", "江苏");
        app = (MyApp) RuntimeEnvironment.getApplication();
    }

    private ZREditActivity openEditor(Intent intent) {
        return Robolectric.buildActivity(ZREditActivity.class, intent).setup().get();
    }

    private String parentOf(String id, String column) {
        // Reads one column of one member as text; the id is spliced into the SQL, so it must be
        // numeric.
        return new DatabaseHelper(app, true).queryColumns("select id, " + column + " from data1 where id=" + id,
                "id", column).get(0).get(column).toString();
    }

    private void addRelative(ZREditActivity edit, int which, String name) {
        // Opens the relation-kind list and picks by position. As used below, 0 adds a father, 1 a
        // mother, 2 a spouse, 3 a child, and 4 or 5 a sibling, and saving links the new member.
        edit.ShowRelDialog(null);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
        edit.cnameEdit.setText(name);
        shadowOf(edit).clickMenuItem(R.id.action_save);
    }

    private static Bitmap render(View view) {
        // The bitmap takes the view's laid-out size, so the view must already be measured, as the
        // views of a set-up activity are.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** A touch with one finger at (x, y), or two fingers at (x, y) and (x2, y). */
    private static MotionEvent touch(int action, float x, float y, float... x2) {
        int count = 1 + x2.length;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = i == 0 ? x : x2[0];
            coords[i].y = y;
        }
        // With two pointers, POINTER_DOWN and POINTER_UP must carry the index of the finger that
        // changed. Shifting in 1 marks the second finger, so ACTION_POINTER_DOWN 5 becomes 5 | 256
        // = 261. MOVE stays unmarked because it reports all pointers.
        int masked = count == 2 && action != MotionEvent.ACTION_MOVE ? action | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT) : action;
        // Precision is 1 on both axes and every other time, state, flag and id is 0, which is
        // enough for the view's handling here.
        return MotionEvent.obtain(0, 0, masked, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void membersAreAddedWithRelativesAndShownOnCardAndChart() throws Exception {
        ZurenActivity list = Robolectric.buildActivity(ZurenActivity.class).setup().get();
        shadowOf(list).clickMenuItem(R.id.action_new);
        ZREditActivity edit = openEditor(shadowOf(list).getNextStartedActivity());
        edit.cnameEdit.setText("张父");
        shadowOf(edit).clickMenuItem(R.id.action_save);
        assertEquals("保存成功!", ShadowToast.getTextOfLatestToast());
        // After saving, the editor shows the new member's id, which becomes the anchor of the
        // family built below.
        String fatherId = edit.zrCodeEdit.getText().toString();

        addRelative(edit, 2, "李母");          // spouse, linked on save
        String motherId = edit.zrCodeEdit.getText().toString();
        // Picking the spouse kind checks female for the new member, and saving links her to the
        // father.
        assertTrue(edit.femaleRadio.isChecked());
        assertEquals(List.of(motherId), FamilyDb.listKinships(Long.parseLong(jpId), Long.parseLong(fatherId)));

        Intent load = new Intent().putExtra("zrid", Long.parseLong(fatherId));
        edit = openEditor(load);
        addRelative(edit, 3, "张大");          // child: father and mother filled in
        assertEquals(fatherId, edit.fatherIdEdit.getText().toString());
        assertEquals(motherId, edit.motherIdEdit.getText().toString());
        // The child is one generation below the father, and its parents are filled in from the
        // father and his spouse.
        assertEquals("2", edit.zrLevelEdit.getText().toString());
        edit = openEditor(load);
        addRelative(edit, 3, "张二");
        // A second child gets rank 2, after its older sibling.
        assertEquals("2", edit.rankEdit.getText().toString());
        assertEquals(2, FamilyDb.listChildren(Long.parseLong(jpId), Long.parseLong(fatherId)).size());
        String childId = edit.zrCodeEdit.getText().toString();
        addRelative(openEditor(new Intent().putExtra("zrid", Long.parseLong(childId))), 4, "张三");
        addRelative(openEditor(new Intent().putExtra("zrid", Long.parseLong(childId))), 5, "张妹");
        // Siblings added from a child's editor share both parents, so the mother now has four
        // children.
        assertEquals(4, FamilyDb.listChildren(Long.parseLong(jpId), Long.parseLong(motherId)).size());
        edit = openEditor(load);
        addRelative(edit, 0, "张祖");         // father of the father, one generation up
        // The father's father sits one generation above, at 0, and is written into the father's
        // fatherid.
        assertEquals("0", edit.zrLevelEdit.getText().toString());
        assertEquals(edit.zrCodeEdit.getText().toString(), parentOf(fatherId, "fatherid"));
        addRelative(openEditor(load), 1, "王祖母");
        assertEquals("王祖母", FamilyDb.getPersonNameById(parentOf(fatherId, "motherid")));

        // the members grid, then the card of the father
        list = Robolectric.buildActivity(ZurenActivity.class).setup().get();
        GridView grid = (GridView) list.findViewById(R.id.gvZRList);
        // Eight members: the two grandparents, the two parents and the four children.
        assertEquals(8, grid.getAdapter().getCount());
        for (int i = 0; i < grid.getChildCount(); i++) {  // ids whole on one line each at 320 dp
            assertEquals(1, ((TextView) grid.getChildAt(i).findViewById(R.id.tvID)).getLineCount());
            assertEquals(1, ((TextView) grid.getChildAt(i).findViewById(R.id.tvHomeid)).getLineCount());
        }
        // The father's row is found by its item id rather than by an assumed position.
        int position = 0;
        while (grid.getAdapter().getItemId(position) != Long.parseLong(fatherId)) position++;
        shadowOf(grid).performItemClick(position);
        assertEquals(fatherId, app.getZurenId());
        Intent cardIntent = shadowOf(list).getNextStartedActivity();
        // With birthday and resume blanked, the card shows its placeholder, and its resume text
        // begins with the relations list.
        new DatabaseHelper(app, true).getDatabase().execSQL("update data1 set birthday=null, resume=null where id=" + fatherId);
        ZrCardActivity card = Robolectric.buildActivity(ZrCardActivity.class, cardIntent).setup().get();
        assertEquals("张父", card.cnameView.getText().toString());
        assertEquals("[无]", card.birthdayView.getText().toString());
        assertTrue(card.resumeView.getText().toString().startsWith("\n\n族人关系：\n\n" + motherId + "-李母:配偶"));

        card.mobileView.setText("13800000000");
        card.phoneNumber = "13800000000";
        // The SMS goes out as ACTION_SENDTO with the member's name in the body, and the call uses
        // a tel: URI of the number.
        card.SendMSG(null);
        Intent sms = shadowOf(card).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertTrue(sms.getStringExtra("sms_body").contains("张父"));
        card.SendTel(null);
        assertEquals("tel:13800000000", shadowOf(card).getNextStartedActivity().getDataString());

        // the chart: father on top, mother beside, four children below
        card.ShowTree(null);
        Intent treeIntent = shadowOf(card).getNextStartedActivity();
        assertEquals(Long.parseLong(fatherId), treeIntent.getLongExtra("zrid", 0));
        // Built from the card's intent, so the chart is anchored on the father's id.
        ZRTreeActivity tree = Robolectric.buildActivity(ZRTreeActivity.class, treeIntent).setup().get();
        // The chart's content is the single ImageView it creates, hence child 0 of
        // android.R.id.content.
        ImageView picture = (ImageView) ((ViewGroup) tree.findViewById(android.R.id.content)).getChildAt(0);
        picture.performClick();
        Intent zoomIntent = shadowOf(tree).getNextStartedActivity();
        byte[] png = zoomIntent.getByteArrayExtra("bitmap");
        Bitmap shown = BitmapFactory.decodeByteArray(png, 0, png.length);
        // each laid-out card carries its colour (men blue, women red) and its name in white
        List<Person> laid = FamilyTree.loadTree(Long.parseLong(jpId), Long.parseLong(fatherId), 5);
        FamilyTree.layoutTree(laid, 5, null, new StringBuilder(), new StringBuilder());
        // Six persons: the father, the mother and the four children. The count shows that the
        // grandparents above the anchor are not loaded.
        assertEquals(6, laid.size());
        for (Person person : laid) {
            int cardColour = "2".equals(person.gender) ? Color.rgb(200, 60, 80) : Color.rgb(40, 90, 160);
            int cardPixels = 0, textPixels = 0;
            // The 1-pixel inset skips anti-aliased card edges. Exact colour matches count as card
            // fill, and pixels above 220 in every channel count as the white name.
            for (int x = (int) person.bounds.left + 1; x < person.bounds.right - 1; x++) {
                for (int y = (int) person.bounds.top + 1; y < person.bounds.bottom - 1; y++) {
                    int pixel = shown.getPixel(x, y);
                    if (pixel == cardColour) cardPixels++;
                    if (Color.red(pixel) > 220 && Color.green(pixel) > 220 && Color.blue(pixel) > 220) textPixels++;
                }
            }
            assertTrue(person.name, cardPixels > 0 && textPixels > 0);
        }

        ImageZoomActivity zoom = Robolectric.buildActivity(ImageZoomActivity.class, zoomIntent).setup().get();
        ZoomImageView view = (ZoomImageView) zoom.findViewById(R.id.zoom_image_view);
        Bitmap fitted = render(view);
        // Two fingers 100 px apart spread to 200 and then 400 apart, an outward pinch that must
        // change the rendering.
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN, 100, 100, 200));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 100, 100, 300));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 100, 100, 500));
        Bitmap zoomed = render(view);
        assertFalse(zoomed.sameAs(fitted));
        // Lifting the second finger leaves one pointer, whose moves then pan, so the picture must
        // change again.
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_UP, 100, 100, 500));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 200, 200));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 150, 160));
        assertFalse(render(view).sameAs(zoomed));
        // a picture taller than the screen but relatively wider is fitted to the width, whole
        Bitmap tall = Bitmap.createBitmap(2 * view.getWidth(), (view.getWidth() + 3 * view.getHeight()) / 2, Bitmap.Config.ARGB_8888);
        tall.eraseColor(Color.RED);
        // A 10 px blue stripe runs down the left edge. Fitted to the width, it starts at x 0 and
        // is about 5 px wide, so pixel 1 at mid-height must be blue.
        for (int y = 0; y < tall.getHeight(); y++) for (int x = 0; x < 10; x++) tall.setPixel(x, y, Color.BLUE);
        ImageZoomActivity tallZoom = Robolectric.buildActivity(ImageZoomActivity.class,
                new Intent().putExtra("bitmap", AppUtil.bitmapToBytes(tall))).setup().get();
        View tallView = tallZoom.findViewById(R.id.zoom_image_view);
        assertEquals(Color.BLUE, render(tallView).getPixel(1, tallView.getHeight() / 2));
        // Share is used on the first zoom screen; the chooser wraps a send intent whose stream is
        // a file that was written.
        shadowOf(zoom).clickMenuItem(R.id.action_share);
        Intent chooser = shadowOf(zoom).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        File file = new File(((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertTrue(file.length() > 0);
    }
    @Test
    public void editorLooksUpParentsChecksDatesTakesPhotoAndDeletes() {
        String fatherId = FamilyDb.addPerson(jpId, "张祖", "1", 1);
        ZREditActivity edit = openEditor(new Intent());
        shadowOf(edit).clickMenuItem(R.id.action_save);
        // Saving with no name is refused with this toast.
        assertEquals("请输入族人全名。保存失败！", ShadowToast.getTextOfLatestToast());
        edit.zrLevelEdit.setText("2");

        // a father typed by name is looked up and replaced by his id
        edit.fatherIdEdit.setText("张祖");
        // The focus listener is called directly with hasFocus false, which acts as leaving the
        // field.
        edit.fatherIdEdit.getOnFocusChangeListener().onFocusChange(edit.fatherIdEdit, false);
        assertEquals(fatherId, edit.fatherIdEdit.getText().toString());
        assertEquals("张祖", edit.fatherNameView.getText().toString());
        // an unknown mother is offered for quick creation
        edit.motherIdEdit.setText("赵氏");
        edit.motherIdEdit.getOnFocusChangeListener().onFocusChange(edit.motherIdEdit, false);
        // The unknown name leads to a confirmation. Once it is accepted, a member with that name
        // is created and its id replaces the typed text.
        Steps.confirm();
        String motherId = edit.motherIdEdit.getText().toString();
        assertEquals("赵氏", FamilyDb.getPersonNameById(motherId));

        // a name whose first character is not the tree's surname clears "same surname"
        edit.cnameEdit.setText("王五");
        edit.cnameEdit.getOnFocusChangeListener().onFocusChange(edit.cnameEdit, false);
        // 王 is not the genealogy's surname 张, so same surname is cleared.
        assertFalse(edit.sameSurnameCheck.isChecked());
        // born over 100 years ago: no longer alive, the death date shows
        edit.birthdayEdit.setText("1900-1-1");
        edit.birthdayEdit.getOnFocusChangeListener().onFocusChange(edit.birthdayEdit, false);
        assertFalse(edit.liveStatusCheck.isChecked());
        assertEquals(View.VISIBLE, edit.endDateLayout.getVisibility());
        edit.ShowEndDD(null);
        // Picker months are zero-based, so 0 shows as 1 and 11 as 12, and no zero-padding is
        // added.
        Steps.pickDate(2001, 0, 9);
        assertEquals("2001-1-9", edit.endDateEdit.getText().toString());
        edit.liveStatusCheck.setChecked(true);
        // Checking alive again hides the end date, but INVISIBLE keeps its space.
        assertEquals(View.INVISIBLE, edit.endDateLayout.getVisibility());
        edit.ShowDD(null);
        Steps.pickDate(1950, 11, 24);
        assertEquals("1950-12-24", edit.birthdayEdit.getText().toString());

        // photo from the source dialog's gallery choice
        Bitmap picked = Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888);
        // The picked image is saved into the DCIM folder that AppHost created, so its file URI
        // resolves.
        File pickedFile = new File(AppUtil.saveBitmap(picked, "DCIM", "picked"));
        edit.ShowPicsDD(null);
        // The source dialog's negative button is the gallery choice, which starts ACTION_PICK for
        // a result.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent gallery = shadowOf(edit).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        shadowOf(edit).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(pickedFile)));
        assertTrue(new File(edit.photoPathEdit.getText().toString()).exists());
        // After the pick, the editor stores a photo file and starts another activity for a result
        // on the picked URI.
        assertEquals(Uri.fromFile(pickedFile), shadowOf(edit).getNextStartedActivityForResult().intent.getData());

        // photo: the picker window's camera result, then the crop result
        edit.GetPics(null);
        Intent pickIntent = shadowOf(edit).getNextStartedActivityForResult().intent;
        SelectPicPopupWindow popup = Robolectric.buildActivity(SelectPicPopupWindow.class, pickIntent).setup().get();
        popup.findViewById(R.id.btn_take_photo).performClick();
        Intent camera = shadowOf(popup).getNextStartedActivityForResult().intent;
        Bitmap taken = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        taken.eraseColor(Color.GREEN);
        // A camera result with no data leaves the picker window open, while one carrying a bitmap
        // in data finishes it.
        shadowOf(popup).receiveResult(camera, Activity.RESULT_OK, null);  // a camera that returns nothing
        assertFalse(popup.isFinishing());
        shadowOf(popup).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", taken));
        assertTrue(popup.isFinishing());
        // The window's result is handed back to the editor by hand, as the system would do when
        // the window finishes.
        shadowOf(edit).receiveResult(pickIntent, shadowOf(popup).getResultCode(), shadowOf(popup).getResultIntent());
        assertTrue(new File(edit.photoPathEdit.getText().toString()).exists());
        Intent crop = shadowOf(edit).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        shadowOf(edit).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", taken));
        ShadowLooper.idleMainLooper();
        shadowOf(edit).clickMenuItem(R.id.action_save);
        String id = edit.zrCodeEdit.getText().toString();
        // queryMaps returns ids as text and flags as integers, so the row is compared with strings
        // and ints; photo1 holds the image bytes.
        List<Map<String, Object>> rows = new DatabaseHelper(edit, true).queryMaps(
                "select fatherid, motherid, livestatus, samesurname, photo1 from data1 where id=" + id);
        assertEquals(fatherId, rows.get(0).get("fatherid"));
        assertEquals(motherId, rows.get(0).get("motherid"));
        // livestatus is 1 because alive was checked again, and samesurname is 0 because of the
        // name 王五.
        assertEquals(1, rows.get(0).get("livestatus"));
        assertEquals(0, rows.get(0).get("samesurname"));
        assertTrue(((byte[]) rows.get(0).get("photo1")).length > 0);

        shadowOf(edit).clickMenuItem(R.id.action_del);
        Steps.confirm();
        assertEquals("删除成功!", ShadowToast.getTextOfLatestToast());
        // A deleted id looks up as an empty name.
        assertEquals("", FamilyDb.getPersonNameById(id));

        // with no tree chosen, leaving the name or a parent field looks nothing up
        app.setJpId("");
        ZREditActivity loose = openEditor(new Intent());
        loose.cnameEdit.setText("张五");
        loose.cnameEdit.getOnFocusChangeListener().onFocusChange(loose.cnameEdit, false);
        loose.fatherIdEdit.setText("张祖");
        loose.fatherIdEdit.getOnFocusChangeListener().onFocusChange(loose.fatherIdEdit, false);
        loose.motherIdEdit.setText("赵氏");
        loose.motherIdEdit.getOnFocusChangeListener().onFocusChange(loose.motherIdEdit, false);
        assertEquals("张祖", loose.fatherIdEdit.getText().toString());
    }

    @Test
    public void membersGridSearchesByIdOrName() {
        FamilyDb.addPerson(jpId, "张甲", "1", 1);
        FamilyDb.addPerson(jpId, "张乙", "1", 2);
        ZurenActivity list = Robolectric.buildActivity(ZurenActivity.class).setup().get();
        GridView grid = (GridView) list.findViewById(R.id.gvZRList);
        ((EditText) list.findViewById(R.id.etSearch)).setText("乙");
        list.SearchList(null);
        grid = (GridView) list.findViewById(R.id.gvZRList);
        assertEquals(1, grid.getAdapter().getCount());
        ((EditText) list.findViewById(R.id.etSearch)).setText(" ");
        list.SearchList(null);
        assertEquals("请输入有效的查询关键字！", ShadowToast.getTextOfLatestToast());
        // The blank query is refused with a toast, and the grid then holds both members again.
        assertEquals(2, grid.getAdapter().getCount());

        // each member's edit and chart buttons, and the menu
        View row = grid.getAdapter().getView(1, null, grid);
        // Both row buttons carry position 1's item id as zrid, to the editor and to the chart.
        long id = grid.getAdapter().getItemId(1);
        row.findViewById(R.id.ibEdit).performClick();
        Intent next = shadowOf(list).getNextStartedActivity();
        assertTrue(next.getComponent().getClassName().endsWith("ZREditActivity"));
        assertEquals(id, next.getLongExtra("zrid", 0));
        row.findViewById(R.id.ibTree).performClick();
        next = shadowOf(list).getNextStartedActivity();
        assertTrue(next.getComponent().getClassName().endsWith("ZRTreeActivity"));
        assertEquals(id, next.getLongExtra("zrid", 0));
        // Using the row's buttons also stores that member's name in MyApp.
        assertEquals("张乙", app.getZurenName());
        shadowOf(list).clickMenuItem(R.id.action_docs);
        assertTrue(shadowOf(list).getNextStartedActivity().getComponent().getClassName().endsWith("DocsActivity"));
        shadowOf(list).clickMenuItem(R.id.action_rels);
        assertTrue(shadowOf(list).getNextStartedActivity().getComponent().getClassName().endsWith("RelationActivity"));
    }
}
