/*
 * Lists the members stored in table data1 for the current jpid, which is read from MyApp, in a
 * grid with photo, level, rank, home id and name. onCreate loads the full list; SearchList reloads
 * it filtered by a keyword. Both paths build SQL and pass it to loadList, which runs it through
 * DatabaseHelper and binds the rows to a fresh ZurenAdapter. Tapping a row or its edit or tree
 * button stores the chosen id and name in MyApp before starting the next activity.
 */
package eltabex.txjiapu;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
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
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

public class ZurenActivity extends android.support.v7.a.b {

    /**
     * Filled by loadList and read directly by the adapter, so it must be assigned before
     * setAdapter is called.
     */
    private List<Map<String,Object>> records;
    private GridView gridView;
    /**
     * Put into the SQL without quotes, so it has to hold numeric text taken from MyApp in
     * onCreate.
     */
    public String jpId ="";
    public String title="";

    //按条件进行查询
    public void SearchList(View view){
        EditText editText = (EditText) findViewById(R.id.etSearch);

        String queryText = editText.getText().toString();
        String strCondition = "select id, cname,gender,photo1,zrlevel,homeid,zrrank" +
                " from data1 where jpid="+ jpId +" order by zrlevel,homeid,zrrank,samesurname desc,birthday,id";

        // A blank keyword shows a message and then still reloads the unfiltered list. Otherwise
        // id||cname joins id and name, so "12" matches id 120 as well as a name containing 12.
        // Doubling quotes turns O'Neil into O''Neil.
        if(queryText.trim().length()<1)
        {
            AppUtil.showMessage(this,"请输入有效的查询关键字！",true);
        }
        else{
            // 单引号转义，防止拼接的SQL被破坏
            strCondition = "select id, cname,gender,photo1,zrlevel,homeid,zrrank" +
                    " from data1" +
                    " where  jpid="+ jpId +" and id||cname like '%"+queryText.replace("'", "''")+"%'" +
                    " order by zrlevel,homeid,zrrank,samesurname desc,birthday,id ";
        }
        loadList(strCondition);
    }

    //新增个人档案
    public void ShowZREditAct(View view){
        Intent in = new Intent();
        in.setClass(this,ZREditActivity.class);
        startActivity(in);
    }

    /**
     * Each call opens a new DatabaseHelper and creates a new adapter, which also resets its group
     * counters.
     */
    public void loadList(String strsql)
    {
        gridView = (GridView)findViewById(R.id.gvZRList);
        DatabaseHelper dbHelper = new DatabaseHelper(this,true);
        records = dbHelper.queryMaps(strsql);

        ZurenAdapter adapter = new ZurenAdapter(this);
        gridView.setAdapter(adapter);

        gridView.setOnItemClickListener(
                new AdapterView.OnItemClickListener(){

                    public void onItemClick(
                            AdapterView<?> parent, View view, int position, long id)
                    {
                        // id is the value of getItemId for the row, which is the row's id column.
                        TextView tvTitle =(TextView)view.findViewById(R.id.tvTitle);

                        ((MyApp)getApplication()).setZurenId(id +"");
                        ((MyApp)getApplication()).setZurenName(tvTitle.getText().toString());

                        Intent in = new Intent();
                        in.setClass(getBaseContext(), ZrCardActivity.class);

                        ZurenActivity.this.startActivity(in);
                    }
                });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zuren);
        h().a(true);

        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        TextView tvJpTitle = (TextView)findViewById(R.id.tvBJXsearchTitle);
        jpId = ((MyApp)this.getApplication()).getJpId();
        title = ((MyApp)this.getApplication()).getJpTitle();
        tvJpTitle.setText(title +" ["+ jpId +"]");

        // The ordering by zrlevel and homeid matters because the adapter starts a new colour group
        // whenever homeid changes between consecutive rows.
        String strCondition = "select id, cname,gender,photo1,zrlevel,homeid,zrrank" +
                " from data1 where jpid=" + jpId +
                " order by zrlevel,homeid,zrrank,samesurname desc,birthday,id";

