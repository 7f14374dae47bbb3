/*
 * Lists relation1 rows for the jp id that MyApp holds, read in onCreate. Each row shows the
 * FamilyDb generation level of zuren1, both members' names from FamilyDb.getPersonNameById, and
 * the text FamilyDb.getRelationDescription gives for relationcode. Searching reloads through the
 * same loadList path. A tap on a row or its edit button opens RelsEditActivity with the relation
 * id as the "relid" long extra; the new action opens it with no extra.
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

public class RelationActivity extends android.support.v7.a.b {

    /**
     * Rows from queryMaps. Every query passed to loadList must return id, zuren1, zuren2 and
     * relationcode, because RelationAdapter reads them by those keys.
     */
    private List<Map<String, Object>> relations;
    private ListView listView;
    /**
     * Copied from MyApp in onCreate, put into SQL without quotes and parsed with Long.parseLong in
     * getView, so it must hold a number such as "3".
     */
    public String jpId    = "";
    public String jpTitle = "";


    public void SearchList(View view) {   // 查询列表

        EditText et1 = (EditText) findViewById(R.id.etSearch);
        String s1 = et1.getText().toString();
        // Used when the keyword is blank: a prompt is shown and this reloads every relation of
        // this jpid, ordered by zuren1 and then relationcode.
        String sql = "select * from relation1" + "  where jpid=" + jpId + "  order by zuren1,relationcode ";

        if (s1.trim().length() < 1) {
            AppUtil.showMessage(this ,"请输入有效的查询关键字！", true);
        } else {
            // 转义单引号，避免关键字破坏SQL语句
            sql = "select relation1.*, b.[cname] as b_cname, a.[cname] as a_cname from relation1 left join data1 as a on a.[id]=relation1.[zuren1]  left join data1 as b on b.[id]=relation1.[zuren2]  " +
                    " where relation1.jpid=" +jpId + " and " +
                    "relation1.id||zuren1||zuren2||a_cname||b_cname like '%" + s1.replace("'", "''") + "%' order by relation1.id ";

        }
        // The keyword query joins data1 twice, as a for zuren1 and b for zuren2. It matches
        // against the relation id, both member ids and both cname values run together, so part of
        // either member's cname finds the row. Results are ordered by relation id.
        loadList(sql);
    }

    public void ShowNewAct(View view) {

        Intent intent = new Intent();
        intent.setClass(this, RelsEditActivity.class);
        startActivity(intent);
    }

    public void UnLoaded(View view) {

        AppUtil.showMessage(this, "程序未装入！",false);
    }

    /**
     * Each call opens a new DatabaseHelper and replaces relations, the adapter and the listener.
     * The id given to onItemClick comes from RelationAdapter.getItemId, which is the relation's
     * own id, not the position.
     */
    public void loadList(String sSql) {

        listView = (ListView) findViewById(R.id.lvList1);
        DatabaseHelper dbhelper = new DatabaseHelper(this, true);
        relations = dbhelper.queryMaps(sSql);
        RelationAdapter adapter = new RelationAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.putExtra("relid", id);
                intent.setClass(getBaseContext(), RelsEditActivity.class);
                RelationActivity.this.startActivity(intent);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_relation);

        h().a(true);

        getWindow().setSoftInputMode  (WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);   // 首次加载不自动弹出虚拟键盘

        MyApp myApp = (MyApp)getApplication();
        jpId    = myApp.getJpId();
        jpTitle = myApp.getJpTitle();

        TextView tvTitle = (TextView) findViewById(R.id.tvBJXsearchTitle);
        tvTitle.setText(jpTitle + " [" + jpId + "]");
        // The first load selects only the four columns RelationAdapter reads.
        String sSql = "select id, zuren1,zuren2,relationcode from relation1 where jpid=" + jpId + " order by zuren1,relationcode ";
        loadList(sSql);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.relation, menu);
        return true;
    }

    /**
     * action_settings returns true at once. The other listed actions break to
     * super.onOptionsItemSelected, whose result is returned.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();
        switch (id) {
            case R.id.action_settings:
                return true;

            case R.id.action_new:
                ShowNewAct(item.getActionView());
                break;

            case R.id.action_close:
                finish();
                break;

            default:

        }
        return super.onOptionsItemSelected(item);
    }

    public class RelationAdapter extends BaseAdapter {

        private LayoutInflater inflater;

        public RelationAdapter(Context context) {
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return relations.size();
        }

        @Override
        public Object getItem(int i) {
            return relations.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The "id" value is parsed to a long, for example "7" to 7; a non-numeric value throws
            // NumberFormatException.
            return Long.valueOf(relations.get(i).get("id").toString());
        }

        /**
         * A recycled row reuses its ViewHolder from the tag, but the three FamilyDb lookups run
         * again on each bind.
         */
        @Override

        public View getView(final int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.listrels_layout, null);
                holder.icon = (ImageView) convertView.findViewById(R.id.ivTitle);
                holder.id = (TextView) convertView.findViewById(R.id.tvID);
                holder.title = (TextView) convertView.findViewById(R.id.tvTitle);
                holder.editButton = (ImageButton) convertView.findViewById(R.id.ibEdit);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.id.setText(relations.get(position).get("id").toString());
            String sCode = relations.get(position).get("relationcode").toString();
            String relTitle = FamilyDb.getRelationDescription(sCode);
            // Ids stay strings for the name lookup and are parsed as long for getZrlevel; a member
            // saved as typed text, not an id, shows generation 0.
            String zuren1Id = relations.get(position).get("zuren1").toString(); //long!
            String zuren2Id = relations.get(position).get("zuren2").toString(); //long!
            String z1Name = FamilyDb.getPersonNameById(zuren1Id);
            String z2Name = FamilyDb.getPersonNameById(zuren2Id);
            // For zuren1 "15" and jpId "3" this calls getZrlevel(15, 3). The title then reads like
            // "[2] NameA ~ NameB (description)".
            int level = AppUtil.isNumeric(zuren1Id) ? FamilyDb.getZrlevel(Long.parseLong(zuren1Id), Long.parseLong(jpId)) : 0;  //long
            holder.title.setText("[" + level + "] " + z1Name + " ~ " + z2Name + " (" + relTitle + ")");
            // The hint joins the relation id and both member ids, for example "7|15|22".
            holder.title.setHint(holder.id.getText() + "|" + zuren1Id + "|" + zuren2Id);

            // Set again on each call so a recycled row's button opens the relation now at its
            // position.
            holder.editButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    long relId = getItemId(position);
                    Intent intent = new Intent();
                    intent.putExtra("relid", relId);
                    intent.setClass(getBaseContext(), RelsEditActivity.class);
                    RelationActivity.this.startActivity(intent);
                }
            });

            return convertView;

        }   // getView()

    }

    public final class ViewHolder {
        public ImageView icon;
        public TextView  id;
        public TextView title;
        public ImageButton editButton;
    }

}
