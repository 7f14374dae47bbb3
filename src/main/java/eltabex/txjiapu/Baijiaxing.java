/*
 * Browses surnames from the ComdsDatabase surname table across two tabs. The first tab holds a
 * grid of names, and the second holds a WebView. Tapping a name in the grid builds an HTML page
 * from that row's name and description, loads it with a fixed bar of asset links on top, and
 * switches to the second tab. The search button swaps the grid's rows for rows whose pinyin, name
 * or fanti column contains the keyword. surnameRows is shared state: loadSurnames replaces it, and
 * the adapter reads it at each call.
 */
package eltabex.txjiapu;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TabHost;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

public class Baijiaxing extends android.support.v7.a.b {

    public TabHost tabHost = null;

    private List<Map<String,Object>> surnameRows;
    private GridView gridView;
    private WebView webView;
    public Button searchButton;

    /**
     * A header of links to four bundled asset pages. It is placed above every page loaded into the
     * WebView, so those texts are reachable from any surname view.
     */
    public String introHtml = "<p style='font-size: 14pt;'>"
            + "<a href='file:///android_asset/sanzijing.htm'>三字经</a>&nbsp;"
            + "<a href='file:///android_asset/qianziwen.htm'>千字文</a>&nbsp;"
            + "<a href='file:///android_asset/xiaojing.htm'>孝经</a>&nbsp;"
            + "<a href='file:///android_asset/caigengtan.htm'>菜根谭</a>&nbsp;"
            + "</p><hr></br>";

    /**
     * Returns one surname as HTML: a full-width table with the bold name in 18pt, then the
     * description. If no row has the given id, it returns an empty string, so the caller shows
     * only the link header.
     */
    public String getSurnameHtml(int sIndex ){
        ComdsDatabase dbHelper = new ComdsDatabase(this,true);
        SQLiteDatabase database = dbHelper.getDatabase();
        String sql = "select * from surname where id="+sIndex;
        String result = "";
        Cursor cr = database.rawQuery(sql, null);
        // moveToFirst reads only the first matching row, so a duplicate id shows just one entry.
        if (cr != null && cr.moveToFirst()) {
            int idx_title = cr.getColumnIndex("name");
            int idx_content = cr.getColumnIndex("description");
                 result = "<table style='width:100%;magin:5px;'><tr><td>";
                 result += "<p style='font-size: 18pt;'><b>"+cr.getString(idx_title)+"</b></p>"+"<br>";
                 result += cr.getString(idx_content)+"</td></tr></table>";
                 // The replace covers the whole assembled string, so line breaks stored in the
                 // description display as HTML breaks.
                 result = result.replace("\n","<br>");
        }

        cr.close();
        // The cursor is closed before the database, and both are released before the HTML is
        // returned.
        dbHelper.closeDatabase();
        return result;
    }