        loadList(strCondition);
    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // 把定义的菜单布局转换为Menu对象
        getMenuInflater().inflate(R.menu.zuren, menu);
        return true;
    }

    /**
     * Settings consumes the event; the other items start activities or finish this one and then
     * fall through to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // 得到当前选中的MenuItem的ID
        int id = item.getItemId();


        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        if (id == R.id.action_new) {
            Intent in = new Intent();
            in.setClass(this, ZREditActivity.class);
            startActivity(in);

        } else if (id == R.id.action_docs) {
            // 创建即将要启动的Activity对象
            Intent in = new Intent();
            in.setClass(this, DocsActivity.class);
            // 启动Activity
            startActivity(in);
        } else if (id == R.id.action_rels) {
            // 创建即将要启动的Activity对象
            Intent in = new Intent();
            in.setClass(this, RelationActivity.class);
            // 启动Activity
            startActivity(in);

        } else if (id == R.id.action_close) {

            finish();
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Draws each row from records by position. lastGroupName and groupIndex persist across getView
     * calls, so the band colour depends on the order in which rows are drawn.
     */
    public class ZurenAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        private String lastGroupName ="";
        private int groupIndex=0;


        public ZurenAdapter(Context context) {
            //创建视图容器并设置上下文
            inflater = LayoutInflater.from(context);
        }

        public int getCount() {
            return records.size(); //返回列表的长度
        }

        public Object getItem(int position) {
            return records.get(position);
        }

        /**
         * Parses the id value, which queryMaps stores as a Long, back into a long.
         */
        public long getItemId(int position) {
            return Long.parseLong(records.get(position).get("id").toString());
        }

        //创建每个item的视图及事件
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            // Rows are inflated and their views looked up once; recycled rows reuse the holder
            // stored in the tag.
            if(convertView == null) {
                holder = new ViewHolder();
                //获得容器
                convertView = inflater.inflate(R.layout.listzr_layout, null);
                //获得文本框对象
                holder.tvZrLevel = (TextView) convertView.findViewById(R.id.tvZrLevel);
                holder.tvZrRank = (TextView) convertView.findViewById(R.id.tvZrRank);
                holder.ivTitle = (ImageView) convertView.findViewById(R.id.ivTitle);
                holder.tvID = (TextView) convertView.findViewById(R.id.tvID);
                holder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
                holder.tvSex = (TextView) convertView.findViewById(R.id.tvSex);
                holder.tvHomeid = (TextView) convertView.findViewById(R.id.tvHomeid);
                holder.ibEdit = (ImageButton) convertView.findViewById(R.id.ibEdit);
                holder.ibTree = (ImageButton) convertView.findViewById(R.id.ibTree);
                holder.llItem = (LinearLayout) convertView.findViewById(R.id.llItem);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            //为文本框对象赋值
            holder.ivTitle.setImageResource(R.drawable.man1135286);
            // The default image is set first so that a recycled row never keeps the previous row's
            // photo. queryMaps stores a BLOB as byte[] and NULL as "", and only a non-empty byte
            // array is decoded.
            if( records.get(position).get("photo1").toString() != "" &&  records.get(position).get("photo1") !=null ) {
                byte[] photo = (byte[])records.get(position).get("photo1");//转换为byte[]
                if (photo != null && photo.length > 0) {
                    Bitmap bitmap = BitmapFactory.decodeByteArray(photo, 0, photo.length);
                    holder.ivTitle.setImageBitmap(bitmap);
                }
            }

            holder.tvZrLevel.setText(records.get(position).get("zrlevel").toString());
            holder.tvZrRank.setText(records.get(position).get("zrrank").toString());
            holder.tvID.setText(records.get(position).get("id").toString());
            holder.tvTitle.setText(records.get(position).get("cname").toString());

            // A gender value of 2 shows the marker; any other value shows a blank. The value must
            // parse as an integer.
            if(Integer.parseInt(records.get(position).get("gender").toString().trim())==2){
                holder.tvSex.setText("(女)");
            }else{
                holder.tvSex.setText(" ");
            }

            holder.tvHomeid.setText(records.get(position).get("homeid").toString());

            // Rows with an even zrlevel are white, and rows with an odd zrlevel are tinted.
            if(Integer.parseInt(holder.tvZrLevel.getText().toString()) % 2 ==0)
                holder.llItem.setBackgroundColor(Color.WHITE);
            else {
                holder.llItem.setBackgroundColor(Color.rgb(230, 235, 255));
                holder.llItem.setAlpha(10f);
            }

            String groupname =holder.tvHomeid.getText().toString().trim();
            // groupIndex goes up each time homeid differs from the row drawn just before.
            if(!lastGroupName.equals(groupname)){
                lastGroupName =groupname;
                groupIndex++;
            }

            //设置排行颜色
            int iLevel = Integer.parseInt(holder.tvZrLevel.getText().toString());
            // The blue or red channel is 200 + 5 × level, with levels above 10 reduced modulo 10.
            // Level 13 gives 3 and 215, level 10 stays at 250, and level 20 gives 0 and 200, so
            // the value stays at or below 255 for levels from 0 up.
            if(iLevel>10) iLevel = iLevel%10;
            int iColor =200+iLevel*5 ;
            // Even and odd groups use two different tones, so neighbouring home ids stand apart.
            if (groupIndex%2==0)
                holder.tvZrRank.setBackgroundColor(Color.rgb(190, 250, iColor));
            else
                holder.tvZrRank.setBackgroundColor(Color.rgb(iColor, 210, 190));


            //修改事件
            holder.ibEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both MyApp and the "zrid" extra receive the id, so the edit screen can read
                    // it from either.
                    long id = getItemId(position);
                    MyApp myApp = (MyApp)getApplication();
                    myApp.setZurenId(""+ id);
                    myApp.setZurenName(records.get(position).get("cname").toString());

                    Intent in = new Intent();
                    in.putExtra("zrid", id);
                    in.setClass(getBaseContext(), ZREditActivity.class);
                    ZurenActivity.this.startActivity(in);
                }

            });

            //显示家谱事件
            holder.ibTree.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Stores the same selection as the edit button but opens ZRTreeActivity.
                    long id = getItemId(position);
                    MyApp myApp = (MyApp)getApplication();
                    myApp.setZurenId(""+ id);
                    myApp.setZurenName(records.get(position).get("cname").toString());

                    Intent in = new Intent();
                    in.putExtra("zrid", id);
                    in.setClass(getBaseContext(), ZRTreeActivity.class);
                    ZurenActivity.this.startActivity(in);
                }

            });

            return convertView;
        }

    }

    //记录list容器的缓存
    public final class ViewHolder{
        /**
         * Holds the row's views so getView avoids repeated findViewById calls.
         */
        public ImageView ivTitle;
        public TextView tvZrLevel,tvZrRank;
        public TextView tvID,tvTitle,tvSex,tvHomeid;
        public ImageButton ibEdit,ibTree;
        public LinearLayout llItem;
    }
}
