/*
 * Checks that the app talks correctly to the family site that AppHost serves on loopback: login,
 * user and tree upload, publishing a whole tree, phone verification by SMS, and the JSON client on
 * its own. Activities post their network results to the main looper, so every test that waits on
 * the site goes through waitFor, which keeps idling that looper. The site's stored state is read
 * back through AppHost.site.held. The Android SMS inbox is supplied by the SmsInbox provider
 * below. The tests also use the device's network state and the local user table.
 */
package eltabex.txjiapu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.telephony.SmsManager;
import android.widget.Button;
import android.widget.EditText;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.function.Supplier;

/** Login, upload, publishing and phone verification, against the family-site stand-in on loopback. */
@RunWith(RobolectricTestRunner.class)
public class OnlineTest {

    /**
     * Base address that every site request in these tests is built on; the /family, /tree and /app
     * paths all sit under it.
     */
    private static final String SITE = "http://www.familytree.example";
    private Context context;

    @Before
    public void setUp() {
        // Runs first in every test, before the application context is read, so each test starts
        // from what AppHost sets up, including the site that AppHost.site exposes.
        AppHost.prepare();
        context = RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper until the background work has answered (AsyncTask posts its result there). */
    private static void waitFor(Supplier<Boolean> done) throws InterruptedException {
        // Gives the background work a 15 second deadline; with 20 ms sleeps that is at most about
        // 750 polling rounds.
        long end = System.currentTimeMillis() + 15000;
        while (!done.get() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            // Idling the main looper runs the posted results; sleeping alone would never let a
            // result reach the activity.
            ShadowLooper.idleMainLooper();
        }
        // If the deadline passes first, this fails the test instead of letting it go on with
        // unfinished work.
        assertTrue(done.get());
    }

    private static boolean toastIs(String text) {
        // The expected text is the receiver of equals, so a test with no toast shown yet gets
        // false rather than a NullPointerException.
        return text.equals(ShadowToast.getTextOfLatestToast());
    }

    /**
     * Sends one JSON string as the single para1 parameter, which is how every upload in these
     * tests carries its payload.
     */
    private static JSONObject send(String url, String method, String para) {
        HashMap<String, String> params = new HashMap<>();
        params.put("para1", para);
        return new HttpJsonClient().request(url, method, params);
    }

    @Test
    public void loginIsCheckedRefusedOrAcceptedAndPasswordsAreKeptLocally() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Checks are made in order: a two-letter code is refused before the password is looked at,
        // then an empty password is refused, and only a wrong password goes to the site, which is
        // why only that case waits.
        login.emailInput.setText("ab");
        login.Login(login.emailInput);
        assertEquals("请输入有效用户代码。", ShadowToast.getTextOfLatestToast());
        login.emailInput.setText("wang01");
        login.Login(login.emailInput);
        assertEquals("请输入密码。", ShadowToast.getTextOfLatestToast());
        login.pwdInput.setText("wrong");
        login.Login(login.emailInput);
        waitFor(() -> toastIs("登陆失败！用户代码或密码错误"));

        // the user registered on the site from another phone
        send(SITE + "/tree/data/up_userdata.ashx", "GET",
                "{\"uid\":\"wang01\",\"data\":\"[{\\\"userid\\\":\\\"wang01\\\",\\\"password\\\":\\\"pw123\\\",\\\"fullname\\\":\\\"王一\\\"}]\"}");
        // A tree saved before login, with a place but no surname, is expected afterwards to be
        // listed under wang01 with a title of the place followed by 氏家谱.
        JPEditActivity tree = Robolectric.buildActivity(JPEditActivity.class).setup().get();
        tree.place.setText("浙江");
        shadowOf(tree).clickMenuItem(R.id.action_save);
        login.pwdInput.setText("pw123");
        login.Login(login.emailInput);
        // peek leaves the started intent in place so the next line can still take it with
        // getNextStartedActivity.
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertTrue(shadowOf(login).getNextStartedActivity().getComponent().getClassName().endsWith("JpwebActivity"));
        // After a successful login, user row 1 holds the logged-in code.
        assertEquals("wang01", new FamilyDb(context).getUserIdOrReset(1));
        assertTrue(FamilyDb.listFilesByCreator(context, "wang01")[0].endsWith("|浙江氏家谱"));

        login.emailInput.setText("zhang@example.com");
        login.pwdInput.setText("secret");
        // Saving, clearing and recalling the e-mail and password all happen without the site, so
        // no wait is needed; an unknown e-mail gets its own message.
        login.SaveData(null);
        assertEquals("保存成功!", ShadowToast.getTextOfLatestToast());
        login.NewData(null);
        login.emailInput.setText("zhang@example.com");
        login.GetPwd(null);
        assertEquals("请记住密码：secret", ShadowToast.getTextOfLatestToast());
        login.emailInput.setText("li@example.com");
        login.GetPwd(null);
        assertEquals("邮箱不存在！", ShadowToast.getTextOfLatestToast());
        login.CloseWin(null);
        assertTrue(login.isFinishing());
    }

