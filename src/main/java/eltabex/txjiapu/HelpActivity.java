/*
 * Runs a two-tab help screen: the first tab lists help topics and the second holds a WebView that
 * shows the chosen topic's page. onCreate builds and colours the tabs, configures the WebView and
 * loads the quick-start page, then calls setupList. setupList binds the topic list, and its click
 * handler loads the page for the tapped position and switches to the content tab. The Back key
 * steps back through the WebView's history before it leaves the activity.
 */
package eltabex.txjiapu;

import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TabHost;

public class HelpActivity extends android.support.v7.a.b {

    private WebView webView;
    private ListView listView;
    private ArrayAdapter<String> adapter;
    /**
     * The order of these entries must match the cases in onItemClick: position 0 to 5 each picks
     * one page, so reordering or inserting a topic needs the switch changed too.
     */
    private static final String[] helpTopics = { "快速入门", "网络文库", "三字经", "千字文", "孝经", "菜根谭" };

    public void setupList() {
        listView = (ListView) findViewById(R.id.listView1);
        // simple_list_item_1 renders each topic string as a single text row.
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
                helpTopics);

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                // position is the index into helpTopics; for example, tapping "三字经" gives 2 and
                // loads its asset page. The default branch is reached only if the list grows past
                // six entries.
                switch (position) {
                    case 0:
                        webView.loadUrl("file:///android_asset/helpindex.html");
                        break;
                    case 1:
                        // This is the one remote page, and it is subject to the cache mode set in
                        // onCreate.
                        webView.loadUrl("http://www.library.example/docs/docslist.aspx");
                        break;
                    case 2:
                        webView.loadUrl("file:///android_asset/sanzijing.htm");
                        break;
                    case 3:
                        webView.loadUrl("file:///android_asset/qianziwen.htm");
                        break;
                    case 4:
                        webView.loadUrl("file:///android_asset/xiaojing.htm");
                        break;
                    case 5:
                        webView.loadUrl("file:///android_asset/caigengtan.htm");
                        break;
                    default:
                        webView.loadUrl("http://www.familysite.example");
                        break;
                }
                // Tab index 1 is the "内容" tab holding the WebView, so the loaded page is shown at
                // once; tabHost is assigned in onCreate before setupList runs.
                tabHost.setCurrentTab(1);
            }
        });
    }

    /**
     * Assigned in onCreate and read by both the list click handler and the tab-change listener.
     */
    public TabHost tabHost = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        h().a(true);
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        //取得TabHost对象
        tabHost = (TabHost) findViewById(R.id.tabHost2);
        // setup() must run before addTab when the TabHost is obtained with findViewById.
        tabHost.setup();
        //为Tab1添加标签和窗口
        TabHost.TabSpec tab1 = tabHost.newTabSpec("tab1").setIndicator("目录")
                .setContent(R.id.tab1);
        tabHost.addTab(tab1);
        //为Tab2添加标签和窗口
        TabHost.TabSpec tab2 = tabHost.newTabSpec("tab2")
                .setIndicator("内容").setContent(R.id.tab2);
        tabHost.addTab(tab2);

        //依次为两个标签的背景色赋值 初始化颜色
        tabHost.getTabWidget().getChildTabViewAt(0).setBackgroundColor(Color.argb(100, 51, 153, 255));
        tabHost.getTabWidget().getChildTabViewAt(1).setBackgroundColor(Color.argb(100, 141, 132, 188));

        // Each tab change recolours every tab: the current one turns blue and all others grey. For
        // example, switching to tab 1 makes tab 1 blue and tab 0 grey.
        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String arg0) {
                //得到当前tab页的id
                int currentId = tabHost.getCurrentTab();
                //设置tab的背景色
                for (int i = 0; i < tabHost.getTabWidget().getTabCount(); i++) {
                    if (currentId == i)
                        tabHost.getTabWidget().getChildTabViewAt(i)
                                .setBackgroundColor(Color.argb(100, 51, 153, 255));
                    else
                        tabHost.getTabWidget().getChildTabViewAt(i)
                                .setBackgroundColor(Color.argb(100, 141, 132, 188));
                }
            }
        });
        // If tab 0 is already current, this may not fire the listener, so the colours set above
        // cover the starting state.
        tabHost.setCurrentTab(0);


        // 设置webview的属性
        webView = (WebView) findViewById(R.id.webView1);

        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        // JavaScript and file access let the bundled android_asset pages load and run their
        // scripts.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setSupportZoom(true); //支持缩放
        webView.getSettings().setAppCacheEnabled(true); //开启应用缓存支持
        // LOAD_CACHE_ELSE_NETWORK uses a cached copy whenever one exists, even if it is stale, and
        // goes to the network only on a cache miss.
        webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK); //缓存模式
        // A wide viewport together with overview mode scales pages to fit the screen width.
        webView.getSettings().setUseWideViewPort(true);

        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setBuiltInZoomControls(true);//支持缩放
        webView.getSettings().setDefaultFixedFontSize(12);
        webView.getSettings().setDefaultTextEncodingName("UTF-8");
        // 200 renders text at twice its normal size.
        webView.getSettings().setTextZoom(200); //缩放 zoom = textzoom / 100

        // The first page is the same one as topic 0, so the content tab is filled before any topic
        // is chosen.
        webView.loadUrl("file:///android_asset/helpindex.html");
        // Must follow the webView assignment, because the click handler calls webView.loadUrl.
        setupList();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_help, menu);
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Check if the key event was the Back button and if there's history
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // Claims the settings item as handled without doing anything.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
