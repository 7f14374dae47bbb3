/*
 * Shows one clan member's record as a card and offers SMS, call and family-tree actions for that
 * member. onCreate binds the views and reads the family id, family title and member id from the
 * MyApp application object. loadCard then queries table Data1 for that id and fills the views,
 * resolving parent names and relation lines through FamilyDb. loadCard also copies the mobile
 * number into phoneNumber and shows the call and message buttons only for living members. SendMSG
 * and SendTel read phoneNumber and the filled views, so what they send depends on what loadCard
 * found.
 */
package eltabex.txjiapu;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.List;

/**
 * 显示族人信息的界面
 */
public class ZrCardActivity extends android.support.v7.a.b {

    /**
     * Filled from MyApp in onCreate; empty strings until then.
     */
    public String familyId = "";
    public String familyName = "";
    public String zrId = "";
    public String sourceName = "";
    /**
     * Copied from the mobile view in loadCard; stays empty when no record is found, which gives a
     * bare smsto: or tel: URI.
     */
    public String phoneNumber = "";

    //定义所有视图控件
    public TextView zrCodeView = null;
    public TextView cnameView = null;
    public TextView sexView = null;
    public TextView birthdayView = null;
    public TextView zrLevelView = null;
    public TextView rankView = null;
    public TextView fatherView = null;
    public TextView motherView = null;
    public TextView bornPlaceView = null;
    public TextView spareView = null;
    public TextView resumeView = null;
    public TextView liveStatusView = null;
    public TextView addressView = null;
    public TextView phoneView = null;
    public TextView mobileView = null;
    public TextView emailView = null;
    public TextView qqView = null;
    public TextView otherView = null;
    public ImageView photoView = null;
    public TextView sameSurnameView = null;
    public TextView titleView = null;
    public TextView remarkView = null;
    public ImageButton sameSurnameButton = null;
    public ImageButton treeButton = null;
    public ImageButton telButton = null;
    public ImageButton messageButton = null;


    /**
     * 通过短信发送当前族人的信息
     */
    public void SendMSG(View view) {
        // The text is built from what the card views currently display, so it reflects what
        // loadCard filled in; full-width commas separate the fields.
        String msgText = "您好！我们正在整理家谱资料，现把相关家谱发给你参考，若有错漏请及时与我们联系。\n" +
                "【天下家谱】手机应用 www.pedigree-app.example  \n" +
                zrCodeView.getText().toString() + "，";
        msgText += cnameView.getText().toString() + "，";
        msgText += sexView.getText().toString() + "，";
        msgText += birthdayView.getText().toString() + "，";
        msgText += fatherView.getText().toString() + "，";
        msgText += motherView.getText().toString() + "，";
        msgText += zrLevelView.getText().toString() + "，";
        msgText += rankView.getText().toString() + "，";
        msgText += sameSurnameView.getText().toString() + "，";
        msgText += liveStatusView.getText().toString();
        Intent smsintent = new Intent ();
        // ACTION_SENDTO with an smsto: URI opens a messaging app addressed to phoneNumber, and
        // sms_body pre-fills the message.
        smsintent.setAction(Intent.ACTION_SENDTO);
        smsintent.setData(Uri.parse("smsto:" + phoneNumber));
        smsintent.putExtra("sms_body", msgText);
        startActivity(smsintent);
    }

    /**
     * 直接打电话给当前族人
     */
    public void SendTel(View view) {
        // ACTION_CALL starts the call without a dialer confirmation and needs the CALL_PHONE
        // permission.
        Intent intent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:" + phoneNumber));  // 直接拨打电话
        startActivity(intent);
    }

