/*
 * Hosts a navigation drawer whose positions either start other activities or swap a fragment into
 * the container. The family tree currently chosen is shared through MyApp: SectionFragment lists
 * rows of file1, stores the tapped row's id and title in MyApp, and opens ZurenActivity. Drawer
 * selections copy those MyApp values into this activity's fields and refuse positions 2 to 5 until
 * a tree id is set. Each row's edit button opens JPEditActivity with a "jpid" extra. Pressing back
 * twice within two seconds, or confirming the exit dialog, ends the process.
 */
package eltabex.txjiapu;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;
import java.util.Map;

/**
 * 启动主窗体，出现导航条。
 */
public class MainActivity extends android.support.v7.a.b
        implements NavigationDrawerFragment.NavigationDrawerCallbacks, SysFragment.OnFragmentInteractionListener {

    /**
     * These are local copies of the MyApp values, refreshed in onCreate and on every drawer
     * selection; nothing here writes them back.
     */
    public String jpId = "";
    public String jpTitle = "";
    public String zurenId = "";
    public String zurenName = "";

    /**
     * Fragment navigation drawer.
     */
    private NavigationDrawerFragment drawerFragment;

    /**
     * 标题栏
     */
    private CharSequence title;

    // Activity控制
    public void ShowAboutAct(View view){
        // The ShowXxx methods ignore their View argument, so callers may pass getCurrentFocus() or
        // item.getActionView(), even when these are null.
        Intent intent = new Intent();
        intent.setClass(this,AboutActivity.class);
        startActivity(intent);
    }
    public void ShowBJXAct(View view){
        Intent intent = new Intent();
        intent.setClass(this,Baijiaxing.class);
        startActivity(intent);
    }
    public void ShowHelpAct(View view){
        Intent intent = new Intent();
        intent.setClass(this,HelpActivity.class);
        startActivity(intent);
    }
    public void ShowJPEditAct(View view){
        Intent intent = new Intent();
        intent.setClass(this,JPEditActivity.class);
        startActivity(intent);
    }
    public void ShowJpWeb(View view){
        Intent intent = new Intent();
        intent.setClass(this,JpwebActivity.class);
        startActivity(intent);
    }
    public void UnLoaded(View view){
        // Only shows a message and starts nothing.
        AppUtil.showMessage(this,"程序未装入！",false);
    }
    /**
     * 显示相应导航条目的内容信息
     */
    @Override
    public void onNavigationDrawerItemSelected(int position) {
        //设置获取家谱ID
        MyApp myapp = ((MyApp)getApplication());
        jpId = myapp.getJpId();
        jpTitle = myapp.getJpTitle();
        zurenId = myapp.getZurenId();
        zurenName = myapp.getZurenName();
        // update the main content by replacing fragments
        android.support.v4.a.j fragment = SectionFragment.newInstance(position + 1);
        boolean flag=true; //是否继续进行
        //需要选择家谱的条目
        if (position > 1 && position < 6){
            if (jpId.trim().length()<3){
                flag = false;
                AppUtil.showMessage(this, "提示：未指定家谱。\n请首先在“主界面”中点选所属家谱！", true);
            }
        }
        //如果可以继续进行
        if (flag)
        switch (position) {
            case 0:
                break;
            case 1:
                openJpEditor();
                // Positions 2 and 5 both open ZurenActivity. Case 16 falls through into default,
                // which does nothing more.
                break;
            case 2:
                openZurenList();
                break;
            case 3:
                openDocs();
                break;
            case 4:
                openRelation();
                break;
            case 5:
                openZurenList();
                break;
            case 6:
                ShowJpWeb(getCurrentFocus());
                break;
            case 7:
                ShowHelpAct(getCurrentFocus());
                break;
            case 8:
                ShowBJXAct(getCurrentFocus());
                break;
            case 9:
                fragment = SysFragment.newInstance("","");
                break;
            case 10:
                confirmExit();
                break;
            case 16: //设置
                fragment = SysFragment.newInstance("","");
            default:
                break;
        }
        // Replacement happens only when flag is true, so a refused selection leaves the current
        // content in place.
        if (flag)
        //替换窗体片段
        g()
                .a()
                .a(R.id.container, fragment)
                .a();
    }

    /**
     * 根据选择结果，修改相应窗体标题。
     * 不需要修改标题的不修改。
     * @param number 窗体序号
     */
    @SuppressWarnings("deprecation")
    public void updateTitle(int number) {
        // number is the drawer position, that is, the section number minus 1. Only 0 and 9 change
        // the title; other positions keep the previous one.
        switch (number) {
            case 0:
                title = getString(R.string.title_activity_splash);
                break;
            case 9:
                title = getString(R.string.title_sectionSys);
                break;
            default:
                break;
        }
    }

    /**
     * 进入JP编辑器
     */
    public void openJpEditor(){
        Intent intent = new Intent();
        intent.setClass(this, JPEditActivity.class);
        startActivity(intent);
    }

    /**
     * 进入族人管理窗体
     */
    public void openZurenList(){
        Intent intent = new Intent();
        intent.setClass(this,ZurenActivity.class);
        startActivity(intent);
    }

    /**
     * 进入文档管理
     */
    public void openDocs(){
        Intent intent = new Intent();
        intent.setClass(this,DocsActivity.class);
        startActivity(intent);
    }

    /**
     * 进入家谱关系窗体
     */
    public void openRelation(){
        Intent intent = new Intent();
        intent.setClass(this,RelationActivity.class);
        startActivity(intent);
    }


    /**
     * 恢复主窗体标题栏
     */
    @SuppressWarnings("deprecation")
    public void restoreActionBarTitle() {
        // Applies whatever title updateTitle last stored, or the activity title if it never
        // changed it.
        h().a(title);
    }

    /**
     * Start activity
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        //界面片段
        drawerFragment = (NavigationDrawerFragment)
                g().a(R.id.navigation_drawer);
        // Captured before any section changes it, so it holds the activity's own title.
        title = getTitle();
        h().a(true);
        //软键盘自动隐藏
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        //执行导航条设置
        drawerFragment.setUp(
                R.id.navigation_drawer,
                (DrawerLayout) findViewById(R.id.drawer_layout));
        MyApp myapp = ((MyApp)getApplication());
        jpId = myapp.getJpId();
        jpTitle = myapp.getJpTitle();
        zurenId = myapp.getZurenId();
        zurenName = myapp.getZurenName();
        //检查是否已经登陆
        FamilyDb fdb = new FamilyDb(this);
        // The first user id read from FamilyDb is passed straight to getUserIdOrReset, and the
        // return value is not used.
        fdb.getUserIdOrReset(fdb.getFirstUserId());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The main menu is inflated, and the title restored, only while the drawer is closed.
        if (!drawerFragment.isDrawerOpen()) {
            // Only show items in the action bar relevant to this screen
            // if the drawer is not showing. Otherwise, let the drawer
            // decide what to show in the action bar.
            getMenuInflater().inflate(R.menu.main, menu);
            restoreActionBarTitle();
            return true;
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Starting at 0 makes the first back press always show the toast, because the elapsed time far
     * exceeds 2000.
     */
    private long lastBackPressTime = 0;
    /**
     * 返回键即停止应用程序。
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {// 当返回键按下时
            // For example, a press at 10000 ms shows the toast; a press at 11500 ms gives a gap of
            // 1500 and exits. A press at 12500 ms instead gives a gap of 2500, so it shows the
            // toast again and resets the time.
            if (System.currentTimeMillis() - lastBackPressTime > 2000) { // 前后两次按间隔大于2秒
                Toast.makeText(getApplicationContext(), "再按一次退出【天下家谱】程序", Toast.LENGTH_SHORT)
                        .show();
                lastBackPressTime = System.currentTimeMillis();
            } else {
                finish(); // 退出程序
                // System.exit after finish ends the whole process, not just this activity.
                System.exit(0);
            }
            // Returning true consumes every back press, so normal back navigation never happens on
            // this screen.
            return true; // 拦截后退事件
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 系统设置菜单事件。
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) { //设置
            // Reuses the drawer path with position 9, which lies outside 2 to 5, so it shows
            // SysFragment without needing a tree id.
            onNavigationDrawerItemSelected(9);
        }else
        if (id == R.id.action_close) { //退出
            confirmExit();
        }else
        if (id == R.id.action_help) { //帮助
            ShowHelpAct(item.getActionView());
        }else
        if (id == R.id.action_login) {  //登入
            Intent intent = new Intent();
            intent.setClass(this,LoginActivity.class);
            startActivity(intent);
        }else
        if (id == R.id.action_about) {  //版本状况
            ShowAboutAct(item.getActionView());
        }
        // super is always called, even after a menu item has been handled.
        return super.onOptionsItemSelected(item);
    }

    /**
     * 确认退出程序。否，不退出；是，退出。
     */
    protected void confirmExit() {
        // Confirming calls finish and exits the process; cancelling only dismisses the dialog.
        new AlertDialog.Builder(this)
                .setTitle("退出") //设置标题
                .setIcon(android.R.drawable.ic_dialog_info)  //设置图标
                //设置对话框的内容内容
                .setMessage(" 您确认退出程序吗？")
                // 添加“是”按钮监听
                .setPositiveButton("确定",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish(); //退出程序
                        System.exit(0);
                    }
                })
                .setNegativeButton("取消",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                })
                .create().show(); //显示对话框
    }

    /**
     * A placeholder fragment containing a simple view.
     */
    public static class SectionFragment extends android.support.v4.a.j {
        /**
         * listView is set when the view is created. items is replaced on every loadList and read
         * directly by ResultAdapter, so it must be set before the adapter is attached.
         */
        private ListView listView;
        private List<Map<String,Object>> items;
        /**
         * The fragment argument representing the section number for a
         * fragment.
         */
        private static final String ARG_SECTION_NUMBER = "section_number";

        /**
         * 查询按钮。
         */
        public void SearchList(View view){
            // A blank keyword shows a message but still reloads the full list ordered by id. A
            // non-blank keyword matches id concatenated with jptitle. For example, "12" matches id
            // 12, or id 1 with a title starting with "2".
            EditText searchEdit = (EditText)c().findViewById(R.id.etSearch);
            String value = searchEdit.getText().toString();
            String sql = "select id, jptitle from file1 order by id";
            if (value.trim().length()<1) {
                AppUtil.showMessage(c(),"请输入有效的查询关键字！",true);
            } else {
                // 单引号转义，防止拼接的SQL被改写
                sql = "select id, jptitle from file1 where id||jptitle like '%"+ value.replace("'", "''") + "%' order by id ";
            }
            loadList(sql);
        }

        /**
         * Returns a new instance of this fragment for the given section
         * number.
         */
        public static SectionFragment newInstance(int sectionNumber) {
            SectionFragment fragment = new SectionFragment();
            Bundle args = new Bundle();
            // The section number is kept in the arguments Bundle under ARG_SECTION_NUMBER. The
            // method below that takes an Activity reads it back for updateTitle.
            args.putInt(ARG_SECTION_NUMBER, sectionNumber);
            fragment.b(args);
            return fragment;
        }

        /**
         * The framework re-creates fragments through a public no-argument constructor, which is
         * why the section number travels in the Bundle.
         */
        public SectionFragment() {
        }

        @Override
        public View a(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_main, container, false);
            listView = (ListView) rootView.findViewById(R.id.lvList1);
            // The first load is unfiltered and has no ORDER BY, unlike the search queries.
            String sql = "select id, jptitle from file1";
            loadList(sql);
            Button btn = (Button)rootView.findViewById(R.id.btnSearch);
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SearchList(v);
                }
            });
            return rootView;
        }

        @SuppressWarnings("deprecation")
        @Override
        public void a(Activity activity) {
            super.a(activity);
            ((MainActivity) activity).updateTitle(b().getInt(ARG_SECTION_NUMBER) - 1);
        }

        /**
         * 加载家谱列表。
         * @param sql 加载查询语句。
         */
        public void loadList(String sql){
            // Each load opens a new helper. queryColumns yields one map per row, keyed "id" and
            // "jptitle", which the adapter reads by those keys.
            DatabaseHelper helper = new DatabaseHelper(c(),true);
            items = helper.queryColumns(sql,"id","jptitle");
            ResultAdapter adapter = new ResultAdapter(c());
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView <?> parent, View view, int position, long id) {
                    String jptitle = "";
                    DatabaseHelper helper = new DatabaseHelper(c(),true);
                    SQLiteDatabase db = helper.getDatabase();
                    String sql = "select id, jptitle from file1 where id=" + id;
                    Cursor cur = db.rawQuery(sql,null);
                    if (cur!=null && cur.moveToFirst()){
                        jptitle = cur.getString(cur.getColumnIndex("jptitle"));
                    }
                    cur.close();
                    MyApp myapp = ((MyApp)c().getApplication());
                    myapp.setJpId(id + "");
                    myapp.setJpTitle(jptitle);
                    Intent intent = new Intent();
                    intent.setClass(c().getBaseContext(), ZurenActivity.class);
                    SectionFragment.this.a(intent);
                }
            });
        }

        /**
         * 数据集合
         */
        public class ResultAdapter extends BaseAdapter{
            private LayoutInflater inflater;
            public ResultAdapter(Context context){
                this.inflater = LayoutInflater.from(context);
            }
            @Override
            public int getCount() {
                // Reads the fragment's current items list, so items must not be null when the
                // adapter is queried.
                return items.size();
            }
            @Override
            public Object getItem(int position) {
                return items.get(position);
            }
            @Override
            public long getItemId(int position) {
                // The id column must parse as a long, or Long.valueOf throws
                // NumberFormatException.
                String nid = items.get(position).get("id").toString();
                return Long.valueOf(nid);
            }
            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                ViewHolder holder = null;
                // A row layout is inflated only when no recycled view is offered. Its child views
                // are cached in a ViewHolder stored as the view's tag.
                if (convertView == null) {
                    holder = new ViewHolder();
                    convertView = inflater.inflate(R.layout.listmain_layout, null);
                    holder.titleImage = (ImageView) convertView.findViewById(R.id.ivTitle);
                    holder.idView = (TextView) convertView.findViewById(R.id.tvID);
                    holder.titleView = (TextView) convertView.findViewById(R.id.tvTitle);
                    holder.descView = (TextView) convertView.findViewById(R.id.tvDscr1);
                    holder.editButton =  (ImageButton) convertView.findViewById(R.id.ibEdit);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }
                String id = items.get(position).get("id").toString();
                holder.idView.setText(items.get(position).get("id").toString());
                long lid = Long.parseLong(id);
                //及时统计族人数。
                long mPeople = FamilyDb.countPeople(lid);
                long mDocs = FamilyDb.countDocs(lid);
                holder.titleView.setText(items.get(position).get("jptitle").toString());
                holder.titleView.setHint(holder.idView.getText());
                holder.descView.setText("收录族人："+ mPeople +"人；文章：" + mDocs + "篇");
                // A new listener is set on every bind, so a recycled row always edits the position
                // it currently shows.
                holder.editButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        long jpId = getItemId(position);
                        Intent intent = new Intent();
                        // The tree id is passed as a long under "jpid".
                        intent.putExtra("jpid",jpId);
                        intent.setClass(c().getBaseContext(), JPEditActivity.class);
                        SectionFragment.this.a(intent);
                    }
                });
                return convertView;
            }
        }
        /**
         * Holds a row's child views so getView can skip repeated findViewById lookups on recycled
         * rows.
         */
        public final class ViewHolder {
            public ImageView titleImage;
            public TextView idView;
            public TextView titleView;
            public TextView descView;
            public ImageButton editButton;
        }
    }
}
