/*
 * Provides a form for creating, editing and deleting one family-tree record in table file1, and
 * for opening that tree's people, documents and relations screens. onCreate binds the fields and
 * makes the title follow place plus surname. It then loads the record named by the intent extra
 * "jpid", or clears the form with a freshly generated id. SaveData inserts or updates the file1
 * row keyed by jpCode. DelData(View) asks for confirmation, then DelData(String) removes the row
 * and its rows in data1, docs1 and relation1. The three Show1 handlers check that the tree has
 * been saved, store its id and title in MyApp, then start the target screen. Menu items route to
 * the same handlers.
 */
package eltabex.txjiapu;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;

public class JPEditActivity extends android.support.v7.a.b {

    /**
     * Holds the tree id; every save, delete, load and navigation action reads it from here.
     */
    public EditText jpCode = null;
    public EditText surname = null;
    public EditText place = null;
    public EditText jpTitle = null;
    public EditText purpose = null;
    public EditText resource = null;
    public EditText policy = null;
    public EditText level = null;
    public EditText linkman = null;
    public EditText qq = null;
    public EditText email = null;
    public EditText mobile = null;
    public EditText address = null;
    public ImageButton treeButton = null;
    public ImageButton docsButton = null;
    public ImageButton deleteButton = null;

    /**
     * Deletes the tree's own row by id, then every row in data1, docs1 and relation1 whose jpid
     * matches. Each statement runs on its own. jp is appended straight into the SQL, so it must be
     * numeric text, as jpCode holds.
     */
    private void DelData(String jp) {
        if (jp != "") {
            DatabaseHelper dbHelper;
            dbHelper = new DatabaseHelper(this);
            dbHelper.openDatabase();
            SQLiteDatabase db = dbHelper.getDatabase();
            StringBuilder sql;

            sql = new StringBuilder();
            sql.append("delete from file1");
            sql.append(" where id=").append(jp);
            db.execSQL(sql.toString());

            sql = new StringBuilder();
            sql.append("delete from data1");
            sql.append(" where jpid=").append(jp);
            db.execSQL(sql.toString());

            sql = new StringBuilder();
            sql.append("delete from docs1");
            sql.append(" where jpid=").append(jp);
            db.execSQL(sql.toString());

            sql = new StringBuilder();
            sql.append("delete from relation1");
            sql.append(" where jpid=").append(jp);
            db.execSQL(sql.toString());

            dbHelper.closeDatabase();

            String msg = "删除成功!";
            AppUtil.showMessage(this, msg, true);
            // clearForm puts a new generated id in jpCode, so the next save creates a new tree
            // instead of reusing the deleted id.
            this.clearForm();
        }
    }

    private void SaveData() {
        String jptitle = jpTitle.getText().toString();
        // The title must be at least 3 characters; for example, "李氏" (2) is rejected and nothing
        // is written.
        if (jptitle.length() < 3) {
            String msg = "请输入谱系标题！";
            AppUtil.showMessage(this, msg, true);
            return;
        }

        String jpid = jpCode.getText().toString();
        // An empty code gets a new id from AppUtil.generateId("1"), the same source that clearForm
        // uses.
        if (jpid.isEmpty()) jpid = AppUtil.generateId("1");
        FamilyDb familyDb = new FamilyDb(this.getBaseContext());
        // The first user's id is stored as creator when the tree is first saved, and as editor
        // on every save.
        String userId = familyDb.getUserIdOrReset(familyDb.getFirstUserId());
        DatabaseHelper dbHelper;
        dbHelper = new DatabaseHelper(this);
        dbHelper.openDatabase();
        SQLiteDatabase db = dbHelper.getDatabase();
        ContentValues cv = new ContentValues();
        cv.put("id", jpid);
        cv.put("surname", surname.getText().toString());
        cv.put("place", place.getText().toString());
        cv.put("jptitle", jpTitle.getText().toString());
        cv.put("dscr1", purpose.getText().toString());
        cv.put("dscr2", resource.getText().toString());
        cv.put("dscr3", policy.getText().toString());
        cv.put("dscr4", level.getText().toString());
        cv.put("qq", qq.getText().toString());
        cv.put("email", email.getText().toString());
        cv.put("mobile", mobile.getText().toString());
        cv.put("linkman", linkman.getText().toString());
        cv.put("address", address.getText().toString());
        cv.put("createdate", AppUtil.currentDate());
        cv.put("createby", userId);
        cv.put("editdate", AppUtil.currentDate());
        cv.put("editby", userId);
        // showorder is written as 0 on both insert and update.
        cv.put("showorder", 0);
        // Whether a row with this id already exists decides between update and insert; the id is
        // bound as a parameter.
        String sql = "select id from file1 where id=?";
        Cursor c = db.rawQuery(sql, new String[] { jpid });
        if (c.getCount() > 0) {
            // An update keeps the tree's original creation date and creator.
            cv.remove("createdate");
            cv.remove("createby");
            db.update("file1", cv, "id=?", new String[] { jpid });
        } else {
            // "id" is the null-column hack argument, used only if cv were empty.
            db.insert("file1", "id", cv);
        }
        // The cursor is closed before its database.
        c.close();
        dbHelper.closeDatabase();
        String msg = "保存成功!";
        AppUtil.showMessage(this, msg, true);
    }

