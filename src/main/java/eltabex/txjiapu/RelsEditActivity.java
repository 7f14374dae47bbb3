/*
 * Edits one relation between two members of the family tree chosen in MyApp, stored as a row in
 * the relation1 table, and lists the tree's relations that involve member 1. onCreate reads the
 * tree from the application object and binds the form fields. It then either loads the record
 * named by the "relid" extra or starts a blank form with a random id. Focus-loss listeners and
 * pick-list dialogs turn typed text into member ids, names and relation descriptions through
 * FamilyDb. Save writes the row by id and, for home-type codes between two numeric member ids,
 * calls FamilyDb.syncHomeId. Tapping a listed row or its edit button refills the form through
 * loadRecord, which also rebuilds the list.
 */
package eltabex.txjiapu;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Calendar;
import java.util.List;
import java.util.Map;

/**
 * The form's widgets are held as fields that are assigned once in onCreate after setContentView,
 * and every handler below reads them, so none of the handlers can run before onCreate has
 * finished.
 */
public class RelsEditActivity extends android.support.v7.a.b {
    /**
     * Read from MyApp in onCreate and never reloaded. It is parsed with Long.parseLong for member
     * lookups and placed unquoted in list queries, so those paths need a numeric tree id.
     */
    public String treeId = "";
    public String treeName = "";
    public String zurenId = "";
    public String zurenName = "";
    public EditText relIdField = null, zuren1Field = null, zuren2Field = null, relationCodeField = null, dateField = null, remarkField = null;
    public TextView zuren1NameView = null, zuren2NameView = null, relDescView = null;
    private ListView listView;
    /**
     * Rows from the last loadList query, each a map from column name to value. RelsAdapter reads
     * this field on every call rather than keeping a copy.
     */
    private List<Map<String, Object>> relations;
    
