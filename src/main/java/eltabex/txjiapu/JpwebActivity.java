/*
 * Publishes a family tree stored in the local database to a remote service. onCreate fills the
 * user id and family id fields from FamilyDb, the select button lets the user pick another family,
 * and the run button calls startUpload. startUpload validates the input and starts UploadFileTask
 * with the file1 row serialised as JSON. Only when the server reports a positive result does that
 * task start three more tasks, which each read their own table for the same family and post it.
 * onCreate also sends the user1 record once when online, and every task packs a JSON string into
 * the para1 parameter and reads result and data from the reply.
 */
package eltabex.txjiapu;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class JpwebActivity extends android.support.v7.a.b {

    public EditText userIdEdit = null;
    public EditText jpIdEdit = null;
    public TextView titleText = null;
    public RadioButton publishRadio = null;
    public RadioButton otherRadio = null;

    public Button runButton = null;
    public Button selectButton = null;
    public Button changeUserButton = null;

    /**
     * Driven by the publish radio: "0" while it is checked and "1" otherwise. startUpload only
     * starts an upload when this is "0".
     */
    public String publishFlag = "0";
    public String pendingText = null;

    public String defaultFlag = "0";

    /**
     * Set once in onCreate. The user record is sent only when this is longer than 3 characters.
     */
    public String currentUserId = "";
    public String loginStatus  = "未登陆";

    /**
     * Reads the user1 rows for uid and, when any exist and the network is up, sends them with
     * UploadUserTask as a JSON object holding uid and the serialised rows. Any exception is
     * swallowed, so a failure here shows nothing to the user.
     */
    private void uploadUserData(String uid){

        try {
            DatabaseHelper dbHelper = new DatabaseHelper(this);
            dbHelper.openDatabase();
            SQLiteDatabase db = dbHelper.getDatabase();
            String userSql = "select * from user1 where userid=?";
            Cursor cur= db.rawQuery(userSql, new String[]{uid});

            // The rows are turned into JSON text before closeDatabase, while the cursor can still
            // be read.
            if (cur.getCount() > 0) {
               String userdata = new HttpJsonClient().cursorToJsonArray(cur).toString();
               dbHelper.closeDatabase();

               // The network is checked again here. When offline, nothing is sent and no message
               // is shown.
               if (AppUtil.isNetworkAvailable(getBaseContext())) {
                   JSONObject js = new JSONObject();
                   js.put("uid", uid);
                   js.put("data", userdata);

                   new UploadUserTask().execute(new String[]{js.toString()});
               }
            } else {
                cur.close();
                dbHelper.closeDatabase();
            }
        }catch(Exception ee){}
    }

    /**
     * Returns the file1 rows matching both the family id and the creator as JSON array text. When
     * there is no match it shows a message and returns "", which startUpload rejects by length.
     * The three loaders below follow the same pattern but filter on jpid only.
     */
    public String loadFileData(String Id,String uid){
        DatabaseHelper dbHelper = new DatabaseHelper(this);
        dbHelper.openDatabase();
        SQLiteDatabase db = dbHelper.getDatabase();
        Cursor cur = db.rawQuery("select * from file1 where id=? and createby=?", new String[]{Id, uid});
        if (cur.getCount() <1) {
            cur.close();
            dbHelper.closeDatabase();
            AppUtil.showMessage(this,Id + "谱系不存在!",true);
            return "";
        }
        String jsonStr = new HttpJsonClient().cursorToJsonArray(cur).toString();
        dbHelper.closeDatabase();
        return jsonStr;
    }

    /**
     * Supplies the member rows, ordered by id, for UploadDataTask. Returns "" after a message when
     * the family has none.
     */
    public String loadDataRecords(String jpId){
        DatabaseHelper dbHelper = new DatabaseHelper(this);
        dbHelper.openDatabase();
        SQLiteDatabase db = dbHelper.getDatabase();
        Cursor cur = db.rawQuery("select * from Data1 where jpid=? order by id", new String[]{jpId});
        if (cur.getCount() <1) {
            cur.close();
            dbHelper.closeDatabase();
            AppUtil.showMessage(this,jpId + "没有族人资料!",true);
            return "";
        }
        String jsonStr = new HttpJsonClient().cursorToJsonArray(cur).toString();
        dbHelper.closeDatabase();
        return jsonStr;
    }

    /**
     * Supplies the relation1 rows for UploadRelationsTask. Returns "" after a message when there
     * are none.
     */
    public String loadRelations(String jpId){
        DatabaseHelper dbHelper = new DatabaseHelper(this);
        dbHelper.openDatabase();
        SQLiteDatabase db = dbHelper.getDatabase();
        Cursor cur = db.rawQuery("select *  from relation1 where jpid=?", new String[]{jpId});
        if (cur.getCount() <1) {
            cur.close();
            dbHelper.closeDatabase();
            AppUtil.showMessage(this,jpId + "没有关系数据!",true);
            return "";
        }
        String jsonStr = new HttpJsonClient().cursorToJsonArray(cur).toString();
        dbHelper.closeDatabase();
        return jsonStr;
    }

    /**
     * Supplies the docs1 rows for UploadDocsTask. Returns "" after a message when there are none.
     */
    public String loadDocs(String jpId){
        DatabaseHelper dbHelper = new DatabaseHelper(this);
        dbHelper.openDatabase();
        SQLiteDatabase db = dbHelper.getDatabase();
        Cursor cur = db.rawQuery("select * from docs1 where jpid=?", new String[]{jpId});
        if (cur.getCount() <1) {
            cur.close();
            dbHelper.closeDatabase();
            AppUtil.showMessage(this,jpId + "文档不存在!",true);
            return "";
        }
        String jsonStr = new HttpJsonClient().cursorToJsonArray(cur).toString();
        dbHelper.closeDatabase();
        return jsonStr;
    }

    /**
     * Runs its checks in a fixed order and stops at the first one that fails, each with its own
     * message. The order is network, family id of at least 5 characters, user id of at least 3
     * characters, an existing file row, the publish flag, and then at least 10 members. For
     * example, a family id of "1234" is rejected before any database access.
     */
    public void startUpload(){
        if (AppUtil.isNetworkAvailable(getBaseContext()) == false) {
            AppUtil.showMessage(getBaseContext(), "没有联网，操作失败！请打开移动数据或WIFI再执行本操作。",true);
            return;
        }
        String uid = userIdEdit.getText().toString();
        String jpId = jpIdEdit.getText().toString();
        if (jpId.length() < 5) {
            AppUtil.showMessage(getBaseContext(), "请选择有效的家谱！" + jpId,true);
            return;
        }
        if (uid.length() < 3) {
            AppUtil.showMessage(getBaseContext(), "无有效的用户代码！" + uid,true);
            return;
        }
        String fileData = loadFileData(jpId, uid);
        // A missing file row gives "" of length 0 and stops here. In that case loadFileData has
        // already shown its own message, so the user sees two.
        if (fileData.length() < 2) {
            AppUtil.showMessage(getBaseContext(), "无有效的家谱数据！" + fileData,true);
            return;
        }

        if (publishFlag =="0") {
            // The member count comes from FamilyDb.listMembers(jpId, false). For example, 9
            // entries block the upload, while 10 let it proceed.
            if (FamilyDb.listMembers(jpId, false).length < 10) {
                AppUtil.showMessage(getBaseContext(), "家谱族人数少于10人或非自建家谱不允许上传！请继续维护家谱族人数据后再上传。",true);
                return;
            }

            AppUtil.showMessage(getBaseContext(),"正在运行......",true);
            // The array order uid, jpId, fileData must match params[0], params[1] and params[2] as
            // read in UploadFileTask.upload.
            new UploadFileTask().execute(new String[]{uid,jpId, fileData});
        }
    }

    /**
     * Sends the user record with a GET request. Only failures are reported; success is silent.
     */
    class UploadUserTask extends AsyncTask {
        HttpJsonClient httpClient = new HttpJsonClient();

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Object doInBackground(Object[] items) {
            return upload((String[])items);
        }

        @Override
        protected void onPostExecute(Object result) {
            handleResult((JSONObject)result);
        }

        /**
         * params[0] is the JSON text built by uploadUserData and is sent as para1. Returns null on
         * any exception or when the client gives no reply.
         */
        protected JSONObject upload(String... params){
            String url = "http://www.familytree.example/app/data/up_userdata.ashx";
            try{
                HashMap map = new HashMap();
                map.put("para1", params[0]);
                JSONObject json = httpClient.request(url, "GET", map);
                if (json != null ) {
                    return json;
                }
            }catch(Exception e){
                e.printStackTrace();
            }
            return null;
        }

        protected void handleResult(JSONObject json) {
            int result = 0;
            String msg = "";
            if (json != null) {
                try {
                    result = json.getInt("result");
                    msg = json.getString("data");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // result stays 0 when the reply is null or lacks an integer result, so those cases
            // also show the failure text.
            if (result <= 0) {
                AppUtil.showMessage(getBaseContext()," Fail！" + msg,true);
            }
        }
    }

    /**
     * Posts the family file record and, only on success, starts the uploads of members, relations
     * and documents. uid and jpId are stored in fields by upload so handleResult can pass them on.
     * AsyncTask runs onPostExecute after doInBackground, so the fields are set by the time they
     * are read.
     */
    class UploadFileTask extends AsyncTask {
        HttpJsonClient httpClient = new HttpJsonClient();

        String uid="";
        String jpId="";

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Object doInBackground(Object[] items) {
            return upload((String[])items);
        }

        @Override
        protected void onPostExecute(Object result) {
            handleResult((JSONObject)result);
        }

        protected JSONObject upload(String... params){
            String url = "http://www.familytree.example/app/data/up_jpfile.ashx";
            try{
                uid = params[0];
                jpId = params[1];
                String dataText = params[2];
                // Blank file data yields null, which handleResult reports as a failed publish.
                if (dataText.trim().length() < 1){
                    return null;
                }
                JSONObject js = new JSONObject();
                js.put("uid", uid);
                js.put("jpid", jpId);
                js.put("data", dataText);

                HashMap map = new HashMap();
                map.put("para1", js.toString());
                JSONObject json = httpClient.request(url, "POST", map);
                if (json != null ) {
                    return json;
                }
            }catch(Exception e){
                e.printStackTrace();
            }
            return null;
        }

        protected void handleResult(JSONObject json) {
            int result = 0;
            String msg = "";
            if (json != null) {
                try {
                    result = json.getInt("result");
                    // If result was read but data is missing, the positive result is kept and msg
                    // stays empty.
                    msg = json.getString("data");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (result > 0) {
                AppUtil.showMessage(getBaseContext(),"家谱档案发布成功！"+msg,true);
                // The third parameter is "" because each follow-up task reloads its own table by
                // jpId. The three tasks report their outcomes separately, and one failing does not
                // stop the others.
                new UploadDataTask().execute(new String[]{uid,jpId, ""});
                new UploadRelationsTask().execute(new String[]{uid,jpId, ""});
                new UploadDocsTask().execute(new String[]{uid,jpId, ""});
            }else {
                AppUtil.showMessage(getBaseContext(),"家谱档案发布失败！"+msg,true);
            }
        }
    }

    /**
     * Reads the Data1 rows itself through loadDataRecords and ignores params[2]. It posts them as
     * uid, jpid and data in para1.
     */
    class UploadDataTask extends AsyncTask {
        HttpJsonClient httpClient = new HttpJsonClient();

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Object doInBackground(Object[] items) {
            return upload((String[])items);
        }

        @Override
        protected void onPostExecute(Object result) {
            handleResult((JSONObject)result);
        }

        protected JSONObject upload(String... params){
            String url = "http://www.familytree.example/app/data/up_zrdata.ashx";
            try{
                String uid = params[0];
                String jpId = params[1];
                String dataText = loadDataRecords(jpId);
                // No member rows gives "" from loadDataRecords, so null is returned and the
                // failure message follows.
                if (dataText.trim().length() < 1){
                    return null;
                }
                JSONObject js = new JSONObject();
                js.put("uid", uid);
                js.put("jpid", jpId);
                js.put("data", dataText);

                HashMap map = new HashMap();
                map.put("para1", js.toString());
                JSONObject json = httpClient.request(url, "POST", map);
                if (json != null ) {
                    return json;
                }
            }catch(Exception e){
                e.printStackTrace();
            }
            return null;
        }

        protected void handleResult(JSONObject json) {
            int result = 0;
            String msg = "";
            if (json != null) {
                try {
                    result = json.getInt("result");
                    msg = json.getString("data");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (result > 0) {
                AppUtil.showMessage(getBaseContext(),"族人资料发布成功！"+msg,true);
            }else {
                AppUtil.showMessage(getBaseContext(),"族人资料发布失败！"+msg,true);
            }
        }
    }

    /**
     * Same flow as UploadDataTask, but it sends the relation1 rows loaded by loadRelations.
     */
    class UploadRelationsTask extends AsyncTask {
        HttpJsonClient httpClient = new HttpJsonClient();

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Object doInBackground(Object[] items) {
            return upload((String[])items);
        }

        @Override
        protected void onPostExecute(Object result) {
            handleResult((JSONObject)result);
        }

        protected JSONObject upload(String... params){
            String url = "http://www.familytree.example/app/data/up_zrrels.ashx";
            try{
                String uid = params[0];
                String jpId = params[1];
                String dataText = loadRelations(jpId);
                // An empty relation table ends here with null, which handleResult reports as a
                // failure.
                if (dataText.trim().length() < 1){
                    return null;
                }
                JSONObject js = new JSONObject();
                js.put("uid", uid);
                js.put("jpid", jpId);
                js.put("data", dataText);

                HashMap map = new HashMap();
                map.put("para1", js.toString());
                JSONObject json = httpClient.request(url, "POST", map);
                if (json != null ) {
                    return json;
                }
            }catch(Exception e){
                e.printStackTrace();
            }
            return null;
        }

        protected void handleResult(JSONObject json) {
            int result = 0;
            String msg = "";
            if (json != null) {
                try {
                    result = json.getInt("result");
                    msg = json.getString("data");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (result > 0) {
                AppUtil.showMessage(getBaseContext(),"族人关系资料发布成功！"+msg,true);
            }else {
                AppUtil.showMessage(getBaseContext(),"族人关系资料发布失败！"+msg,true);
            }
        }
    }

    /**
     * Same flow again, sending the docs1 rows from loadDocs.
     */
    class UploadDocsTask extends AsyncTask {
        HttpJsonClient httpClient = new HttpJsonClient();

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Object doInBackground(Object[] items) {
            return upload((String[])items);
        }

        @Override
        protected void onPostExecute(Object result) {
            handleResult((JSONObject)result);
        }

        protected JSONObject upload(String... params){

            String uid="";
            String jpId = "";
            String url = "http://www.familytree.example/app/data/up_jpdocs.ashx";
            JSONObject json = null;
            try{
                uid = params[0];
                jpId = params[1];
                String dataText = loadDocs(jpId);
                // An empty docs table ends here with null, which handleResult reports as a
                // failure.
                if (dataText.trim().length() < 1){
                    return null;
                }
                JSONObject js = new JSONObject();
                js.put("uid", uid);
                js.put("jpid", jpId);
                js.put("data", dataText);

                HashMap map = new HashMap();
                map.put("para1", js.toString());
                json = httpClient.request(url, "POST", map);
                if (json != null ) {
                    return json;
                }
            }catch(Exception e){
                e.printStackTrace();
            }
            return null;
        }

        protected void handleResult(JSONObject json) {
            int result = 0;
            String msg = "";
            if (json != null) {
                try {
                    result = json.getInt("result");
                    msg = json.getString("data");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (result > 0) {
                AppUtil.showMessage(getBaseContext(),"家族文档发布成功！"+msg,true);
            }else {
                AppUtil.showMessage(getBaseContext(),"家族文档发布失败！"+msg,true);
            }
        }
    }

    public void openLogin(){
        Intent intent = new Intent();
        intent.setClass(this, LoginActivity.class);
        startActivity(intent);
    }

    /**
     * Lists the families of the user id currently typed in the field, which may differ from
     * currentUserId if the user edited it. Each entry has the form "id|title". Any exception is
     * swallowed, so the dialog just does not appear.
     */
    public void showFamilyPicker() {
        try {
        AlertDialog.Builder fPicker = new AlertDialog.Builder(this);
        fPicker.setIcon(R.drawable.sel509906);
        fPicker.setTitle("选择家谱");

        String currentUid = userIdEdit.getText().toString();
        // Declared final so the click listener can index into the same array that was shown.
        final String[] families = FamilyDb.listFilesByCreator(this,currentUid);

        fPicker.setItems(families, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // split takes a regex, so the pipe is escaped. An entry without "|" sets only the
                // id and leaves the old title in place.
                String[] ss = families[which].split("\\|");
                jpIdEdit.setText(ss[0]);
                if (ss.length >1) {
                    titleText.setText(ss[1]);
                }
            }
        });
        fPicker.show();
        }catch(Exception e){

        }

    }

    /**
     * Binds the views first, because filling the fields and attaching listeners both need them. It
     * then fills the user and family fields, wires the buttons and radio, and finally sends the
     * user record if online.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_jpweb);

        h().a(true);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        userIdEdit = (EditText)findViewById(R.id.etUserid);
        jpIdEdit = (EditText)findViewById(R.id.etJpId);
        titleText = (TextView) findViewById(R.id.tvJpTitle);

        changeUserButton = (Button) findViewById(R.id.btnChangeUser);
        selectButton = (Button) findViewById(R.id.btnSel);
        runButton = (Button) findViewById(R.id.btnRun);

        publishRadio = (RadioButton)findViewById(R.id.rbtnPublish);

        FamilyDb fdb = new FamilyDb(getBaseContext());
        // The starting user id comes from FamilyDb and is shown in the editable field.
        String uid = fdb.getUserIdOrReset(fdb.getFirstUserId());
        currentUserId = uid;
        userIdEdit.setText(uid);

        String [] familist = FamilyDb.listFilesByCreator(this,uid);
        // Preselects the first family of this user. With no families, the id and title keep their
        // layout values.
        if (familist.length>0) {
            String[] ss = familist[0].split("\\|");
            jpIdEdit.setText(ss[0]);
            if (ss.length>1){
                titleText.setText(ss[1]);
            }
        }

        selectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showFamilyPicker();
            }
        });

        runButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startUpload();
            }
        });

        publishRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                // Unchecking the publish radio sets "1", which makes startUpload stop after its
                // file-data check.
                if (isChecked ){
                    publishFlag ="0";
                }else{
                    publishFlag = "1";
                }
            }
        });

        if (AppUtil.isNetworkAvailable(getBaseContext())== false) {
            AppUtil.showMessage(this,"没有联网，操作失败！请打开移动数据或WIFI再执行本操作。",true);
        }else {
            // The threshold is stricter than the one in startUpload. For example, user id "abc"
            // can publish a family, but its user record is never sent.
            if (currentUserId.length()> 3) {
                uploadUserData(currentUserId);
            }
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.jpweb, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();

        // Settings is consumed with no action. Login opens LoginActivity and still falls through
        // to the superclass handler.
        if (id == R.id.action_settings) {
            return true;
        }
        if (id == R.id.action_login) {
            openLogin();
        }

        return super.onOptionsItemSelected(item);
    }


}
