/*
 * Lists the docs1 rows that belong to the family chosen in MyApp, and lets the user filter them or
 * open the editor. onCreate reads the family id and title from MyApp, then loads that family's
 * rows. SearchList and loadDocs rebuild docRows and a new DocAdapter from SQL. Every path to
 * DocsEditActivity passes the row id as a long "docid" extra, and a launch with no extra starts a
 * blank document.
 */
package eltabex.txjiapu;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

public class DocsActivity extends android.support.v7.a.b {

    private List<Map<String,Object>> docRows;
    private ListView listView;
    /**
     * Set in onCreate from MyApp and joined straight into every query, so a value with no digits
     * leaves the SQL invalid.
     */
    public String familyId = "";
    public String familyName = "";

    /**
     * Rebuilds the list from the search box. A blank keyword shows a hint but still reloads every
     * row for the family, ordered by id.
     */
    public void SearchList(View view){

        EditText txtKeyword = ( EditText)findViewById(R.id.etSearch);
        String keyword = txtKeyword.getText().toString();

        String sql = "select id, title from docs1 where jpid="+familyId+" order by id";
        if (keyword.trim().length()<1) {
            AppUtil.showMessage(this, "请输入有效的查询关键字！", true);
        }else {
            // id||title joins the number and the title into one string. A keyword of "12" matches
            // id 120 as well as any title that contains "12". Single quotes in the keyword are
            // doubled so the SQL literal is kept intact.
            sql =  "select id, title from docs1"
                    + " where jpid="+familyId+" and id||title like '%" + keyword.replace("'", "''") + "%'"
                    + " order by id ";
        }
        loadDocs(sql);
    }

    /**
     * Opens the editor with no "docid" extra, which DocsEditActivity reads as 0 and treats as a
     * new document.
     */
    public void ShowNewAct(View view){
        Intent intent = new Intent();
        intent.setClass(this, DocsEditActivity.class);
        startActivity(intent);
    }

    public void UnLoaded(View view){
        AppUtil.showMessage(this, "程序未装入！", false);
    }

    /**
     * The database is closed right after queryMaps, and the adapter then works on the returned
     * list of maps. Each map needs "id" and "title" keys, as DocAdapter reads them.
     */
    public void loadDocs(String sql){

        listView = (ListView) findViewById(R.id.lvList1);
        DatabaseHelper dbHelper = new DatabaseHelper(this,true);
        docRows = dbHelper.queryMaps(sql);
        dbHelper.closeDatabase();
        DocAdapter cAdapter = new DocAdapter(this);
        listView.setAdapter(cAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {
                Intent intent = new Intent();

                // arg3 is the value from DocAdapter.getItemId, the parsed "id" column, so the
                // editor gets the row's real id and not its list position.
                intent.putExtra("docid", arg3);
                intent.setClass(getBaseContext(), DocsEditActivity.class);
                startActivity(intent);

            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_docs);
        h().a(true);
        Window window = getWindow();
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // The family fields must be read before loadDocs, because its query embeds familyId.
        MyApp app = (MyApp) this.getApplication();
        familyId = app.getJpId();
        familyName = app.getJpTitle();

        TextView tvTitle = (TextView) findViewById(R.id.tvBJXsearchTitle);
        tvTitle.setText(familyName+" ["+familyId+"]");

        // The first load has no order by, unlike both queries in SearchList, so rows come in the
        // table's own order.
        loadDocs("select id, title from docs1 where jpid="+familyId);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.docs, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }else if (id == R.id.action_new) {
            // The new and close items act here and then fall through to the superclass call, since
            // they return no value of their own.
            ShowNewAct(item.getActionView());
        }else if (id == R.id.action_close) {
            this.finish();
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * Adapter over the outer docRows list. A new instance is made on each loadDocs.
     */
    public class DocAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        public DocAdapter(Context context){
            this.inflater = LayoutInflater.from(context);
        }
        public int getCount() {
            return docRows.size();
        }
        public Object getItem(int position) {

            return docRows.get(position);
        }
        public long getItemId(int position) {
            // Parses the "id" value as a long. This value is what the list's item-click listener
            // receives as arg3.
            return Long.valueOf(docRows.get(position).get("id").toString());
        }
        public View getView(final int position, View convertView, ViewGroup parent) {
            DocViewHolder holder = null;
            if (convertView == null) {
                holder = new DocViewHolder();
                convertView = inflater.inflate(R.layout.listdocs_layout, null);
                holder.icon = (ImageView) convertView.findViewById(R.id.ivTitle);
                holder.idView = (TextView) convertView.findViewById(R.id.tvID);
                holder.titleView = (TextView) convertView.findViewById(R.id.tvTitle);
                holder.editButton = (ImageButton) convertView.findViewById(R.id.ibEdit);
                convertView.setTag(holder);

            } else {
                holder = (DocViewHolder) convertView.getTag();
            }
            holder.idView.setText(docRows.get(position).get("id").toString());
            holder.titleView.setText(docRows.get(position).get("title").toString());
            // The title view's hint stores the row id, copied from the id view.
            holder.titleView.setHint(holder.idView.getText());

            // The edit button opens the same editor as tapping the row, with the same docid. Its
            // listener is reset on each bind so a recycled row uses its current position.
            holder.editButton.setOnClickListener(new View.OnClickListener(){
                public void onClick(View v) {

                    long docId = DocAdapter.this.getItemId(position);
                    Intent intent = new Intent();

                    intent.putExtra("docid", docId);
                    intent.setClass(getBaseContext(), DocsEditActivity.class);
                    startActivity(intent);
                }
            });

            return convertView;
        }
    }

    /**
     * Caches the row's child views, found once at inflate time and reused when the row is
     * recycled.
     */
    public final class DocViewHolder {
        public ImageView icon;
        public TextView idView;
        public TextView titleView;
        public ImageButton editButton;

    }

}