    /**
     * 显示此族人的家谱树
     */
    public void ShowTree(View view) {
        Intent intent=new Intent();
        // The tree screen receives the member id as a long under key zrid; Long.parseLong throws
        // NumberFormatException if zrId is empty or not numeric.
        intent.putExtra("zrid", Long.parseLong(zrId));
        intent.setClass(getBaseContext(), ZRTreeActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zr_card);
        h().a(true);

        // Views are looked up once here; loadCard fills them, and SendMSG reads them back.
        zrCodeView = (TextView)findViewById(R.id.tvZRCode);//获取编号
        cnameView = (TextView)findViewById(R.id.tvCname2);//获取姓名
        sexView = (TextView)findViewById(R.id.tvZrSex2);//设置性别
        birthdayView = (TextView)findViewById(R.id.tvBirthday2);//设置生日
        zrLevelView = (TextView)findViewById(R.id.tvZrLevel2);//设置族人级别
        rankView = (TextView)findViewById(R.id.tvRank2);//设置排行
        fatherView = (TextView)findViewById(R.id.tvFatherID2);//设置父亲
        motherView = (TextView)findViewById(R.id.tvMotherID2);//设置母亲
        bornPlaceView = (TextView)findViewById(R.id.tvBornPlace2);//设置出生地
        resumeView = (TextView)findViewById(R.id.tvResume2);//设置事迹
        liveStatusView = (TextView)findViewById(R.id.tvLiveStatus2);//设置生死状态
        photoView = (ImageView)findViewById(R.id.ivPhoto);//设置照片
        addressView = (TextView)findViewById(R.id.tvAddress2);//设置地址
        phoneView = (TextView)findViewById(R.id.tvPhone2);//设置电话
        mobileView = (TextView)findViewById(R.id.tvMobile2);//设置手机
        emailView = (TextView)findViewById(R.id.tvEmail2);//设置邮箱
        qqView = (TextView)findViewById(R.id.tvQQ2);//设置QQ
        otherView = (TextView)findViewById(R.id.tvOther12);//设置其他
        sameSurnameView = (TextView)findViewById(R.id.tvSameSurname2);
        titleView = (TextView)findViewById(R.id.tvTitle2);
        remarkView = (TextView)findViewById(R.id.tvRemark2);
        sameSurnameButton = (ImageButton)findViewById(R.id.ibSameSurname);
        treeButton = (ImageButton)findViewById(R.id.ibTree);
        telButton = (ImageButton)findViewById(R.id.ibTel);
        messageButton = (ImageButton)findViewById(R.id.ibMessage);

        // The selected family and member come from application-wide state, not from the launching
        // Intent.
        MyApp myApp = (MyApp) getApplication();
        familyId = myApp.getJpId();
        familyName = myApp.getJpTitle();
        zrId = myApp.getZurenId();
        sourceName = myApp.getZurenName();

        // loadCard replaces this text when the record is found.
        zrCodeView.setText(familyName + " [" + familyId + "]");

        // Runs last, after the views exist and zrId is known.
        loadCard(zrId);
    }

