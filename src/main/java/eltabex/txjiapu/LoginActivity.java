/*
 * Shows a sign-in form for an email or user code and a password, and checks it online or against a
 * local credentials table. The Login button checks the network, then startLogin validates the
 * input and runs LoginTask. LoginTask sends a GET request on a worker thread and hands the JSON
 * reply to handleResult on the UI thread. On success, handleResult records the user in MyApp,
 * updates the local user through FamilyDb, and opens JpwebActivity. The GetPwd and SaveData
 * handlers read and write table user1 directly, opening and closing the database on each call.
 */
package eltabex.txjiapu;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends android.support.v7.a.b {

    /**
     * Both fields are assigned in onCreate and read by every handler and by
     * LoginTask.handleResult, so none of them may run before onCreate.
     */
    public EditText emailInput = null;
    public EditText pwdInput = null;

    /**
     * doInBackground runs doLogin off the UI thread, and onPostExecute calls handleResult back on
     * it, where views can be touched and activities started. The class is an inner class so it can
     * reach the activity's input fields.
     */
    class LoginTask extends AsyncTask<String,Object,JSONObject> {

        HttpJsonClient http;

        LoginTask(){
            http = new HttpJsonClient();
        }

        @Override
        protected void onPreExecute() {
        }
        @Override
        protected JSONObject doInBackground(String... params) {
            return doLogin(params);
        }
        @Override
        protected void onPostExecute(JSONObject result) {
            handleResult(result);
        }

        /**
         * params must be in the order userid, pwd, type, as startLogin passes them. Any exception,
         * or a null reply, gives null, which handleResult treats as a failed login.
         */
        protected JSONObject doLogin(String[] params) {
            try {
                String url = "http://www.familytree.example/family/data/jp_userlogin.ashx";
                //请求参数
                HashMap<String, String> query = new HashMap<String, String>();
                query.put("userid",params[0]);
                query.put("pwd",params[1]);
                query.put("type",params[2]);
                //发送请求
                JSONObject response = http.request(url, "GET", query);
                if (response != null){
                    return response;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        protected void handleResult(JSONObject response) {
            // result starts at 0 and data at "", so a null reply or a missing key ends in the
            // failure branch. For example, {"result":0,"data":"x"} shows the failure text followed
            // by x. If "result" parses but "data" is missing, result stays 1 and data stays "".
            int result = 0;
            String data = "";
            if (response!=null) {
                try {
                    result = response.getInt("result");
                    data = response.getString("data");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (result==1) {
                // The credentials are read again from the fields here, not taken from the values
                // that were sent with the request.
                String email = emailInput.getText().toString();
                String pwd = pwdInput.getText().toString();
                //在线登录成功之后，在本地更改相应密码...
                MyApp myapp = ((MyApp) getApplication());
                myapp.setUserGrade("1");
                myapp.setMobile(email);
                FamilyDb fdb = new FamilyDb(getBaseContext());
                // JpwebActivity opens only when renameUser returns true; otherwise the server's
                // data text is appended to the message.
                if (fdb.renameUser(getBaseContext(),email,pwd)){
                    Intent intent = new Intent();
                    intent.setClass(getBaseContext(),JpwebActivity.class);
                    startActivity(intent);
                }else{
                    AppUtil.showMessage(getBaseContext(),"更改失败！" + data,true);
                }
            }else{
                AppUtil.showMessage(getBaseContext(),"登陆失败！" + data,true);
            }
        }
    }

    /**
     * The email must be non-blank. The method reads the first user1 row with that email and shows
     * its password column. The cursor is closed before the database on both branches, and any
     * exception is reported through its message.
     */
    private void GetPwd(){
        String email = emailInput.getText().toString();
        if (email.trim().length()<1){
            AppUtil.showMessage(this,  "请输入电子邮箱。保存失败！",true);
            return;
        }
        try {
            DatabaseHelper sqldb = new DatabaseHelper(this);
            sqldb.openDatabase();
            SQLiteDatabase db = sqldb.getDatabase();
            Cursor cur = db.rawQuery("select * from user1 " +
                    "where email=?", new String[]{email});
            if (cur.getCount() > 0) {
                cur.moveToFirst();
                String s = cur.getString(cur.getColumnIndex("password"));
                cur.close();
                AppUtil.showMessage(this,"请记住密码："+s,true);
                sqldb.closeDatabase();
            }else{
                cur.close();
                sqldb.closeDatabase();
                AppUtil.showMessage(this,"邮箱不存在！",true);
            }
        }catch(Exception ex){
            AppUtil.showMessage(this,"Error:"+ex.getMessage(),true);
        }
    }

    private void SaveData(){
        String email = emailInput.getText().toString();
        String pass =  pwdInput.getText().toString();
        if (email.trim().length()<1){
            AppUtil.showMessage(this,  "请输入电子邮箱。保存失败！",true);
            return;
        }
        if (pass.trim().length()<1){
            AppUtil.showMessage(this,  "请输入密码。保存失败！",true);
            return;
        }
        // The id is generated before the existence check, so the update branch also overwrites the
        // id column of the matching row.
        String id = AppUtil.generateId("9");
        try {
            DatabaseHelper sqldb = new DatabaseHelper(this);
            sqldb.openDatabase();
            SQLiteDatabase db = sqldb.getDatabase();
            ContentValues cv = new ContentValues();
            cv.put("id", id);
            cv.put("email", emailInput.getText().toString());
            cv.put("password", pwdInput.getText().toString());
            // userid and fullname are stored as a single space rather than left empty.
            cv.put("userid"," ");
            cv.put("fullname"," ");
            cv.put("regdate", AppUtil.currentDate());
            //检查本条记录是否已经存在？
            Cursor cursor = db.rawQuery(
                    "select id from user1 where email=?", new String[]{email});
            // The row is upserted by email: an existing row is updated, otherwise a new one is
            // inserted. "email" is passed as insert's null-column hack argument.
            if (cursor.getCount() > 0) {
                db.update("user1", cv, "email=?", new String[]{email});
            }else {
                db.insert("user1", "email", cv);
            }
            cursor.close();
            sqldb.closeDatabase();
            AppUtil.showMessage(this,"保存成功!",true);
        }catch(Exception ex){
            AppUtil.showMessage(this,"Error:"+ex.getMessage(),true);
        }
    }

    /**
     * Called from onCreate and from the NewData button, so the form always opens blank.
     */
    private void resetForm(){
        clearInputs();
    }

    private void clearInputs(){
        emailInput.setText("");
        pwdInput.setText("");
    }

    //提交登陆请求
    private void startLogin(){
        String email = emailInput.getText().toString();
        String pass = pwdInput.getText().toString();
        //检查接入码
        if (email.trim().length() < 3) {
            AppUtil.showMessage(this, "请输入有效用户代码。", true);
            return;
        }
        if (pass.trim().length() < 1) {
            AppUtil.showMessage(this, "请输入密码。", true);
            return;
        }
        AppUtil.showMessage(getBaseContext(),"开始登入...",true);
        LoginTask loginTask = new LoginTask();
        // The third argument becomes the "type" query parameter.
        loginTask.execute(email,pass,"0");
    }

    //关闭窗口
    public void CloseWin(View v){
        finish();
    }

    //忘记密码
    public void GetPwd(View v){
        GetPwd();
    }

    //提交登入
    public void Login(View v){
        //首先判断网络是否畅通
        if(!AppUtil.isNetworkAvailable(getBaseContext())){
            AppUtil.showMessage(v.getContext(),"没有联网，操作失败！请打开移动数据或WIFI再执行本操作。",true);
            return;
        }
        startLogin();
    }
    //清空窗体内容
    public void NewData(View v){
        resetForm();
    }
    //本机保存密码
    public void SaveData(View v){
        SaveData();
    }

    /* 系统函数*/
    //激活事件
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        //设置标题栏
        h().a(true);
        //软键盘自动隐藏
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        emailInput = (EditText) findViewById(R.id.etEmail);
        pwdInput = (EditText) findViewById(R.id.etPwd);
        resetForm();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.login, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }
        if (id == R.id.action_close) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }
}
