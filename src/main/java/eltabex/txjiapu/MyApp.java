/*
 * Keeps shared state in the Application instance: the chosen jp id and title, the zuren id and
 * name, and user fields. Activities reach these by casting getApplication() to MyApp. The values
 * live only in memory and go back to their defaults when the process restarts.
 */
package eltabex.txjiapu;

import android.app.Application;

/**
 *  全局共享的家谱、宗人及用户状态
 */

public class MyApp extends Application {
    
    private String token;

    /**
     * The defaults "0" and "XXX" are what readers get until a setter runs, for example before any
     * row is tapped in MyActivity.
     */
    private  String jpId = "0";
    private  String jpTitle   = "XXX";
    private  String zurenId = "0";
    private  String zurenName = "XXX";

    private  String loginFlag = "0";
    private  String userCode  = "XXX";
    private  String tempPhone = "";
    private  String mobile = "XXX";
    private  String userGrade ="0";

    public String getJpId(){
        return jpId;
    }

    public void setToken(String ss) {
        this.token = ss;
    }

    public String getJpTitle(){
        return jpTitle;
    }

    public void setJpId(String s) {
        this.jpId =s;
    }

    public String getZurenId(){
        return zurenId;
    }

    public void setJpTitle(String s) {
        this.jpTitle =s;
    }

    public String getZurenName(){
        return zurenName;
    }

    public void setZurenId(String s) {
        this.zurenId =s;
    }

    public void setZurenName(String s) {
        this.zurenName =s;
    }

    public void setMobile(String s) {
        this.mobile =s;
    }

    public void setUserGrade(String s) {
        this.userGrade =s;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // token holds the four-letter string "null", not a null reference.
        setToken("null");   // 初始化 创建token变量
    }
    
}