    @Test
    public void userIsUploadedAndATreeOfTenIsPublishedWhole() throws Exception {
        UserinfoActivity user = Robolectric.buildActivity(UserinfoActivity.class).setup().get();
        user.nameEdit.setText("张三");
        user.emailEdit.setText("zhang@example.com");
        user.pwdEdit.setText("pw456");
        user.telephoneEdit.setText("13900000000");
        user.SaveData(null);
        // The user code is only read after the save has answered, because codeEdit is filled in by
        // that save.
        waitFor(() -> toastIs("OK！"));
        String uid = user.codeEdit.getText().toString();
        DatabaseHelper db = new DatabaseHelper(context, true);
        // The first row is read because at this point the table holds only the user just saved.
        assertEquals("13900000000", db.queryColumns("select userid, mobile from user1", "userid", "mobile").get(0).get("mobile"));
        // a new password saved offline reaches the site when publishing opens
        ConnectivityManager network = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = network.getActiveNetworkInfo();
        // A null active network makes the device look offline, so this password change is stored
        // only locally.
        shadowOf(network).setActiveNetworkInfo(null);
        user.pwdEdit.setText("pw789");
        user.SaveData(null);
        // a new user saved twice is kept once
        user.NewData(null);
        user.nameEdit.setText("李四");
        user.emailEdit.setText("li@example.com");
        user.SaveData(null);
        user.SaveData(null);
        // Two saves of one new user must leave exactly one row with its code.
        assertEquals(1, db.queryMaps("select id from user1 where userid='" + user.codeEdit.getText() + "'").size());
        shadowOf(network).setActiveNetworkInfo(online);

        String jpId = Steps.saveAndSelectTree("张", "江苏");
        String first = "";
        // Nine people: 张1 plus 张2 to 张9, each linked to 张1, giving 9 members and 8 relations, one
        // member short of what publishing needs.
        for (int i = 1; i <= 9; i++) {
            String id = FamilyDb.addPerson(jpId, "张" + i, "", 1);
            if (i == 1) first = id;
            else FamilyDb.addRelation(Long.parseLong(jpId), Long.parseLong(first), Long.parseLong(id));
        }
        DocsEditActivity doc = Robolectric.buildActivity(DocsEditActivity.class).setup().get();
        doc.titleField.setText("家训");
        // One document is saved so the site later holds exactly one doc.
        doc.SaveData(null);

        JpwebActivity web = Robolectric.buildActivity(JpwebActivity.class).setup().get();
        assertEquals(uid, web.userIdEdit.getText().toString());
        assertEquals(jpId, web.jpIdEdit.getText().toString());
        // The title is the place followed by the surname and 氏家谱, as built when the tree was
        // saved.
        assertEquals("江苏张氏家谱", web.titleText.getText().toString());
        HashMap<String, String> login = new HashMap<>();
        login.put("userid", uid);
        login.put("pwd", "pw789");
        login.put("type", "0");
        // Each poll logs in with the offline password, so it only succeeds once opening
        // JpwebActivity has pushed that password to the site.
        waitFor(() -> new HttpJsonClient().request(SITE + "/family/data/jp_userlogin.ashx", "GET", login).optInt("result") == 1);
        web.runButton.performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("家谱族人数少于10人"));

