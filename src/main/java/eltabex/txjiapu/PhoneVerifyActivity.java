/*
 * Sends a random code by SMS to the typed number and keeps it as the hint of btnGet. An
 * SmsObserver, registered in onCreate and removed in onDestroy, watches the SMS provider. It takes
 * the newest unread inbox message from that number, marks it read and fills the code field. On
 * login the typed code must equal the hint; the phone is then written to user1 and
 * UserinfoActivity opens.
 */
package eltabex.txjiapu;

import android.content.ContentValues;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PhoneVerifyActivity extends android.support.v7.a.b {
    private EditText phoneEdit = null;  //文本框
    private EditText codeEdit  = null;  //文本框
    SmsObserver smsObserver;

    /**
     * Scans runs of digits and dots and returns the last run exactly 6 characters long, or "" if
     * there is none. "code 123456, 10 min" gives "123456", and "12.345 or 654321" gives the later
     * "654321". "1.2345" also matches, because dots count toward the length.
     */
    public static String extractCode(String sMessage) {
        String p = "[0-9\\.]+";
        Pattern pattern = Pattern.compile(p);
        Matcher matcher = pattern.matcher(sMessage);
        String  sRet = "";

        while (matcher.find()) {
            if (matcher.group().length() == 6) {
                System.out.print(matcher.group());
                sRet = matcher.group();
            }
        }

        return sRet;
    }

    class SmsObserver extends ContentObserver {
        private Cursor smsCursor = null;  //手机收件箱中的短信数据

        // 获取验证码：获取收件箱中最新收到的短信
        public SmsObserver(Handler handler) {
            super(handler);
        }
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            String phone = phoneEdit.getText().toString(); //获取接收短信的地址
            // Selects unread inbox messages whose address equals the phone field text exactly,
            // newest _id first. moveToNext from before the first row lands on that newest message.
            smsCursor=managedQuery(Uri.parse("content://sms/inbox"), new String[]{"_id", "address", "read", "body"}, " address=? and read=?",   new String[]{phone,"0"}, "_id desc");
            if (smsCursor != null && smsCursor.getCount() > 0) {
                ContentValues content = new ContentValues();
                // Marking the message read stops the next onChange from picking it again, since
                // the query needs read=0. That next onChange can be set off by this very update.
                content.put("read","1");
                smsCursor.moveToNext();
                getContentResolver().update(Uri.parse("content://sms/inbox"), content, "_id=?", new String[]{smsCursor.getString(smsCursor.getColumnIndex("_id"))});
                int index = smsCursor.getColumnIndex("body");  //获取短信正文
                String validate = smsCursor.getString(index);  //短信正文

                codeEdit.setText(extractCode(validate));   //在验证码文本框中显示短信验证码
            }

            // The cursor from managedQuery is closed here only below API level 14.
            if(Build.VERSION.SDK_INT < 14){
                smsCursor.close();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_verify);

        phoneEdit = (EditText) findViewById(R.id.etPhone);
        codeEdit  = (EditText) findViewById(R.id.etVcode);

        smsObserver = new SmsObserver(new Handler());
        getContentResolver().registerContentObserver(Uri.parse("content://sms/"), true, smsObserver);  //注册短信变化监听

        final Button btnGet = (Button) findViewById(R.id.btnGet);
        btnGet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String phone = phoneEdit.getText().toString();
                // The hint of btnGet is the only copy of the code that login checks. A second
                // press sends a new code and replaces it.
                String code  = RandomCodeGenerator.getInstance().generateCode();
                String msg   = "你的家谱手机验证码是:" + code;

                SmsSender.sendSms(getBaseContext(), msg, phone); // 发送短信验证码


                btnGet.setHint(code);

            }
        });

        // 设置登录按钮事件
        Button btnLogin = (Button) findViewById(R.id.btnLogin);

        btnLogin.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                String vCode = codeEdit.getText().toString();
                if (!vCode.equals(btnGet.getHint().toString() ) ) {
                    AppUtil.showMessage (view.getContext(),  vCode + "验证码错误！", false);

                    return;
                }

                String phone = phoneEdit.getText().toString();

                FamilyDb fDb = new FamilyDb(view.getContext());
                String userId = fDb.getUserIdOrReset(fDb.getFirstUserId());
                DatabaseHelper dbHelper = new DatabaseHelper(view.getContext(), true);
                SQLiteDatabase db = dbHelper.getDatabase();
                // Values are bound through the ? placeholders, so the phone text goes in as a
                // value.
                String strSql = "update user1 set mobile=? where  userid=? ";
                // Updates the user1 row of the first user.
                db.execSQL(strSql, new Object[]{phone, userId});

                AppUtil.showMessage (view.getContext(), "验证码OK！", true);

                // 打开用户信息界面

                Intent intent = new Intent();
                intent.setClass(getBaseContext(), UserinfoActivity.class);
                startActivity(intent);


            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_phone_verify, menu);
        return true;
    }

    /**
     * Removing the observer stops it writing into codeEdit once the activity is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        getContentResolver().unregisterContentObserver(smsObserver);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

}