    /**
     * Fills the form from the file1 row whose id equals jp. When no row matches, only code,
     * surname, place and title are cleared, and the other fields keep whatever they held.
     */
    private void loadRecord(String jp) {
        if (jp != "") {
            DatabaseHelper dbHelper;
            dbHelper = new DatabaseHelper(this);
            dbHelper.openDatabase();
            SQLiteDatabase db = dbHelper.getDatabase();
            String sql = "select * from file1 where id=" + jp;
            Cursor c = db.rawQuery(sql, null);
            int recordCount = c.getCount();
            if (recordCount <= 0) {
                jpCode.setText("");
                surname.setText("");
                place.setText("");
                jpTitle.setText("");
            } else {
                // A cursor starts before its first row, so moveToFirst is needed; only the first
                // row is used.
                c.moveToFirst();
                String x;
                x = c.getString(c.getColumnIndex("id"));
                jpCode.setText(x);

                x = c.getString(c.getColumnIndex("surname"));
                surname.setText(x);

                x = c.getString(c.getColumnIndex("place"));
                // Setting place fires the title watcher, and because jpTitle is set afterwards,
                // the stored title replaces the generated one.
                place.setText(x);

                x = c.getString(c.getColumnIndex("jptitle"));
                jpTitle.setText(x);

                x = c.getString(c.getColumnIndex("dscr1"));
                purpose.setText(x);

                x = c.getString(c.getColumnIndex("dscr2"));
                resource.setText(x);

                x = c.getString(c.getColumnIndex("dscr3"));
                policy.setText(x);

                x = c.getString(c.getColumnIndex("dscr4"));
                level.setText(x);

                x = c.getString(c.getColumnIndex("qq"));
                qq.setText(x);

                x = c.getString(c.getColumnIndex("email"));
                email.setText(x);

                x = c.getString(c.getColumnIndex("mobile"));
                mobile.setText(x);

                x = c.getString(c.getColumnIndex("linkman"));
                linkman.setText(x);

                x = c.getString(c.getColumnIndex("address"));
                address.setText(x);
            }
            c.close();
            dbHelper.closeDatabase();
        }
    }

    /**
     * The code gets a new id rather than blank, so a following save inserts a new record under
     * that id.
     */
    private void clearForm() {
        String jp = AppUtil.generateId("1");
        jpCode.setText(jp);
        surname.setText("");
        place.setText("");
        jpTitle.setText("");
        purpose.setText("");
        resource.setText("");
        policy.setText("");
        level.setText("");
        qq.setText("");
        email.setText("");
        mobile.setText("");
        address.setText("");
        linkman.setText("");
    }