        // The tenth member reaches the minimum; the relation count stays at 8.
        FamilyDb.addPerson(jpId, "张10", "", 2);
        web.jpIdEdit.setText("");
        // With the id field emptied, the picker's first item is the only tree, so picking it puts
        // jpId back.
        web.selectButton.performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals(jpId, web.jpIdEdit.getText().toString());
        web.runButton.performClick();
        // The docs are awaited before the toast, and the counts below then match the data: 1 file,
        // 10 members, 8 relations and the one doc.
        waitFor(() -> AppHost.site.held(uid, jpId, "docs") != null);
        waitFor(() -> toastIs("家族文档发布成功！1"));
        assertEquals(1, AppHost.site.held(uid, jpId, "file").length());
        assertEquals(10, AppHost.site.held(uid, jpId, "members").length());
        assertEquals(8, AppHost.site.held(uid, jpId, "relations").length());
        assertEquals("家训", AppHost.site.held(uid, jpId, "docs").getJSONObject(0).getString("title"));

        // A numeric id that is not a tree and a non-numeric id are refused with different
        // messages, and nothing is published.
        web.jpIdEdit.setText("12");
        web.runButton.performClick();
        assertEquals("请选择有效的家谱！12", ShadowToast.getTextOfLatestToast());
        web.jpIdEdit.setText("abcde");
        web.runButton.performClick();
        assertEquals("无有效的家谱数据！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void phoneIsVerifiedByTheCodeSentBySms() throws Exception {
        PhoneVerifyActivity verify = Robolectric.buildActivity(PhoneVerifyActivity.class).setup().get();
        EditText phone = (EditText) verify.findViewById(R.id.etPhone);
        EditText code = (EditText) verify.findViewById(R.id.etVcode);
        phone.setText("13800000000");
        verify.findViewById(R.id.btnGet).performClick();
        // the phone reports each code message sent once, also for a second code
        context.sendBroadcast(new Intent("SENT_SMS_ACTION"));
        ShadowLooper.idleMainLooper();
        verify.findViewById(R.id.btnGet).performClick();
        int toasts = ShadowToast.shownToastCount();
        // If a second click on Get left two receivers listening, this one broadcast would add two
        // toasts and the count check would fail.
        context.sendBroadcast(new Intent("SENT_SMS_ACTION"));
        ShadowLooper.idleMainLooper();
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        SmsManager sms = SmsManager.getDefault();
        // Robolectric's SmsManager shadow records the last text sent, so the code can be read back
        // from the message body.
        String sent = shadowOf(sms).getLastSentTextMessageParams().getText();
        assertEquals("13800000000", shadowOf(sms).getLastSentTextMessageParams().getDestinationAddress());
        String sentCode = PhoneVerifyActivity.extractCode(sent);
        assertEquals(6, sentCode.length());

        // Whatever code was sent, the other of the two six-digit values is entered, so the check
        // is always against a wrong code.
        code.setText("000000".equals(sentCode) ? "111111" : "000000");
        verify.findViewById(R.id.btnLogin).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith("验证码错误！"));

        // the phone's SMS app: the message arrives in the inbox
        SmsInbox inbox = Robolectric.setupContentProvider(SmsInbox.class, "sms");
        inbox.rows.addRow(new Object[]{1, "13800000000", 0, sent});
        context.getContentResolver().notifyChange(Uri.parse("content://sms/inbox"), null);
        ShadowLooper.idleMainLooper();
        assertEquals(sentCode, code.getText().toString());

