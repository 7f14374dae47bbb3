/*
 * Edits a single docs1 row through a form of five EditTexts: id, title, date, owner and content.
 * onCreate takes a long "docid" extra. With 0 or no extra it starts a new record with an id from
 * AppUtil.generateId("4"); otherwise it fills the form from the database. Save upserts by id under
 * the family id kept in MyApp. Delete asks for confirmation, removes the row and resets the form.
 * The fields found in onCreate are shared by every handler, so no handler may run before onCreate.
 */
package eltabex.txjiapu;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Calendar;

public class DocsEditActivity extends android.support.v7.a.b {

    public String familyId = "";
    public String familyName = "";
    public String ownerId = "";
    public String ownerName = "";
    public EditText docIdField = null;
    public EditText titleField = null;
    public EditText dateField = null;
    public EditText ownerField = null;
    public EditText contentField = null;

    /**
     * The View overload only shows the confirmation and does not read its argument. The String
     * overload below does the deletion.
     */
    public void DelData(View view) {
        // 1. Instantiate an {@link AlertDialog.Builder} with its constructor
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        String docId = docIdField.getText().toString();
        String docTitle = titleField.getText().toString();
        // setCancelable(false) means Back or an outside tap cannot dismiss the dialog; the user
        // must press Yes or No.
        builder.setMessage("删除文档资料，将不能恢复。\n "
                + "你确定删除文档资料【"+docId+docTitle+"】吗？")
                .setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        // The id is read again when Yes is pressed, not taken from the message
                        // text.
                        String docId = docIdField.getText().toString();
                        DelData(docId);

                    }
                }).setNegativeButton("No", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();


    }

    private void DelData(String docId){
        // An empty id deletes nothing and shows no message.
        if (!docId.isEmpty()) {
            DatabaseHelper dbHelper = new DatabaseHelper(this);
            dbHelper.openDatabase();
            SQLiteDatabase database = dbHelper.getDatabase();
            String sql = "delete from docs1 where id=?";
            database.execSQL(sql, new Object[]{docId});

            dbHelper.closeDatabase();
            AppUtil.showMessage(this, "删除成功!", true);
            // After a delete, the form gets a new generated id and cleared fields, so a later save
            // inserts a new row.
            resetForm();
        }
    }

    public void NewData(View view) {
        resetForm();
    }

    //保存资料，主要操作表： docs1
    public void SaveData(View view) {
        SaveData();

    }

    /**
     * Takes the id from the form, generating one if the field is empty. It rejects a blank title
     * or a missing family. Otherwise it writes all fields under the current family.
     */
    private void SaveData(){
        String docId = docIdField.getText().toString();
        if (docId.isEmpty()){
            docId = AppUtil.generateId("4");
        }

        String docTitle = titleField.getText().toString();

        if ( docTitle.trim().length()<1  ) {
            AppUtil.showMessage(this, "请输入文档标题。保存失败！", true);
        }else {
            MyApp myApp = (MyApp)this.getApplication();

            String jpId = myApp.getJpId();
            // The family comes from MyApp at save time, not from the familyId read in onCreate.
            if (jpId.length()<1) {
                AppUtil.showMessage(this, "请先选择家谱。保存失败！", true);
            }else{
                try{
                    //打开或者创建数据库
                    DatabaseHelper dbHelper = new DatabaseHelper(this);
                    dbHelper.openDatabase();
                    SQLiteDatabase database = dbHelper.getDatabase();
                    ContentValues values = new ContentValues();

                    values.put("id", docId);
                    values.put("jpid", jpId);
                    values.put("title", titleField.getText().toString());
                    values.put("docdate", dateField.getText().toString());
                    values.put("zurenid", ownerField.getText().toString());
                    values.put("content", contentField.getText().toString());
                    // group1 is always written as one space, on both insert and update.
                    values.put("group1", " ");

                    // Upsert by id: if a row with this id exists it is updated, else a new one is
                    // inserted. Saving the same form twice therefore changes one row and does not
                    // create a duplicate.
                    String sql = "select id from docs1 where id=?";
                    Cursor cCheck = database.rawQuery(sql, new String[]{docId});
                    if (cCheck.getCount()>0){
                        database.update("docs1", values, "id=?", new String[]{docId});
                    }else{
                        // "id" is the null-column hack that SQLiteDatabase.insert needs when
                        // values is empty. Here values always holds id, so the row is inserted
                        // with all seven columns.
                        database.insert("docs1", "id", values);
                    }
                    cCheck.close();

                    dbHelper.closeDatabase();
                    AppUtil.showMessage(this, "保存成功!", true);
                }catch (Exception ex){
                    AppUtil.showMessage(this, "Error:"+ex.getMessage(), true);
                }

            }
        }
    }

    private void loadDocument(String docId) {
        if (docId!="" )
        {
            DatabaseHelper dbHelper = new DatabaseHelper(this);
            dbHelper.openDatabase();
            SQLiteDatabase database = dbHelper.getDatabase();

            // The id is joined into the SQL unquoted, which matches the numeric value built from
            // the long extra in onCreate.
            String sql = "select * from docs1 where id="+docId;
            Cursor c = database.rawQuery(sql, null);
            // With no matching row, only the other fields are cleared and the date set to today;
            // docIdField keeps its current text.
            if (c.getCount() <= 0) {
                clearFields();

            } else {
                c.moveToFirst();
                String vID = c.getString(c.getColumnIndex("id"));
                docIdField.setText(vID);
                String docTitle = c.getString(c.getColumnIndex("title"));
                contentField.setText(c.getString(c.getColumnIndex("content")));

                titleField.setText(docTitle);
                // A NULL docdate or zurenid leaves that field at its current text instead of
                // setting it to the string "null".
                if (!c.isNull(c.getColumnIndex("docdate"))){
                    dateField.setText(c.getString(c.getColumnIndex("docdate")));
                }
                if (!c.isNull(c.getColumnIndex("zurenid"))){
                    ownerField.setText(c.getString(c.getColumnIndex("zurenid")));
                }

            }

            c.close();
            dbHelper.closeDatabase();
        }
    }

    /**
     * Gives the form a new id and empties it, so the next save inserts and does not update.
     */
    private void resetForm(){
        String docId = AppUtil.generateId("4");
        docIdField.setText(docId);
        clearFields();
    }
    private void clearFields(){
        titleField.setText("");
        // Clearing the fields still fills the date with AppUtil.currentDate(), so new documents
        // start dated today.
        dateField.setText(AppUtil.currentDate());
        ownerField.setText("");
        contentField.setText("");

    }

    public void ShowDD(View view){
        createDatePicker().show();
    }

    /**
     * The dialog opens on today's date. The listener writes the chosen date into etDocDate with no
     * zero padding: month index 8 and day 3 give "year-9-3".
     */
    public Dialog createDatePicker() {
        // use the current date as the default date in the date picker
        final Calendar calendar = Calendar.getInstance();
        DatePickerDialog.OnDateSetListener callBack = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month,
                                  int dayOfMonth) {
                EditText dateEdit = (EditText)findViewById(R.id.etDocDate);
                // month is zero-based
                dateEdit.setText(year+"-"+(month+1)+"-"+dayOfMonth);

            }

        };
        return new DatePickerDialog(this, callBack, calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_docs_edit);
        h().a(true);
        Window window = getWindow();
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        MyApp app = (MyApp) this.getApplication();
        familyId = app.getJpId();
        familyName = app.getJpTitle();
        ownerId = app.getZurenId();
        ownerName = app.getZurenName();

        docIdField = (EditText)findViewById(R.id.etDocId);
        titleField = (EditText)findViewById(R.id.etDocTitle);
        dateField = (EditText)findViewById(R.id.etDocDate);
        ownerField = (EditText)findViewById(R.id.etZurenList);
        contentField = (EditText)findViewById(R.id.etContent);

        TextView ZRDocTitle = (TextView)findViewById(R.id.tvZRDocTitle);
        ZRDocTitle.setText(familyName + " ["+familyId+"]");

        Intent intent = getIntent();
        // 0 is the default for a missing extra, so DocsActivity's new-document path and a missing
        // extra both lead to resetForm.
        long value = intent.getLongExtra("docid", 0);

        // 0 means start a new document; any other value is passed to loadDocument as the row id in
        // text form.
        if (value == 0 ){
            resetForm();
        }else{
            String val = String.valueOf(value);
            loadDocument(val);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.docs_edit, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        if (id == R.id.action_settings) {
            return true;
        }else if (id ==R.id.action_close) {
            this.finish();
        }else if (id ==R.id.action_new) {
            resetForm();
        }else if (id ==R.id.action_save) {
            // Save and delete reuse the same paths as the form buttons. DelData gets the action
            // view only to match its View overload, which still shows the confirmation dialog.
            SaveData();
        }else if (id ==R.id.action_del) {
            DelData(item.getActionView());
        }
        // Every branch except settings falls through to the superclass after acting.
        return super.onOptionsItemSelected(item);
    }
}