    private void loadCard(String zrId) {
        // A null or empty id leaves the placeholder header and the layout's default views.
        if (zrId != null && !zrId.isEmpty()) {
            DatabaseHelper dbHelper = new DatabaseHelper(this);
            dbHelper.openDatabase();
            SQLiteDatabase db = dbHelper.getDatabase();
            String sql = "select * from Data1 where id=?";
            // The id is bound as a query argument rather than concatenated into the SQL.
            Cursor cursor = db.rawQuery(sql, new String[]{zrId});  //执行查询语句
            // With no matching row, the views keep their defaults, and phoneNumber and button
            // visibility are left unchanged.
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                String ZRID = cursor.getString(cursor.getColumnIndex("id"));
                zrCodeView.setText(familyName + ":   No." + ZRID);
                String txt = cursor.getString(cursor.getColumnIndex("cname"));
                cnameView.setText(txt);//获取中文姓名
                // The prefix makes a null gender read as "sexnull" instead of throwing; only
                // gender 1 shows male, and every other value shows female.
                txt = "sex" + cursor.getString(cursor.getColumnIndex("gender"));
                if (txt.equals("sex1"))
                    sexView.setText("男");//设置性别
                else
                    sexView.setText("女");
                txt = cursor.getString(cursor.getColumnIndex("birthday"));
                // A missing, blank or whitespace-only birthday shows [无].
                if (txt == null || txt.trim().length() < 1) txt = "[无]";
                birthdayView.setText(txt);//设置生日
                txt = "第" + AppUtil.formatValue(cursor.getString(cursor.getColumnIndex("zrlevel")))+"代";
                zrLevelView.setText(txt);//设置族人级别
                rankView.setText(AppUtil.formatValue(cursor.getString(cursor.getColumnIndex("zrrank"))));//设置排行
                // Each parent is shown as name - id, with the name looked up through FamilyDb.
                String fatherID = cursor.getString(cursor.getColumnIndex("fatherid"));
                String fatherName = FamilyDb.getPersonNameById(fatherID);
                txt = fatherName + " - " + fatherID;
                fatherView.setText(txt);//设置父亲
                String motherID = cursor.getString(cursor.getColumnIndex("motherid"));
                String motherName = FamilyDb.getPersonNameById(motherID);
                txt = motherName + " - " + motherID;
                motherView.setText(txt);//设置母亲
                // Only 1 selects 本姓 and the checked icon; any other value selects 外姓 and the
                // unchecked icon.
                int samesurname = cursor.getInt(cursor.getColumnIndex("samesurname"));//设置姓氏
                if (samesurname == 1) {
                    sameSurnameView.setText("本姓");
                    sameSurnameButton.setImageResource(R.drawable.checked1);
                } else {
                    sameSurnameView.setText("外姓");
                    sameSurnameButton.setImageResource(R.drawable.uncheck1);
                }
                String bornPlace = cursor.getString(cursor.getColumnIndex("bornplace"));
                bornPlaceView.setText(bornPlace);//设置出生地
                String resume = cursor.getString(cursor.getColumnIndex("resume"));
                // A null resume becomes empty so the relation lines can be appended to it.
                if (resume == null) resume = "";
                List<String> relations = FamilyDb.listRelationsWithNames(Long.parseLong(familyId), Long.parseLong(zrId));
                // The relations heading is added only when FamilyDb returns at least one line;
                // each line ends with a newline.
                if (relations.size() > 0) {
                    resume += "\n\n族人关系：\n\n";
                    for (int j = 0; j < relations.size(); j++) {
                        resume += relations.get(j) + "\n";
                    }
                }
                resumeView.setText(resume);

                // Only livestatus 1 counts as living; any other value shows the end date after
                // 离世:.
                int liveStatus = cursor.getInt(cursor.getColumnIndex("livestatus"));
                if (liveStatus == 1)
                    liveStatusView.setText("在世");//设置生死状态
                else {
                    String endDay = cursor.getString(cursor.getColumnIndex("enddate"));
                    liveStatusView.setText("离世:" + endDay);
                }
                //设置照片
                String photoPath = cursor.getString(cursor.getColumnIndex("photopath"));
                byte[] photoData = cursor.getBlob(cursor.getColumnIndex("photo1"));
                // The stored image blob wins; the file path is tried only when the blob is null or
                // empty, and only if the file exists.
                if (photoData != null && photoData.length > 0) {
                    Bitmap bmp = BitmapFactory.decodeByteArray(photoData, 0, photoData.length);
                    photoView.setImageBitmap(bmp);
                } else {
                    if (photoPath != null) {
                        File file = new File(photoPath);
                        if (file.exists()) {
                            Uri uri = Uri.fromFile(file);
                            photoView.setImageURI(uri);
                        }
                    }
                }
                addressView.setText(cursor.getString(cursor.getColumnIndex("address")));//设置地址
                phoneView.setText(cursor.getString(cursor.getColumnIndex("phone")));//设置电话
                mobileView.setText(cursor.getString(cursor.getColumnIndex("mobile")));//设置手机
                emailView.setText(cursor.getString(cursor.getColumnIndex("email")));//设置E-mail
                qqView.setText(cursor.getString(cursor.getColumnIndex("qq")));//设置QQ
                otherView.setText(cursor.getString(cursor.getColumnIndex("other1")));//设置其他
                titleView.setText(cursor.getString(cursor.getColumnIndex("ctitle")));//设置称呼
                remarkView.setText(cursor.getString(cursor.getColumnIndex("remark")));//设置备注

                // Read back from the view, so the number is whatever text the mobile field
                // displays.
                phoneNumber = mobileView.getText().toString();
                if(liveStatus == 1){ //如果族人生存,才显示"电话""短信"按钮
                    telButton.setVisibility(View.VISIBLE);
                    messageButton.setVisibility(View.VISIBLE);
                }else{
                    telButton.setVisibility(View.INVISIBLE);
                    messageButton.setVisibility(View.INVISIBLE);
                }
            }
            // Cursor and database are closed on both the found and the not-found paths.
            cursor.close();
            dbHelper.closeDatabase();
        }

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar.
        getMenuInflater().inflate(R.menu.zr_card, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        boolean result=false;
        switch (item.getItemId()) {
            case R.id.action_share:
                // The share item reuses SendMSG, which never reads its View argument.
                SendMSG(item.getActionView());
                result=true;
                break;
            default:
                // Other items fall through to the base handler, and its result is returned.
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }
}