    /**
     * Asks for confirmation before deleting. An empty code does nothing; otherwise jpCode must
     * hold a number, because Long.parseLong throws on non-numeric text.
     */
    public void DelData(View view) {
        final String jp = jpCode.getText().toString();
        if (jp.isEmpty()) return;
        // The confirmation text shows the id directly followed by the title.
        String jpTitle = FamilyDb.getFileTitle(Long.parseLong(jp));
        if (jpTitle != "") {
            final AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            String note = "删除家谱，将删除该家谱的所有资料，包括人员资料。" +
                    "\n 你确定删除家谱【" + jp + jpTitle + "】吗？";
            // Not cancelable, so Back or an outside touch cannot dismiss it; the user must press
            // Yes or No.
            dialog.setMessage(note).setCancelable(false);
            dialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // Reads jpCode again at click time; the modal dialog keeps the field from
                    // being edited in between.
                    String jp = jpCode.getText().toString();
                    DelData(jp);
                }
            });

            dialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });

            AlertDialog alert = dialog.create();
            alert.show();
        }
    }

    /**
     * Opens the documents screen. A title shorter than three characters after trimming, the same
     * minimum SaveData enforces, is taken to mean the tree was never saved, and a message is shown
     * instead. Otherwise the id and title are stored in MyApp first.
     */
    public void DocsShow1(View view) {
        final String id = jpCode.getText().toString();
        if (!id.isEmpty()) {
            String title = FamilyDb.getFileTitle(Long.parseLong(id));
            if (title.trim().length() < 3) {
                String msg = "家谱不存在！请先保存家谱资料。";
                AppUtil.showMessage(this, msg, true);
            } else {
                final MyApp myApp = (MyApp) this.getApplication();
                myApp.setJpId("" + id);
                myApp.setJpTitle(title);
                this.ShowDocsAct(view);
            }
        }
    }

    public void NewData(View view) {
        this.clearForm();
    }

    /**
     * Does the same check and MyApp setup as DocsShow1, then opens the relations screen.
     */
    public void RelsShow1(View view) {
        final String id = jpCode.getText().toString();
        if (!id.isEmpty()) {
            String title = FamilyDb.getFileTitle(Long.parseLong(id));
            if (title.trim().length() < 3) {
                String msg = "家谱不存在！请先保存家谱资料。";
                AppUtil.showMessage(this, msg, true);
            } else {
                final MyApp myApp = (MyApp) this.getApplication();
                myApp.setJpId("" + id);
                myApp.setJpTitle(title);
                this.ShowRelsAct(view);
            }
        }
    }

    public void SaveData(View view) {
        this.SaveData();
    }

    /**
     * Starts the screen with no extras; the callers pass the tree id and title only through the
     * MyApp setters.
     */
    public void ShowDocsAct(View view) {
        Intent intent = new Intent();
        intent.setClass(this, DocsActivity.class);
        startActivity(intent);
    }

    public void ShowRelsAct(View view) {
        Intent intent = new Intent();
        intent.setClass(this, RelationActivity.class);
        startActivity(intent);
    }

    public void ShowZurenAct(View view) {
        Intent intent = new Intent();
        intent.setClass(this, ZurenActivity.class);
        startActivity(intent);
    }

    /**
     * Does the same check and MyApp setup as DocsShow1, then opens the people screen.
     */
    public void ZurenShow1(View view) {
        final String id = jpCode.getText().toString();
        if (!id.isEmpty()) {
            String title = FamilyDb.getFileTitle(Long.parseLong(id));
            if (title.trim().length() < 3) {
                String msg = "家谱不存在！请先保存家谱资料。";
                AppUtil.showMessage(this, msg, true);
            } else {
                final MyApp myApp = (MyApp) this.getApplication();
                myApp.setJpId("" + id);
                myApp.setJpTitle(title);
                this.ShowZurenAct(view);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jpedit);
        h().a(true);
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        treeButton = (ImageButton) this.findViewById(R.id.ibTree);
        docsButton = (ImageButton) this.findViewById(R.id.ibDocs);
        deleteButton = (ImageButton) this.findViewById(R.id.ibDelete);

        jpCode = (EditText) findViewById(R.id.etJpCode);
        surname = (EditText) findViewById(R.id.etSurname);
        place = (EditText) findViewById(R.id.etPlace);
        jpTitle = (EditText) findViewById(R.id.etJpTitle);
        purpose = (EditText) findViewById(R.id.etPurpose);
        resource = (EditText) findViewById(R.id.etResource);
        policy = (EditText) findViewById(R.id.etPolicy);
        level = (EditText) findViewById(R.id.etLevel);
        linkman = (EditText) findViewById(R.id.etLinkman);
        qq = (EditText) findViewById(R.id.etQQ);
        email = (EditText) findViewById(R.id.etEmail);
        mobile = (EditText) findViewById(R.id.etMobile);
        address = (EditText) findViewById(R.id.etAddress);

        // Each edit of place rebuilds the title; for example, place "苏州" with surname "李" gives
        // "苏州李氏家谱". Editing only the surname does not trigger it, and a hand-typed title is
        // overwritten by the next place edit.
        place.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // 根据地名和姓氏生成谱系标题
                jpTitle.setText(place.getText().toString() +
                        surname.getText().toString() + "氏家谱");
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // A missing extra or a value of 0 opens an empty form with a new id; any other value loads
        // that record.
        long jp = this.getIntent().getLongExtra("jpid", 0);
        if (jp == 0) {
            this.clearForm();
        } else {
            this.loadRecord(String.valueOf(jp));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.jpedit, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        // getActionView is normally null for plain menu items, and none of these handlers reads
        // its View argument.
        if (id == R.id.action_close) {
            this.finish();
        } else if (id == R.id.action_new) {
            NewData(item.getActionView());
        } else if (id == R.id.action_save) {
            SaveData(item.getActionView());
        } else if (id == R.id.action_zuren) {
            ZurenShow1(item.getActionView());
        } else if (id == R.id.action_docs) {
            DocsShow1(item.getActionView());
        } else if (id == R.id.action_rels) {
            RelsShow1(item.getActionView());
        } else if (id == R.id.action_del) {
            DelData(item.getActionView());
        }

        // The superclass result is returned even after one of the branches above has handled the
        // item.
        return super.onOptionsItemSelected(item);
    }
}