    /**
     * Replaces surnameRows with the query result. The adapter reads each row's "ID" and "name"
     * keys, so the SQL must yield those two columns. gridView and tabHost must already be set, as
     * onCreate does before its first call.
     */
    public void loadSurnames(String sql){

        surnameRows = new ComdsDatabase(this,true).queryColumns(sql, "ID", "name");
        SurnameAdapter cAdapter = new SurnameAdapter(this);
        gridView.setAdapter(cAdapter);
        // The grid-level listener does nothing. Taps are handled by the click listener each cell's
        // TextView gets in getView.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {

            }
        });
        // Switches back to the grid tab so a new list or search result is visible.
        tabHost.setCurrentTab(0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_baijiaxing);
        h().a(true);
        Window window = getWindow();
        // Keeps the soft keyboard closed when the screen opens, even though the search field is on
        // it.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);


        tabHost = (TabHost)findViewById(R.id.tabHost2);
        tabHost.setup();
        TabHost.TabSpec tab1 = tabHost.newTabSpec("tab1").setIndicator("百家姓").setContent(R.id.tab1);
        tabHost.addTab(tab1);
        TabHost.TabSpec tab2 = tabHost.newTabSpec("tab2").setIndicator("姓氏来源").setContent(R.id.tab2);
        tabHost.addTab(tab2);
        // The first tab starts in the selected blue and the second in the unselected purple, both
        // at alpha 100. The change listener below keeps the same pair of colors.
        tabHost.getTabWidget().getChildTabViewAt(0).setBackgroundColor(Color.argb(100,51,153,255));
        tabHost.getTabWidget().getChildTabViewAt(1).setBackgroundColor(Color.argb(100,141,132,188));
        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener(){
            @Override
            public void onTabChanged(String tabId){
                // Every tab is repainted on each change, so only the current tab carries the
                // selected color.
                int ct = tabHost.getCurrentTab();
                for(int i=0;i<tabHost.getTabWidget().getTabCount();i++)
                {
                    if(ct==i){
                        tabHost.getTabWidget().getChildTabViewAt(i).setBackgroundColor(Color.argb(100,51,153,255));
                    }else{
                        tabHost.getTabWidget().getChildTabViewAt(i).setBackgroundColor(Color.argb(100,141,132,188));
                    }
                }
            };
        });

        gridView = (GridView)findViewById(R.id.list_gridView);
        // The first load shows every surname, in whatever order the table returns them.
        loadSurnames("select id, name from surname");


        webView = (WebView)findViewById(R.id.webView1);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setAppCacheEnabled(true);
        // With LOAD_CACHE_ELSE_NETWORK, the WebView uses cached content when it has any, before
        // trying the network.
        webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setBuiltInZoomControls(true);

        webView.getSettings().setDefaultFixedFontSize(12);
        webView.getSettings().setDefaultTextEncodingName("UTF-8");
        // Text zoom 200 renders text at twice the default size, on top of the pt sizes set in the
        // HTML.
        webView.getSettings().setTextZoom(200);

        String htmlSource = introHtml + "<p style='font-size: 16pt;'>请从百家姓中点击姓氏，才能显示姓氏来源。<p>";
        webView.loadDataWithBaseURL(null, htmlSource, "text/html", "utf-8", null);


        searchButton = (Button)findViewById(R.id.btnSearch9);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditText txtKeyword = ( EditText)findViewById(R.id.etSearch0);
                String keyword = txtKeyword.getText().toString();

                String sql = "select id, name from surname";
                // A blank or all-space keyword shows a hint. It still reloads the full list,
                // because sql keeps its default.
                if (keyword.trim().length()<1) {
                    AppUtil.showMessage(getBaseContext(), "请输入有效的查询关键字姓氏/拼音/繁体）！", true);
                }else {
                    // The three columns are joined with "_" and searched as one string, so a
                    // keyword can match any of them. Single quotes are doubled so the keyword
                    // stays inside the SQL literal; for example, o'b becomes o''b.
                    sql =  "select * from surname "
                            + " where pinyin||'_'||name||'_'||fanti like '%" + keyword.replace("'", "''") + "%'"
                            + " order by id ";
                }
                loadSurnames(sql);
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_sanzijing, menu);
        // Returning true shows the menu inflated from R.menu.menu_sanzijing.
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
        }

        // Only action_settings is consumed here; all other items go to the superclass.
        return super.onOptionsItemSelected(item);
    }



    /**
     * Adapter over the outer surnameRows list. It reads the field on each call, so after
     * loadSurnames replaces the list, the new adapter set there sees the new rows.
     */
    public class SurnameAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        public SurnameAdapter(Context context){
            this.inflater = LayoutInflater.from(context);
        }
        public int getCount() {
            return surnameRows.size();
        }
        public Object getItem(int position) {

            return surnameRows.get(position);
        }
        public long getItemId(int position) {
            // Row ids come from the "ID" value's string form, so a row whose "ID" is not numeric
            // makes Long.valueOf throw.
            return Long.valueOf(surnameRows.get(position).get("ID").toString());
        }
        public View getView(final int position, View convertView, ViewGroup parent) {
            SurnameViewHolder holder = null;
            // A new cell is inflated only when the grid offers no recycled view. A recycled one
            // reuses the holder stored in its tag.
            if (convertView == null) {
                holder = new SurnameViewHolder();
                convertView = inflater.inflate(R.layout.layoutgriditem, null);
                holder.titleView = (TextView) convertView.findViewById(R.id.tvTitle);
                convertView.setTag(holder);
            } else {
                holder = (SurnameViewHolder) convertView.getTag();
            }
            Object vID = surnameRows.get(position).get("ID");
            holder.titleView.setText(surnameRows.get(position).get("name").toString());
            // The hint stores the row id on the cell's TextView alongside the visible name.
            holder.titleView.setHint(vID.toString());

            // A fresh listener is set on each bind so a recycled cell opens the surname for its
            // current position.
            holder.titleView.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    long id = SurnameAdapter.this.getItemId(position);
                    // The long id is cast back to int for getSurnameHtml's query. The result is
                    // shown under the link header, and the view switches to the source tab.
                    String html = getSurnameHtml(Integer.parseInt(String.valueOf(id)));
                    String htmlSource = introHtml + html;
                    webView.loadDataWithBaseURL(null, htmlSource, "text/html", "utf-8", null);
                    tabHost.setCurrentTab(1);
                }
            });
            return convertView;
        }
    }

    /**
     * Holds the one TextView of a grid cell so recycled cells skip findViewById.
     */
    public final class SurnameViewHolder {
        public TextView titleView;
    }
}