        verify.findViewById(R.id.btnLogin).performClick();
        assertEquals("验证码OK！", ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(verify).getNextStartedActivity().getComponent().getClassName().endsWith("UserinfoActivity"));
        String userId = new FamilyDb(context).getUserIdOrReset(1);
        // After verification, user row 1 stores the verified number and has a user code longer
        // than three characters.
        assertEquals("13800000000", new DatabaseHelper(context, true)
                .queryColumns("select userid, mobile from user1 where id=1", "userid", "mobile").get(0).get("mobile"));
        assertTrue(userId.length() > 3);
    }

    /** The phone's SMS inbox, as the messaging app provides it. */
    public static class SmsInbox extends ContentProvider {
        /**
         * Package-private so tests can add rows straight into the inbox; its columns are the ones
         * the row at the inbox test fills.
         */
        final MatrixCursor rows = new MatrixCursor(new String[]{"_id", "address", "read", "body"});

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Ignores the projection, selection and order and always returns this one cursor, so
            // whatever rows a test added are seen by every query.
            return rows;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void clientSendsGetAndPostAndTurnsRowsIntoJson() throws Exception {
        // An empty data string is refused with result 0, and one row for the same tree is accepted
        // with 1; zrdata refuses a row with no fields.
        JSONObject refused = send(SITE + "/app/data/up_jpfile.ashx", "POST", "{\"uid\":\"u9\",\"jpid\":\"99999\",\"data\":\"\"}");
        assertEquals(0, refused.getInt("result"));
        JSONObject filed = send(SITE + "/app/data/up_jpfile.ashx", "POST", "{\"uid\":\"u9\",\"jpid\":\"99999\",\"data\":\"[{\\\"id\\\":\\\"99999\\\"}]\"}");
        assertEquals(1, filed.getInt("result"));
        assertEquals(0, send(SITE + "/app/data/up_zrdata.ashx", "GET", "{\"uid\":\"u9\",\"jpid\":\"88888\",\"data\":\"[{}]\"}").getInt("result"));
        HashMap<String, String> none = new HashMap<>();
        none.put("userid", "nobody");
        // The password holds a space and an ampersand, so it must be URL-encoded to reach the site
        // as one value; the unknown user still gets result 0.
        none.put("pwd", "a b&c");
        none.put("type", "0");
        HttpJsonClient client = new HttpJsonClient();
        assertEquals(0, client.request(SITE + "/family/data/jp_userlogin.ashx", "GET", none).getInt("result"));
        // a server that can't be reached gives no answer, not the last one
        assertNull(client.request("http://127.0.0.1:1/family/data/jp_userlogin.ashx", "GET", none));
        assertNull(new HttpJsonClient().request("http://127.0.0.1:1/app/data/up_jpfile.ashx", "POST", none));

        DatabaseHelper db = new DatabaseHelper(context, true);
        String id = FamilyDb.addPerson("99999", "张三", "", 1);
        // A blob photo and a null birthday cover the two value kinds that are not plain text.
        db.getDatabase().execSQL("update data1 set photo1=x'0102', birthday=null where id=" + id);
        Cursor cursor = db.getDatabase().rawQuery("select id, cname, zrlevel, birthday, photo1 from data1", null);
        // The cursor is closed by the conversion, every value comes out as a string, and both null
        // and blob become empty strings, as the assertions below check.
        JSONArray rows = new HttpJsonClient().cursorToJsonArray(cursor);
        assertTrue(cursor.isClosed());
        JSONObject row = rows.getJSONObject(0);
        assertEquals(id, row.getString("id"));
        assertEquals("1", row.get("zrlevel"));
        assertEquals("", row.get("birthday"));
        assertEquals("", row.get("photo1"));
        assertEquals("张三", row.get("cname"));
    }

    @Test
    public void codeIsTheLastSixCharacterRunOfDigitsAndDots() {
        // 10.5 is only four characters and is skipped; a seven-digit run gives an empty result; of
        // two six-character runs the last one wins.
        assertEquals("123456", PhoneVerifyActivity.extractCode("code 123456, valid 10.5 min"));
        assertEquals("12.456", PhoneVerifyActivity.extractCode("12.456"));
        assertEquals("", PhoneVerifyActivity.extractCode("1234567"));
        assertEquals("654321", PhoneVerifyActivity.extractCode("111111 then 654321"));
        assertEquals("", PhoneVerifyActivity.extractCode("no code"));
    }
}