    /**
     * An empty id does nothing. After the delete the form gets a fresh random id, so the next save
     * cannot recreate the deleted row under its old id. The list is not reloaded, so the deleted
     * row stays visible until the next loadList.
     */
    private void DelData(String delId) {
        if (!delId.isEmpty()) {
            DatabaseHelper dbh=new DatabaseHelper(this);
            dbh.openDatabase();
            SQLiteDatabase db = dbh.getDatabase();
            db.execSQL("delete from relation1 where id=?", new Object[]{delId});
            dbh.closeDatabase();
            AppUtil.showMessage(this, "删除成功!", true);
            resetForm();
        }
    }
    /**
     * The checks run in order (member 1 present, member 2 present, the two differ after trimming,
     * a tree chosen), and the first one that fails shows its message and writes nothing.
     */
    private void SaveData() {
        String relId=relIdField.getText().toString();
        if (relId.isEmpty()) relId=AppUtil.randomCode(6);//random
        String z1 = zuren1Field.getText().toString();
        if (z1.trim().length()<1) {
            AppUtil.showMessage(this, "请输入族人1。保存失败！", true);
        } else{
            String z2 = zuren2Field.getText().toString();
            if (z2.trim().length()<1) {
                AppUtil.showMessage(this, "请输入族人2。保存失败！", true);
            } else {
                if (z1.trim().equals(z2.trim())) {
                    AppUtil.showMessage(this, "族人1与族人2不能为同一人。保存失败！", true);
                } else {
                    String jpid=((MyApp)getApplication()).getJpId();
                    if (jpid.length()<1) {
                        AppUtil.showMessage(this, "请先选择家谱。保存失败！", true);
                    } else {
                        // An id that AppUtil.isValidId rejects is saved under "000" rather than
                        // stopping the save.
                        if (!AppUtil.isValidId(jpid)) jpid="000";
                        DatabaseHelper dbh=new DatabaseHelper(this);
                        dbh.openDatabase();
                        SQLiteDatabase db = dbh.getDatabase();
                        ContentValues cv = new ContentValues();
                        cv.put("id", relId);
                        cv.put("jpid", jpid);
                        // Values are stored untrimmed as typed, although the checks above compared
                        // trimmed text.
                        cv.put("zuren1", zuren1Field.getText().toString());
                        cv.put("zuren2", zuren2Field.getText().toString());
                        cv.put("relationcode", relationCodeField.getText().toString());
                        cv.put("odate", dateField.getText().toString());
                        cv.put("remark", remarkField.getText().toString());
                        //check if doc already exist
                        Cursor cur = db.rawQuery("select id from relation1 where id=?", new String[]{relId});
                        // Hand-made upsert: an existing id is updated in place, otherwise a new
                        // row is inserted, with "id" passed as insert's nullColumnHack column.
                        if (cur.getCount() > 0) {//relId already exists
                            db.update("relation1", cv, "id=?", new String[]{relId});
                        } else {
                            db.insert("relation1", "id", cv);
                        }
                        cur.close();
                        dbh.closeDatabase();
                        
                        //同步“家”表
                        // This runs after the row is already written and the database closed. An
                        // empty or non-numeric relation code counts as 0, which syncs no home.
                        String relText=relationCodeField.getText().toString();
                        int relCode=AppUtil.isNumeric(relText) ? Integer.parseInt(relText.trim()) : 0;
                        boolean isHome = false;
                        // relation codes between 10 and 20 (exclusive)
                        isHome = (relCode<20) & (relCode > 10);                 
                        if (isHome && AppUtil.isNumeric(z1) && AppUtil.isNumeric(z2)) {
                            // Only members given by id are synced; a member left as a typed name
                            // has no home to sync.
                            FamilyDb.syncHomeId(Long.parseLong(treeId), Long.parseLong(z1), Long.parseLong(z2));
                        }
                        AppUtil.showMessage(this, "保存成功!", true);
                    }
                }
            }
        }
    }
    /**
     * Fills the form from the row with id recId. An unknown id blanks the other fields but leaves
     * the id field unchanged. Member names and the relation description are looked up again rather
     * than read from the row, and the list is reloaded for the loaded member 1.
     */
    private void loadRecord(String recId) {
        if (recId!="") {
            DatabaseHelper dbh=new DatabaseHelper(this);
            dbh.openDatabase();
            SQLiteDatabase db = dbh.getDatabase();
            // Every caller here builds recId from a long, which is why it can sit unquoted in the
            // query.
            Cursor cur = db.rawQuery("select * from relation1 where id="+recId, null);
            if (cur.getCount() <= 0) {
                clearFields();
            } else {//doc exist
                cur.moveToFirst();
                String zid=cur.getString(cur.getColumnIndex("id"));
                relIdField.setText(zid);
                String z1id=cur.getString(cur.getColumnIndex("zuren1"));
                zuren1Field.setText(z1id);
                zuren2Field.setText(cur.getString(cur.getColumnIndex("zuren2")));
                relationCodeField.setText(cur.getString(cur.getColumnIndex("relationcode")));
                dateField.setText(cur.getString(cur.getColumnIndex("odate")));
                remarkField.setText(cur.getString(cur.getColumnIndex("remark")));
                
                zuren1NameView.setText(FamilyDb.getPersonNameById(zuren1Field.getText().toString()));
                zuren2NameView.setText(FamilyDb.getPersonNameById(zuren2Field.getText().toString()));
                relDescView.setText(FamilyDb.getRelationDescription(relationCodeField.getText().toString()));
                // Matches member 1's id anywhere in the joined "zuren1_zuren2" text, so rows with
                // the member on either side are listed. For example, id 12 gives the pattern
                // '%12%', which also matches a row "5_112".
                String ssql="select * from relation1 "+
                        " where jpid="+treeId+
                        " and zuren1||'_'||zuren2 like '%"+z1id.replace("'", "''")+"%'"+
                        " order by zuren1,relationcode ";
                loadList(ssql);
            }
            cur.close();
            dbh.closeDatabase();
        }
    }
    
    /**
     * The new random id is put in the id field, so SaveData finds it there and does not make its
     * own.
     */
    private void resetForm() {
        String relId=AppUtil.randomCode(6);//random
        relIdField.setText(relId);
        clearFields();
    }
    /**
     * Blanks every input except the id. The date is set to AppUtil.currentDate() rather than left
     * empty.
     */
    private void clearFields() {
        zuren1Field.setText("");
        zuren2Field.setText("");
        relationCodeField.setText("");
        dateField.setText(AppUtil.currentDate());
        remarkField.setText("");
        zuren1NameView.setText("");
        zuren2NameView.setText("");
        relDescView.setText("");
    }
    
