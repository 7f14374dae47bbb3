/*
 * Robolectric tests for DatabaseHelper's map and column queries, its backup to external storage
 * and its reset from the bundled asset. They also cover FamilyDb's first-user code and rename
 * rules, and AppUtil's id, code, date and number helpers. Each test runs AppHost.prepare and then
 * builds a fresh FamilyDb and DatabaseHelper over the application context.
 */
package eltabex.txjiapu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** DatabaseHelper's queries, backup and reset; the first user; AppUtil's ids and dates. */
@RunWith(RobolectricTestRunner.class)
public class UtilTest {

    private Context context;
    private DatabaseHelper db;

    @Before
    public void setUp() {
        AppHost.prepare();
        context = RuntimeEnvironment.getApplication();
        // The object is dropped at once, so only its constructor's side effects on the database
        // matter here.
        new FamilyDb(context);
        db = new DatabaseHelper(context, true);
    }

    @Test
    public void queriesReturnTypedMapsOrNamedColumns() {
        String id = FamilyDb.addPerson("12345", "张三", "", 3);
        // queryMaps keeps column types: id comes back as a Long, zrlevel as the Integer 3, cname
        // as a String, and an empty photo1 as "" rather than null.
        List<Map<String, Object>> rows = db.queryMaps("select id, cname, zrlevel, photo1 from data1");
        assertEquals(1, rows.size());
        assertEquals(Long.parseLong(id), rows.get(0).get("id"));
        assertEquals(3, rows.get(0).get("zrlevel"));
        assertEquals("张三", rows.get(0).get("cname"));
        assertEquals("", rows.get(0).get("photo1"));
        // An empty query gives null, not an empty list.
        assertNull(db.queryMaps(""));
        // queryColumns keeps only the two named columns. relationitem has 7 rows, code 11 comes
        // back as the string "11", and an empty column name gives null.
        assertEquals(7, db.queryColumns("select code, dscr from relationitem", "code", "dscr").size());
        assertEquals("11", db.queryColumns("select code, dscr from relationitem where code=11", "code", "dscr").get(0).get("code"));
        assertNull(db.queryColumns("select code from relationitem", "", "dscr"));
    }

    @Test
    public void backupNeedsMountedStorageAndResetBringsBackTheAsset() {
        FamilyDb.addPerson("12345", "张三", "", 1);
        StringBuilder file = new StringBuilder();
        // backup puts the written path in the builder, inside a myJPbak folder. Once external
        // storage reads as removed, it returns false.
        assertTrue(db.backup(file));
        assertTrue(file.toString().contains("/myJPbak/perData19_"));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        assertFalse(db.backup(new StringBuilder()));

        // Copying the bundled database back removes the person added above and leaves a user with
        // id 1.
        assertTrue(new DatabaseHelper(context).copyAssetDatabase());
        assertEquals(0, FamilyDb.countPeople(12345));
        assertEquals(1, new FamilyDb(context).getFirstUserId());
    }

    @Test
    public void firstUserGetsACodeOnceAndEmptyTableGivesZero() {
        FamilyDb users = new FamilyDb(context);
        assertEquals(1, users.getFirstUserId());
        // The first call gives user 1 an M code and a six-character password, and the second call
        // returns the same code unchanged. An id with no row gives an empty string.
        String code = users.getUserIdOrReset(1);
        assertTrue(code.matches("M\\d{13,}"));
        assertEquals(code, users.getUserIdOrReset(1));
        assertEquals(6, db.queryColumns("select id, password from user1", "id", "password").get(0).get("password").toString().length());
        assertEquals("", users.getUserIdOrReset(7));
        // renameUser makes the email the user's code. Renaming to that address again, or to "ab",
        // returns false.
        assertTrue(users.renameUser(context, "zhang@example.com", "secret"));
        assertEquals("zhang@example.com", users.getUserIdOrReset(1));
        assertFalse(users.renameUser(context, "zhang@example.com", "other"));
        assertFalse(users.renameUser(context, "ab", "other"));
        // With the user table emptied, getFirstUserId gives 0 rather than failing.
        db.getDatabase().execSQL("delete from user1");
        assertEquals(0, users.getFirstUserId());
    }

    @Test
    public void idsAreUniqueAndDatesAreChecked() {
        Set<String> ids = new HashSet<>();
        // A thousand ids made in one tight loop must all differ, and each is the prefix followed
        // by at least 13 digits.
        for (int i = 0; i < 1000; i++) {
            ids.add(AppUtil.generateId("1"));
        }
        assertEquals(1000, ids.size());
        assertTrue(AppUtil.generateId("1").matches("1\\d{13,}"));
        // randomCode(6) gives six digits with no leading zero.
        assertTrue(AppUtil.randomCode(6).matches("[1-9]\\d{5}"));
        assertTrue(AppUtil.currentDate().matches("\\d{4}-\\d{2}-\\d{2}"));
        // Single-digit months and days are accepted, while month 13 and non-ASCII numerals are
        // rejected.
        assertTrue(AppUtil.isValidDate("1900-1-1"));
        assertTrue(AppUtil.isValidDate("2020-03-07"));
        assertFalse(AppUtil.isValidDate("2020-13-01"));
        assertFalse(AppUtil.isValidDate("一九〇〇"));
        // The year spanned is a leap year, so one whole year counts 366 days. Counting from 1900
        // to today gives more than 36500 days.
        assertEquals(366, AppUtil.daysBetween("2020-1-1", "2021-1-1"));
        assertTrue(AppUtil.daysBetween("1900-1-1", AppUtil.currentDate()) > 36500);
        // isNumeric accepts leading zeros but rejects letters and the empty string. formatValue
        // turns null into an empty string.
        assertTrue(AppUtil.isNumeric("0123"));
        assertFalse(AppUtil.isNumeric("12a"));
        assertFalse(AppUtil.isNumeric(""));
        assertEquals("", AppUtil.formatValue(null));
    }
}
