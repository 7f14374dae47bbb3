/*
 * Lists the rows of table file1 (id and jptitle), each showing its id, its title and the counts
 * FamilyDb.countPeople and FamilyDb.countDocs return for that id. Every reload, from onCreate or
 * the search box, goes through loadList, which replaces jpList and sets up a new JpAdapter that
 * reads jpList by position. Tapping a row stores its id and title in MyApp and opens
 * ZurenActivity. The row's edit button opens JPEditActivity with the id as the "jpid" extra.
 */
package eltabex.txjiapu;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.h.k;
import android.view.KeyEvent;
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
import android.widget.Toast;

import java.util.List;
import java.util.Map;

public class MyActivity extends android.support.v7.a.b {

    /**
     * Rows from the last loadList query, each map keyed by "id" and "jptitle". JpAdapter reads
     * this field directly, so it must be assigned before the adapter is set on the list.
     */
    private List<Map<String, Object>> jpList;
    private ListView listView;
    private android.support.v7.widget.c shareProvider;

    private Intent createShareIntent(){

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");

        return intent;
    }
    /**
     * Reads no data. It shows the numeric view id of the ibEdit button found under the clicked
     * view, plus the toString of that view's parent.
     */
    public void EditClick(View view) {

        ImageButton bt = (ImageButton) view.findViewById(R.id.ibEdit);
        String sTitle = view.getParent().toString();
        AppUtil.showMessage(this.getBaseContext(), "学号:" + bt.getId() + "; 姓名:" + sTitle,true);
    }

    public void QuitApp(View view) {

        System.exit(0);
    }

    /**
     * A blank or all-space keyword shows a prompt and still reloads every row, ordered by id.
     * Otherwise a row is kept when id joined with jptitle contains the keyword. For id 3 and title
     * "Li" the text is "3Li", so "3", "Li" and "3L" all match.
     */
    public void SearchList(View view) {

        EditText et1 = (EditText) findViewById(R.id.etSearch);
        String s1 = et1.getText().toString();
        String sql = "select id, jptitle from file1 order by id";
        if (s1.trim().length() < 1) {
            AppUtil.showMessage(this, "请输入有效的查询关键字！",true);
        } else {
            // 转义单引号，避免关键字破坏SQL语句
            sql = "select id, jptitle from file1 where id||jptitle like '%" + s1.replace("'", "''") + "%' order by id ";
        }
        loadList(sql);
    }

    /**
     * The view argument is never read, so onOptionsItemSelected can pass item.getActionView() even
     * when it is null.
     */
    public void ShowAboutAct(View view) {

        Intent intent = new Intent();
        intent.setClass(this, AboutActivity.class);
        startActivity(intent);
    }

    /**
     * Opens the editor without a "jpid" extra, unlike the row edit button in JpAdapter, which
     * passes the row id.
     */
    public void ShowJPEditAct(View view) {

        Intent intent = new Intent();
        intent.setClass(this, JPEditActivity.class);
        startActivity(intent);
    }

    public void UnLoaded(View view) {

        AppUtil.showMessage(this, "程序未装入！",false);
    }

    /**
     * sSql must return columns named id and jptitle, because those names go to queryColumns and
     * JpAdapter reads them back. Each call replaces the adapter and the click listener.
     */
    public void loadList(String sSql) {

        listView = (ListView) findViewById(R.id.lvList1);
        DatabaseHelper dbhelper = new DatabaseHelper(this, true);
        String[] sColNames = {"id", "jptitle"};  // 对应数据表中的字段名
        jpList = dbhelper.queryColumns(sSql, sColNames[0], sColNames[1 ]);
        JpAdapter adapter = new JpAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {


            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Here id is what JpAdapter.getItemId returns, the parsed id column rather than
                // the position, so the title is read again by that id. If no row matches, jpTitle
                // stays "".
                DatabaseHelper dbHelper=new DatabaseHelper(getBaseContext(),true);

                String strSql="select id, jptitle from file1 where id="+id;
                Cursor cursor = dbHelper.getDatabase().rawQuery(strSql, null);
                String jpTitle = "";
                if (cursor != null && cursor.moveToFirst()) {
                    jpTitle = cursor.getString(cursor.getColumnIndex("jptitle"));
                }
                cursor.close();

                // The selection is put in MyApp before ZurenActivity starts, so screens opened
                // later can read it through getJpId and getJpTitle. id + "" turns a long 5 into
                // "5".
                MyApp myApp = (MyApp)getApplication();
                myApp.setJpId(id + "");
                myApp.setJpTitle(jpTitle);

                // 打开宗人列表界面
                Intent intent = new Intent();
                intent.setClass(getBaseContext(), ZurenActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my);

        getWindow().setSoftInputMode(  WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);   // 首次加载不自动弹出虚拟键盘
        String sSql = "select id, jptitle from file1";
        loadList(sSql);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.my, menu);

        MenuItem item = menu.findItem(R.id.action_share);
        shareProvider = (android.support.v7.widget.c) k.b(item);
        shareProvider.a(createShareIntent());

        return true;
    }