    /** EVENT **/
    public void DelData(View view) {
        // These values are read only for the message. The dialog cannot be cancelled by touching
        // outside it or pressing back, so only Yes or No closes it.
        String delId=relIdField.getText().toString();
        String zuren1=zuren1Field.getText().toString();
        AlertDialog.Builder builder = new AlertDialog.Builder(RelsEditActivity.this);
		builder.setMessage("删除关系资料，将不能恢复。\n 你确定删除关系资料【"+delId+":"+zuren1+"】吗？")
		.setCancelable(false)
		.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                // Read again when Yes is pressed. Because the dialog is modal, this is the same id
                // the message showed.
                String delId=relIdField.getText().toString();
				DelData(delId);
			}
		}).setNegativeButton("No", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
    }
    public void NewData(View view) {
        resetForm();
    }
    /**
     * The View argument is ignored; the work is done in the private overload.
     */
    public void SaveData(View view) {
        SaveData();
    }
     
    public void ShowDD(View view) {
        createDatePicker().show();
    }

    /** show items Edit Activity **/
    public void ShowItems(View view) {
        // Opens RelsItemActivity without extras.
        Intent it = new Intent();
        it.setClass(this.getBaseContext(), RelsItemActivity.class);
        startActivity(it);
    }

    /**
     * Each item has the form "code|name". Picking "15|X" puts 15 in the code field and X in the
     * description. Any exception while building the dialog is swallowed, so a failed lookup simply
     * shows no dialog.
     */
    public void ShowRelationSel(View view) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(RelsEditActivity.this);
            builder.setIcon(R.drawable.sel509906);
            builder.setTitle("选择族人关系");
            
            final String[] items=FamilyDb.listRelationItems();
            builder.setItems(items, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which)
                {
                    EditText codeEdit=(EditText)findViewById(R.id.etRelationCode);
                    TextView descView=(TextView) findViewById(R.id.tvRelDscr);
                    String[] parts=items[which].split("\\|");
                    codeEdit.setText(parts[0]);//1. relationcode
                    if (parts.length>1) descView.setText(parts[1]);//2. relationname
                    }});    
            builder.show();
        } catch (Exception ex) {}
    }

    public void ShowZurenSel1(View view) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(RelsEditActivity.this);
            builder.setIcon(R.drawable.sel509906);
            builder.setTitle("选择族人：按族人世代");
            
            // Items have the form "id|name" and cover the whole tree.
            final String[] items=FamilyDb.listMembers(treeId,true);
            builder.setItems(items, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which)
                {
                    EditText idEdit=(EditText)findViewById(R.id.etZuren1);
                    TextView nameView=(TextView) findViewById(R.id.tvZuren1name);
                    String[] parts=items[which].split("\\|");
                    // The id is trimmed before it is used, so padding in the item text reaches
                    // neither the field nor the LIKE pattern.
                    String z1id=parts[0].trim();
                    idEdit.setText(z1id);
                    if (parts.length>1) nameView.setText(parts[1]);
                    String ssql="select * from relation1 "+
                            " where jpid="+treeId+
                            " and zuren1||'_'||zuren2 like '%"+z1id.replace("'", "''")+"%'"+
                            " order by zuren1,relationcode ";
                    // Picking member 1 reloads the list at once, using the same query as
                    // loadRecord.
                    loadList(ssql);
                    }});    
            builder.show();
        } catch (Exception ex) {}
    }

    public void ShowZurenSel2(View view) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(RelsEditActivity.this);
            builder.setIcon(R.drawable.sel509906);
            builder.setTitle("选择族人：按族人世代");
            
            // Choices for member 2 are limited to the generation of member 1, with level 0 when
            // member 1 is empty. A non-numeric member 1 throws, and the catch below then shows the
            // error instead of the dialog.
            EditText zuren1Edit=(EditText) findViewById(R.id.etZuren1);
            String level="0";
            String zuren1Id=zuren1Edit.getText().toString();
            if (!zuren1Id.isEmpty()) level=String.valueOf(FamilyDb.getZrlevel(Long.parseLong(zuren1Id), Long.parseLong(treeId)));
            final String[] items=FamilyDb.listPeopleByLevel(treeId,Integer.parseInt(level));
            builder.setItems(items, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which)
                {
                    EditText idEdit=(EditText)findViewById(R.id.etZuren2);
                    TextView nameView=(TextView) findViewById(R.id.tvZuren2name);
                    String[] parts=items[which].split("\\|");
                    // Unlike the member 1 picker, this id part is not trimmed, and the list is not
                    // reloaded.
                    idEdit.setText(parts[0]);
                    if (parts.length>1) nameView.setText(parts[1]);
                    }});    
            builder.show();
        } catch (Exception ex) {
            AppUtil.showMessage(RelsEditActivity.this, "Error:" + ex.getMessage(), true);
        }
    }

    /** list **/
    public void loadList(String ssql) {
        // Runs ssql, replaces relations and sets a new RelsAdapter each time, so the list shows
        // only the last query's rows.
        listView = (ListView) findViewById(R.id.lvList1);
        DatabaseHelper dbh=new DatabaseHelper(this,true);
        relations = dbh.queryMaps(ssql);
        RelsAdapter adapter = new RelsAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {         
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id){
                // id is the adapter's getItemId value, which is the record id and not the list
                // position.
                loadRecord(String.valueOf(id));
            }
        });
    }
    
    /**
     * Caches a row's child views in the view's tag, so findViewById runs only when a row is first
     * inflated.
     */
    public final class ViewHolder{
        public ImageView icon;
        public TextView idText;
        public TextView titleText;
        public ImageButton editButton;
    }
 
    /**
     * Serves the outer relations list directly. loadList installs a new adapter after each query
     * rather than notifying this one.
     */
    public class RelsAdapter extends BaseAdapter {
        private LayoutInflater inflater; 
        public RelsAdapter(Context context) {
            this.inflater = LayoutInflater.from(context);                       
        }     
        @Override
        public int getCount() {
            return relations.size();
        }
 
        @Override
        public Object getItem(int position) {
            return relations.get(position);
        }
 
        @Override
        public long getItemId(int position) {
            // The row's id column is parsed as a long, so a non-numeric id throws
            // NumberFormatException while the list is drawn.
            return Long.valueOf( relations.get(position).get("id").toString() );
        }
 
        @Override
        public View getView(final int position, View convertView,ViewGroup parent) {
    
            ViewHolder holder = null;
            
            // New rows are inflated and tagged with a holder. Recycled rows reuse the holder
            // stored in their tag.
            if (convertView==null) {    
                holder=new ViewHolder();
                convertView=inflater.inflate(R.layout.listrelsmall_layout, null);
                holder.icon=(ImageView) convertView.findViewById(R.id.ivTitle);

                holder.idText = (TextView) convertView.findViewById(R.id.tvID);
                holder.titleText = (TextView) convertView.findViewById(R.id.tvTitle);
                holder.editButton=(ImageButton)convertView.findViewById(R.id.ibEdit);
                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            //直接把取到的值赋给 ViewHolder的成员
            holder.idText.setText((relations.get(position).get("id")).toString());
            // Names and the relation text are looked up again on every bind and are not cached.
            String rname=FamilyDb.getRelationDescription(relations.get(position).get("relationcode").toString());
            String z1=relations.get(position).get("zuren1").toString();
            String z2=relations.get(position).get("zuren2").toString();
            String z1name=FamilyDb.getPersonNameById(z1);
            String z2name=FamilyDb.getPersonNameById(z2);

            // Shown as a level prefix, for example "[3] A ~ B (desc)". A member 1 that is not
            // numeric, such as a typed name, gets level 0.
            int level = AppUtil.isNumeric(z1) ? FamilyDb.getZrlevel(Long.parseLong(z1), Long.parseLong(treeId)) : 0;
            holder.titleText.setText("["+String.valueOf(level)+"] "+z1name+" ~ "+z2name+" ("+rname+")");
            // Keeps the raw "id|zuren1|zuren2" values with the row in the title's hint.
            holder.titleText.setHint(holder.idText.getText()+"|"+z1+"|"+z2);
    
            holder.editButton.setOnClickListener(new View.OnClickListener(){         
                @Override
                public void onClick(View v) {
                    // The listener is set again on every bind, so a recycled view loads the row at
                    // its current position and not at an earlier one.
                    long id=getItemId(position);
                    loadRecord(String.valueOf(id));
                }
            });
    
            return convertView;
        }
    }

    /** date picker **/
    public Dialog createDatePicker() {
        // The dialog opens on today's date. A chosen date is written as year-month-day without
        // zero padding and with the 0-based month raised by one, so month index 2 and day 5 end in
        // "-3-5".
        final Calendar calendar = Calendar.getInstance();
        DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                    int dayOfMonth) {
                EditText etdt = (EditText)findViewById(R.id.etDocDate);
                etdt.setText(year+"-"+(monthOfYear+1)+"-"+dayOfMonth);
            }
        };
        return new DatePickerDialog(this, dateListener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
    }
    
    /** Lifecycle **/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rels_edit);
        h().a(true);
        // Keeps the soft keyboard hidden when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        MyApp myApp=((MyApp)getApplication());
        // The tree is read once, so a tree chosen after this screen opens is not seen here.
        treeId=myApp.getJpId();
        treeName=myApp.getJpTitle();
        zurenId=myApp.getZurenId();
        zurenName=myApp.getZurenName();
        relIdField=(EditText) findViewById(R.id.etDocId);
        zuren1Field=(EditText) findViewById(R.id.etZuren1);
        zuren2Field=(EditText) findViewById(R.id.etZuren2);
        relationCodeField=(EditText) findViewById(R.id.etRelationCode);
        dateField=(EditText) findViewById(R.id.etDocDate);
        remarkField=(EditText) findViewById(R.id.etRemark);
        zuren1NameView=(TextView) findViewById(R.id.tvZuren1name);
        zuren2NameView=(TextView) findViewById(R.id.tvZuren2name);
        relDescView=(TextView) findViewById(R.id.tvRelDscr);
        TextView tv=(TextView) findViewById(R.id.tvZrRelTitle);
        tv.setText(treeName+" "+"["+treeId+"]");
        // When member 1 loses focus with text and a tree is chosen, searchPerson classifies the
        // text and fills sb. Result 1 means the text was an id and sb holds the name. Result 2
        // means it was a name and sb holds the id. In both cases the field ends up with the id and
        // the label with the name; any other result opens the picker.
        zuren1Field.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
              if (!hasFocus) {
                  String z1=zuren1Field.getText().toString();
                  if (z1.trim().length()>0 && !treeId.isEmpty()) {
                      StringBuilder sb=new StringBuilder();
                      // Skipped while no tree is chosen.
                      int kinship=FamilyDb.searchPerson(Long.parseLong(treeId), z1, sb);
                      String zname=sb.toString();
                      if (zname.trim().length()>0 && kinship==1) {//id||name
                          zuren1Field.setText(z1.trim());//=id
                          zuren1NameView.setText(zname.trim());
                      } else {
                          if (zname.trim().length()>0 && kinship==2) {//name||id
                              zuren1Field.setText(zname.trim());//=id
                              zuren1NameView.setText(z1.trim());
                          } else {
                                  // The picker's choice reloads the list again. The reload below
                                  // runs immediately with whatever the field holds at this point.
                                  ShowZurenSel1(v);
                          }
                      }
                      // quotes doubled so typed text stays a literal
                      final String ssql="select * from relation1 "+
                                  " where jpid="+treeId+
                                  " and zuren1||'_'||zuren2 like '%"+zuren1Field.getText().toString().replace("'", "''")+"%'"+
                                  " order by zuren1,relationcode ";
                      // The list is reloaded even when the text could not be resolved.
                      loadList(ssql);
                  }
                }
            }
        });
        // Resolves member 2 in the same way as member 1, but does not reload the list. Its
        // fallback picker offers only the members of member 1's generation.
        zuren2Field.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    String z2=zuren2Field.getText().toString();
                    if (z2.trim().length()>0 && !treeId.isEmpty()) {
                        StringBuilder sb=new StringBuilder();
                        int kinship=FamilyDb.searchPerson(Long.parseLong(treeId), z2, sb);
                        String zname=sb.toString();
                        if (zname.trim().length()>0 && kinship==1) {//id||name
                            zuren2Field.setText(z2.trim());//=id
                            zuren2NameView.setText(zname.trim());
                        } else {
                            if (zname.trim().length()>0 && kinship==2) {//name||id
                              zuren2Field.setText(zname.trim());//=id
                              zuren2NameView.setText(z2.trim());
                            } else {
                                  ShowZurenSel2(v);
                            }
                        }
                    }
                }
            }
        });
        // A code that has no description opens the relation picker, and an empty field does
        // nothing.
        relationCodeField.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    String code=relationCodeField.getText().toString();
                    if (code.trim().length()>0) {
                        String description=FamilyDb.getRelationDescription(code);
                        if (description.trim().length()>0) {
                            relDescView.setText(description.trim());
                        } else {
                            ShowRelationSel(v);
                        }
                    }
                }
            }
        });

        // A missing extra reads as 0 and starts a new record. Any other value loads that record,
        // which also fills the list.
        long recId=getIntent().getLongExtra("relid",0);
        if (recId==0)
            resetForm();
        else
            loadRecord(String.valueOf(recId));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.rels_edit, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Settings is consumed by returning true. The other items act and then fall through to the
        // superclass. Delete and items pass the item's action view, which both of those handlers
        // ignore.
        int id = item.getItemId();
        if (id == R.id.action_settings) {
            return true;
        }
        if (id == R.id.action_close) {
            finish();
        } else if (id == R.id.action_new) {
            resetForm();
        } else if (id == R.id.action_save) {
            SaveData();
        } else if (id == R.id.action_del) {
            DelData(item.getActionView());
        } else if (id == R.id.action_items) {
            ShowItems(item.getActionView());
        }
        return super.onOptionsItemSelected(item);
    }
}