    private long lastBackPressTime = 0;
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only a back key down event is handled here; other keys and actions go to super. Example:
        // a press at 10000 ms shows the toast and records 10000. A press at 11500 ms is 1500 ms
        // later, so the activity finishes and the process exits. A press at 13000 ms would show
        // the toast again instead.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            // 短时间内按两次返回键退出程序
            if (System.currentTimeMillis() - lastBackPressTime > 2000) {
                Toast.makeText(getApplicationContext(),
                        "再按一次退出【天下家谱】程序", Toast.LENGTH_SHORT).show();
                lastBackPressTime = System.currentTimeMillis();
                return true;
            } else {
                finish();
                System.exit(0);
            }
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();
        // Every case falls through to super.onOptionsItemSelected, whose result is returned.
        // action_settings does nothing, and any unlisted id shows the "not loaded" message.
        switch (id) {
            case R.id.action_settings:
                break;

            case R.id.action_close:
                finish();
                break;

            case R.id.action_login:
                Intent intent = new Intent();
                intent.setClass(this, LoginActivity.class);
                startActivity(intent);

                break;

            case R.id.action_about:
                ShowAboutAct(item.getActionView());
                break;

            default:
                AppUtil.showMessage(this, "程序未装入！",true);
        }
        return super.onOptionsItemSelected(item);

    }

    /**
     * Reads the outer jpList on every call, so it always shows the list that loadList assigned
     * last.
     */
    public class JpAdapter extends BaseAdapter {

        private LayoutInflater inflater;

        public JpAdapter(Context context) {
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return jpList.size();
        }



        @Override
        public Object getItem(int i) {
            return jpList.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The row's "id" value is parsed to a long, for example "12" to 12. This is the id
            // both click handlers get, and a non-numeric value throws NumberFormatException.
            return Long.valueOf(jpList.get(i).get("id").toString());
        }

        /**
         * A recycled convertView keeps its ViewHolder in the tag, so findViewById runs only when a
         * row is first inflated. Texts, both FamilyDb counts and the listener are bound again on
         * every call.
         */
        @Override

        public View getView(final int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.listmain_layout, null);
                holder.icon = (ImageView) convertView.findViewById(R.id.ivTitle);
                holder.id = (TextView) convertView.findViewById(R.id.tvID);
                holder.title = (TextView) convertView.findViewById(R.id.tvTitle);
                holder.description = (TextView) convertView.findViewById(R.id.tvDscr1);
                holder.editButton = (ImageButton) convertView.findViewById(R.id.ibEdit);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final String sId = jpList.get(position).get("id").toString();
            holder.id.setText(jpList.get(position).get("id").toString());
            long fileId = Long.parseLong(sId);
            long zrCnt = FamilyDb.countPeople(fileId);
            long docCnt = FamilyDb.countDocs(fileId);
            holder.title.setText(jpList.get(position).get("jptitle").toString());
            holder.title.setHint(holder.id.getText());
            holder.description.setText("收录族人：" + zrCnt + "人；文章：" + docCnt + "篇");

            // Setting the listener on every bind keeps a recycled row's button tied to its current
            // position.
            holder.editButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    long jpId = getItemId(position);
                    Intent intent = new Intent();

                    intent.putExtra("jpid", jpId);

                    intent.setClass(getBaseContext(), JPEditActivity.class);
                    MyActivity.this.startActivity(intent);
                }
            });

            return convertView;

        }
    }

    public final class ViewHolder {
        public ImageView icon;
        public TextView id;
        public TextView title;
        public TextView description;
        public ImageButton editButton;
    }
}
