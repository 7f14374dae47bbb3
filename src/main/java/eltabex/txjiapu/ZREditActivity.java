/*
 * Edits one family-member record of the selected family tree in a four-tab form. It loads the
 * record from table data1, saves it back by insert or update, and deletes it along with its photo
 * file. onCreate reads the tree id from the application object, binds the widgets, wires focus
 * listeners that look up parents and the surname through FamilyDb, and then either resets the form
 * for a new id or loads the record named by the zrid extra. The relation dialog stores a pending
 * action and an anchor id, which SaveData acts on after writing the row. Photos come from the
 * gallery or camera under request code 1 and pass through a square crop under request code 3; the
 * cropped avatar in headView is saved as a blob.
 */
package eltabex.txjiapu;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.TimePicker;

import java.io.File;
import java.util.Calendar;
import java.util.List;

public class ZREditActivity extends android.support.v7.a.b {

    /**
     * Id of the selected tree, copied from the application in onCreate. SaveData refuses to save
     * while it is empty, and the FamilyDb lookups parse it with Long.parseLong, so once set it
     * must hold digits only.
     */
    public String jpId =""; 			//家谱ID
    public String treeName =""; 	// 家谱名称
    public String zurenId ="";
    public String zurenName ="";
    /**
     * Holds the record key. SaveData uses its text as the row id and generates one when it is
     * empty, and resetForm writes a freshly generated id here.
     */
    public EditText zrCodeEdit = null; //族人ID
    public EditText cnameEdit = null;	//族人姓名
    public EditText lastnameEdit = null;
    /**
     * SaveData writes gender 1 when maleRadio is checked and 2 otherwise, so the female radio is
     * never read directly on save.
     */
    public RadioButton maleRadio=null; 	//性别radio
    public RadioButton femaleRadio=null; 	//性别radio
    public EditText birthdayEdit = null; //出生日期
    /**
     * Generation number kept as integer text. ShowFather, ShowMother, ShowRelDialog and both
     * quick-create prompts parse it with Integer.parseInt, and clearFields resets it to 1.
     */
    public EditText zrLevelEdit = null;  //辈分
    public EditText rankEdit = null;  //排行
    public EditText fatherIdEdit = null;	//父亲ID
    public EditText motherIdEdit = null;	//母亲ID
    public EditText placeEdit = null; //出生地
    /**
     * Path of the saved full-size photo file, filled after a gallery or camera pick and stored in
     * column photopath. The cropped avatar shown in headView is stored separately as the photo1
     * blob.
     */
    public EditText photoPathEdit = null;		//照片路径
    public EditText resumeEdit = null;	//简历
    /**
     * Checked means alive and is saved as livestatus 1. Its listener hides the end-date row while
     * the box is checked.
     */
    public CheckBox liveStatusCheck = null;	// 是否存活

    public EditText addressEdit = null;	//地址
    public EditText phoneEdit = null; //联系电话
    public EditText mobileEdit = null;  	//手机
    public EditText emailEdit = null;	//电子邮箱
    public EditText qqEdit = null;	//QQ
    public EditText other1Edit = null;
    public TextView fatherNameView = null;	//父亲姓名
    public TextView motherNameView = null;	//母亲姓名
    /**
     * photoView shows the full photo loaded from the file path. headView shows the cropped avatar,
     * and getPhotoBytes serialises its pixels when the record is saved.
     */
    public ImageView photoView = null;	//照片
    public ImageView headView = null;	//头像
    /**
     * Set automatically when the name field loses focus by comparing the name's first character
     * with the tree surname, and saved to column samesurname.
     */
    public CheckBox sameSurnameCheck=null;	// 同姓为真
    public EditText endDateEdit = null;  //卒年
    public EditText titleEdit = null;
    public EditText remarkEdit = null;  //说明
    public LinearLayout endDateLayout = null; //卒年的布局

    public TabHost tabHost =null;

    /**
     * valueOne is both the request code for every picture pick and the searchPerson result that
     * the parent listeners treat as the first case. valueTwo is the second result code, and their
     * sum 3 is also tested there.
     */
    private final int valueOne = 1;
    private final int valueTwo = 2;
    //保存关联动作和目标代码
    public String relationAction ="";  // 如addfather,addmother,addconsort,addchild,addbrother,addsister
    /**
     * Together with relationAction, this is set by ShowRelDialog after its resetForm call and read
     * once by SaveData. loadRecord and resetForm clear the action, so a pending relation survives
     * only until the next load, save reload or new form. SaveData links only when this id is
     * longer than one character after trimming.
     */
    public String relationTargetId =""; //目标族人的代码

    /**
     * The photo path is read before the delete because once the row is gone it can no longer be
     * looked up. An empty id does nothing and shows no message.
     */
    private void DelData(String zrId) {
        if (!zrId.isEmpty()) {
            String photoPath = FamilyDb.getPhotoPath(zrId);
            DatabaseHelper dh = new DatabaseHelper(this);
            dh.openDatabase();
            dh.getDatabase().execSQL("delete from data1 where id=?", new Object[]{zrId});
            dh.closeDatabase();
            //删除图片
            if (photoPath != ""){
                File pf = new File(photoPath);
                // A path that points to no file is skipped, so a stale path still lets the success
                // message and the reset run.
                if (pf.exists()){
                    pf.delete();
                }
            }
            AppUtil.showMessage(this, "删除成功!", true);
            // The reset puts a freshly generated id in the code box, so the deleted id does not
            // stay on screen.
            resetForm();
        }
    }
    /**
     * Validates the form, writes every field into one data1 row, applies the pending relation and
     * then reloads the row. A blank name or an empty tree id stops early with a message and no
     * reload. Any exception during the write or the linking is shown as "Error:" plus its message,
     * and the reload still runs afterwards.
     */
    private void SaveData() {
        String id = zrCodeEdit.getText().toString();
        // An empty code gets a new id from AppUtil.generateId before validation, so a new record
        // can be saved without typing one.
        if (id.isEmpty()) {
            //取下一个族人ID
            id = AppUtil.generateId("1");
        }
        //姓名是必填项
        if (cnameEdit.getText().toString().trim().length()< 1){
            AppUtil.showMessage(this, "请输入族人全名。保存失败！", true);
            return;
        }
        String jpId = this.jpId;
        if ( jpId.length() <1 ){
            AppUtil.showMessage(this, "请先选择家谱。保存失败！", true);
            return;
        }


        try {
            DatabaseHelper dh = new DatabaseHelper(this);
            dh.openDatabase();
            SQLiteDatabase db = dh.getDatabase();

            ContentValues values = new ContentValues();
            values.put("id", id);
            values.put("jpid", jpId);
            values.put("cname", cnameEdit.getText().toString());
            values.put("lastname", lastnameEdit.getText().toString());
            // Example: with male checked the column gets "1". With female checked, or neither
            // checked, it gets "2", which loadRecord turns back into the female radio.
            if (maleRadio.isChecked() == true) {
                values.put("gender", "1");
            } else {
                values.put("gender", "2");
            }
            values.put("birthday", birthdayEdit.getText().toString());
            values.put("zrlevel", zrLevelEdit.getText().toString());
            values.put("zrrank", rankEdit.getText().toString());
            values.put("fatherid", fatherIdEdit.getText().toString());
            // homeid is filled from the same father-id text as fatherid.
            values.put("homeid", fatherIdEdit.getText().toString());
            values.put("motherid", motherIdEdit.getText().toString());
            values.put("resume", resumeEdit.getText().toString());
            values.put("bornplace", placeEdit.getText().toString());

            // Unchecked is stored as 2 rather than 0, and loadRecord tests only for 1, so any
            // other stored value reads as not alive.
            if (liveStatusCheck.isChecked() == true) {
                values.put("livestatus", Integer.valueOf(1));
            } else {
                values.put("livestatus", Integer.valueOf(2));
            }
            values.put("photopath", photoPathEdit.getText().toString());
            // photo1 is put only when a snapshot was produced. When getPhotoBytes returns null, an
            // update leaves the stored blob as it was, and an insert leaves the column unset.
            byte[] photo = getPhotoBytes();//获取头像位图并转换成字节数组
            //判断字节数组是否为空
            if (photo != null) {
                //把图片字节数组添加到保存ContentValues中
                values.put("photo1", photo);
            }
            //保存地址电话等
            values.put("address", addressEdit.getText().toString());
            values.put("phone", phoneEdit.getText().toString());
            values.put("mobile", mobileEdit.getText().toString());
            values.put("email", emailEdit.getText().toString());
            values.put("qq", qqEdit.getText().toString());
            values.put("other1", other1Edit.getText().toString());
            values.put("ctitle", titleEdit.getText().toString());
            values.put("remark", remarkEdit.getText().toString());
            //卒年
            values.put("enddate",endDateEdit.getText().toString());
            //同姓为真
            if (sameSurnameCheck.isChecked() == true) {
                // The Boolean is read back in loadRecord with getInt and compared with 1.
                values.put("samesurname", Boolean.valueOf(true));
            } else {
                values.put("samesurname", Boolean.valueOf(false));
            }

            // The existence check chooses update or insert, so saving the same id again rewrites
            // one row instead of adding another. The insert names id as its null-column hack.
            Cursor cursor = db.rawQuery("select id from data1 where id=?", new String[]{id});
            if (cursor.getCount() > 0) {
                db.update("data1", values, "id=?", new String[]{id});
            } else {
                db.insert("data1", "id", values);
            }
            cursor.close();
            // The helper is closed before the relation calls below, which run only after the row
            // itself is stored.
            dh.closeDatabase();
            // 如果是添加父母或配偶,需要关联
            if (this.relationAction.equals("addfather")) {
                //需要增加关系
                if( this.relationTargetId.trim().length() >1 )
                    FamilyDb.setFatherIfEmpty(Long.parseLong(jpId), Long.parseLong(this.relationTargetId),
                        Long.parseLong(id));
            }  else if (this.relationAction.equals("addmother")) {
                // For addmother, the new record becomes the anchor's mother through
                // setMotherIfEmpty, called with the tree id, the anchor id and the new id. An
                // anchor id of one character or less skips the link, as it does in the addfather
                // and addconsort branches.
                if( this.relationTargetId.trim().length() >1 )
                    FamilyDb.setMotherIfEmpty(Long.parseLong(jpId), Long.parseLong(this.relationTargetId),
                         Long.parseLong(id));
            } else if (this.relationAction.equals("addconsort")) {
                // addconsort links the anchor and the new id through addRelation, the same call
                // the fallback branch uses for a father and mother pair.
                if( this.relationTargetId.trim().length() >1 )
                    FamilyDb.addRelation(Long.parseLong(jpId),
                            Long.parseLong(this.relationTargetId),
                            Long.parseLong(id));
            }
            else { //如果输入了父亲和母亲
                // Fallback for every other action, including addchild, addbrother, addsister and
                // no action. When both parent ids are longer than three characters after trimming,
                // addRelation links the two parents. Example: "1001" and "1002" are linked; "100"
                // and "1002" are not.
                String fId = fatherIdEdit.getText().toString();
                String mId = motherIdEdit.getText().toString();
                boolean fvalid = (fId.trim().length()>3);
                boolean mvalid = (mId.trim().length() > 3 );
                // These Long.parseLong calls, like those above, need digit-only ids. Other text
                // throws into the catch after the row has already been written.
                if ( fvalid & mvalid  ){
                    FamilyDb.addRelation(Long.parseLong(jpId),
                            Long.parseLong(fId),
                            Long.parseLong(mId));
                }
            }

            AppUtil.showMessage(this, "保存成功!", true);
        } catch (Exception ex) {
            AppUtil.showMessage(this, "Error:" + ex.getMessage(), true);
        }

        //重新加载记录
        this.loadRecord(id);
    }

    /**
     * Fills the form from the data1 row with this id, or clears the fields when no such row
     * exists. An empty id changes nothing at all. relationAction is cleared before the query
     * whenever the id is not empty, so the reload at the end of SaveData also ends any pending
     * relation.
     */
    private void loadRecord(String zrId){
        if( !zrId.isEmpty()) {
            //选中一个人
            String sql = "select * from Data1 where id=?";
            relationAction = "";	//加载或者清空时都将关联关系设为空
            DatabaseHelper dh = new DatabaseHelper(this);
            dh.openDatabase();
            SQLiteDatabase db =  dh.getDatabase();
            Cursor cursor = db.rawQuery(sql, new String[]{zrId});
            if(cursor.getCount()> 0){

                //显示结构图按钮
                ImageButton ibTree = (ImageButton)findViewById(R.id.ibTree);
                // The tree button becomes visible only when a stored record is shown, and
                // clearFields hides it again.
                ibTree.setVisibility(View.VISIBLE);
                //取记录详情
                cursor.moveToFirst();
                String tmpId = cursor.getString(cursor.getColumnIndex("id"));
                zrCodeEdit.setText(tmpId);
                String tmpName =cursor.getString(cursor.getColumnIndex("cname"));
                cnameEdit.setText(tmpName);

                String tmpLastName =cursor.getString(cursor.getColumnIndex("lastname"));
                lastnameEdit.setText(tmpLastName);
                String genderStr =cursor.getString(cursor.getColumnIndex("gender"));
                // Prefixing both sides makes a null gender compare as "sexnull" instead of
                // throwing. Only a stored "1" checks the male radio; any other value, including
                // null, selects female.
                if( ("sex"+ genderStr).equals("sex1") ==true){
                    maleRadio.setChecked(true);
                }else{
                    femaleRadio.setChecked(true);
                }

                birthdayEdit.setText(cursor.getString(cursor.getColumnIndex("birthday")));
                zrLevelEdit.setText(cursor.getString(cursor.getColumnIndex("zrlevel")));
                rankEdit.setText(cursor.getString(cursor.getColumnIndex("zrrank")));
                fatherIdEdit.setText(cursor.getString(cursor.getColumnIndex("fatherid")));
                String tmpFatherId = fatherIdEdit.getText().toString();
                // Each parent label comes from getPersonNameById using the id text just written,
                // so the labels follow what the row stores.
                fatherNameView.setText(FamilyDb.getPersonNameById(tmpFatherId));
                motherIdEdit.setText(cursor.getString(cursor.getColumnIndex("motherid")));
                String tmpMotherId = motherIdEdit.getText().toString();
                motherNameView.setText(FamilyDb.getPersonNameById(tmpMotherId));

                // A saved true reads back as 1 and checks the box; every other value unchecks it.
                int sameSurname = cursor.getInt(cursor.getColumnIndex("samesurname"));
                if (sameSurname == 1) {
                    sameSurnameCheck.setChecked(true);
                } else {
                    sameSurnameCheck.setChecked(false);
                }
                placeEdit.setText(cursor.getString(cursor.getColumnIndex("bornplace")));
                resumeEdit.setText(cursor.getString(cursor.getColumnIndex("resume")));
                //图片
                String photoPath =  cursor.getString(cursor.getColumnIndex("photopath"));
                // photoView prefers the file at photopath and falls back to the photo1 blob only
                // when that file is missing. With a null path neither is tried, and photoView
                // keeps whatever image it had.
                photoPathEdit.setText(photoPath);  //设置好路径
                //优先查找照片文件
                if (photoPath !=null){
                    File file = new File(photoPath);
                    if(file.exists()){
                        Uri uri = Uri.fromFile(file);
                        photoView.setImageURI(uri);  //显示

                    }else{

                        byte[] img = cursor.getBlob(cursor.getColumnIndex("photo1"));
                        if (img != null && img.length > 0) {
                            Bitmap bitmap = BitmapFactory.decodeByteArray(img, 0, img.length);
                            photoView.setImageBitmap(bitmap);
                        }
                    }
                }


                // headView always uses the blob, whether or not a file exists. A non-empty array
                // is decoded, null shows the default avatar, and an empty array leaves the current
                // image in place.
                byte[] img = cursor.getBlob(cursor.getColumnIndex("photo1"));
                if (img != null) {
                if (img.length > 0) {
                    Bitmap bitmap = BitmapFactory.decodeByteArray(img, 0, img.length);
                    headView.setImageBitmap(bitmap);
                }
                }else{
                    headView.setImageResource(R.drawable.man1135286);
                }

                //显示地址
                addressEdit.setText(cursor.getString(cursor.getColumnIndex("address")));
                phoneEdit.setText(cursor.getString(cursor.getColumnIndex("phone")));
                mobileEdit.setText(cursor.getString(cursor.getColumnIndex("mobile")));
                emailEdit.setText(cursor.getString(cursor.getColumnIndex("email")));
                qqEdit.setText(cursor.getString(cursor.getColumnIndex("qq")));
                other1Edit.setText(cursor.getString(cursor.getColumnIndex("other1")));
                //其他信息
                titleEdit.setText(cursor.getString(cursor.getColumnIndex("ctitle")));
                remarkEdit.setText(cursor.getString(cursor.getColumnIndex("remark")));
                endDateEdit.setText(cursor.getString(cursor.getColumnIndex("enddate")));
                //加入存活
                int liveStatus = cursor.getInt(cursor.getColumnIndex("livestatus"));
                // The end-date row is hidden for 1 and shown for any other value. Because
                // setChecked can also fire the listener from onCreate, both paths agree on the
                // row's visibility.
                if (liveStatus == 1) {
                    liveStatusCheck.setChecked(true);
                    //隐藏卒年控件
                    endDateLayout.setVisibility(View.INVISIBLE);
                } else {
                    liveStatusCheck.setChecked(false);
                    endDateLayout.setVisibility(View.VISIBLE);

                }


            }else{
                // A missing row clears the fields but leaves the typed id in the code box, so the
                // next save inserts under that id.
                clearFields();
            }
            cursor.close();
            dh.closeDatabase();
        }
    }

    /**
     * 处理裁剪结果,设置头像
     * @param picdata 裁剪返回的数据
     */
    private void handleCropResult (Intent picdata){
        // The crop activity returns its bitmap under the extra key "data" because cropPhoto
        // requested return-data. Tab index 1, the photo tab, is then selected so the new avatar is
        // visible. Without extras nothing changes.
        Bundle extras = picdata.getExtras();
        if (extras !=null){
            Bitmap headBitmap = extras.getParcelable("data");
            headView.setImageBitmap(headBitmap);
            tabHost.setCurrentTab(1);
        }
    }

    /**
     * Starts a new record with a generated id, cleared fields and no pending relation. Callers
     * that want a relation, such as ShowRelDialog, must set it after this call.
     */
    private void resetForm(){
        String zrCode =  AppUtil.generateId("1") ;
        zrCodeEdit.setText(zrCode);
        clearFields();
        relationAction = ""; //置空
    }

    /** 清空所有输入内容 */
    private void clearFields(){
        // Clearing is not all blank. Male, level 1, rank 1, alive and same surname are
        // preselected, and both images return to their default drawables.
        cnameEdit.setText("");
        lastnameEdit.setText("");
        maleRadio.setChecked(true);
        birthdayEdit.setText("");
        zrLevelEdit.setText("1");
        rankEdit.setText("1");
        fatherIdEdit.setText("");
        motherIdEdit.setText("");
        placeEdit.setText("");
        resumeEdit.setText("");
        liveStatusCheck.setChecked(true);
        fatherNameView.setText("");
        motherNameView.setText("");

        photoView.setImageResource(R.drawable.head01);
        photoPathEdit.setText("");
        headView.setImageResource(R.drawable.man1135286);
        //地址
        addressEdit.setText("");
        phoneEdit.setText("");
        mobileEdit.setText("");
        emailEdit.setText("");
        qqEdit.setText("");
        other1Edit.setText("");
        //其他信息
        titleEdit.setText("");
        remarkEdit.setText("");
        //卒年
        endDateEdit.setText("");
        //同姓为真
        sameSurnameCheck.setChecked(true);

        // Hiding the tree button and returning to tab 0 keep the screen consistent with an unsaved
        // record.
        ImageButton ibTree = (ImageButton)findViewById(R.id.ibTree);
        ibTree.setVisibility(View.INVISIBLE);

        tabHost.setCurrentTab(0);
    }



    /**
     * Serialises what headView currently draws rather than any source file, so the blob matches
     * the on-screen avatar, including the default drawable. A bitmap is built from the drawing
     * cache before the cache is turned off. If anything in this throws, for example a null cache,
     * the exception is printed and null is returned, and SaveData then skips photo1.
     */
    private byte[] getPhotoBytes(){
        byte[] photo = null;
        try {
            headView.setDrawingCacheEnabled(true);
            Bitmap bitmap = Bitmap.createBitmap(headView.getDrawingCache());
            //关闭绘图缓存
            headView.setDrawingCacheEnabled(false);
            if (bitmap != null) {
                photo = AppUtil.bitmapToBytes(bitmap);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return photo;
    }

    /**
     * Request code 1 arrives from the gallery pick, the camera capture and SelectPicPopupWindow
     * alike, so the returned data tells them apart. No Uri means a camera bitmap in the "data"
     * extra; a Uri means a picked image. Either bitmap is saved under the backup img folder with a
     * timestamp name, its path goes into photoPathEdit, and a crop is started. Code 3 carries the
     * crop result, and a null intent does nothing in either case.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case valueOne:
                if (data != null) {
                    Uri uri = data.getData();
                    if (uri == null) {
                        Bundle cameraBundle = data.getExtras();
                        if (cameraBundle != null) {
                            Bitmap bitmap = cameraBundle.getParcelable("data");
                            if (bitmap !=null){
                                //保存照片
                                String outFileName = AppUtil.saveBitmap(bitmap,DatabaseHelper.backupDir+"/img",AppUtil.timeStamp());
                                // The camera branch crops the saved file, because the bitmap from
                                // the extras has no Uri of its own.
                                photoPathEdit.setText(outFileName);

                                photoView.setImageBitmap(bitmap);
                                //剪切
                                cropPhoto(Uri.fromFile(new File(outFileName)));

                            }
                        }
                    } else {
                        try{
                            ContentResolver contentResolver = getContentResolver();
                            Bitmap bitmap = MediaStore.Images.Media.getBitmap(contentResolver, uri);
                            //保存照片
                            String outFileName = AppUtil.saveBitmap(bitmap,DatabaseHelper.backupDir+"/img",AppUtil.timeStamp());

                            photoPathEdit.setText(outFileName);
                            photoView.setImageBitmap(bitmap);
                            //剪切
                            Uri uri1 = data.getData();
                            // The gallery branch crops the original Uri rather than the saved
                            // copy. If reading or saving the bitmap throws, the error is printed
                            // and no crop starts.
                            cropPhoto(uri1);
                        } catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                }
                break;
            //剪裁结果
            case 3:
                if(data!= null) handleCropResult(data);
                break;
            default:break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Both buttons start their activity with request code 1, so onActivityResult handles gallery
     * and camera in the same case. The negative button opens the gallery and the positive button
     * opens the camera.
     */
    private void showPhotoSourceDialog() {
        new AlertDialog.Builder(this).setTitle("设置族人头像")
                                                          .setNegativeButton("相册",new DialogInterface.OnClickListener() {
                                                             public void onClick(DialogInterface dia, int which) {
                                                                 dia.dismiss();
                                                                 Intent intent = new Intent(Intent.ACTION_PICK, null);
                                                                 intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                                                                 startActivityForResult(intent, valueOne);
                                                             }})
                                                          .setPositiveButton("拍照",new DialogInterface.OnClickListener() {
                                                              public void onClick(DialogInterface dia, int which) {
                                                                  dia.dismiss();
                                                                  Intent intentPhoto = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                                                  intentPhoto.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
                                                                  startActivityForResult(intentPhoto, valueOne);

                                                              }}).show();
    }
    /**
     * 剪切图片
     *
     * @param uri 已选择的图片
     */
    public void cropPhoto(Uri uri) {

        // Asks for a square 1:1 frame scaled to 150 by 150 pixels, returned as a bitmap inside the
        // result intent. Request code 3 routes the result to handleCropResult.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);// 裁剪框比例
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 150);// 输出图片大小
        intent.putExtra("outputY", 150);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, 3);//剪切后的图像返回到原界面
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zredit);

        h().a(true);
        // Keeps the soft keyboard closed when the screen opens.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        //取当前家谱代码
        MyApp app = (MyApp) getApplication();
        // jpId must be set before any focus listener fires, because each listener skips its lookup
        // while jpId is empty.
        jpId = app.getJpId();
        treeName = app.getJpTitle();
        zurenId = app.getZurenId();
        zurenName = app.getZurenName();
        //绑定变量等
        tabHost = (TabHost)findViewById(R.id.tabHost) ;
        // setup must run before addTab, because this TabHost is found by id rather than hosted by
        // a TabActivity.
        tabHost.setup();
        //开始构建选项卡对象
        TabHost.TabSpec tabSpec;
        // The order of the tabs fixes their indices: 0 basic data, 1 photo, 2 résumé, 3 contacts.
        // handleCropResult and clearFields select tabs by these numbers.
        tabSpec = tabHost.newTabSpec("tab1");
        tabSpec.setIndicator("基本资料");
        tabSpec.setContent(R.id.tab1);
        tabHost.addTab(tabSpec);

        //photo
        tabSpec = tabHost.newTabSpec("tab2");
        tabSpec.setIndicator("照片");
        tabSpec.setContent(R.id.tab2);
        tabHost.addTab(tabSpec);
        //简历
        tabSpec = tabHost.newTabSpec("tab3");
        tabSpec.setIndicator("简历");
        tabSpec.setContent(R.id.tab3);
        tabHost.addTab(tabSpec);

        //地址联系方式
        tabSpec = tabHost.newTabSpec("tab4");
        tabSpec.setIndicator("联系方式");
        tabSpec.setContent(R.id.tab4);
        tabHost.addTab(tabSpec);

        //设置默认的选项卡
        tabHost.setCurrentTab(0);

        //加载控件引用
        //基本资料
        zrCodeEdit = (EditText)findViewById(R.id.etZrCode);
        cnameEdit = (EditText)findViewById(R.id.etCname);
        lastnameEdit = (EditText)findViewById(R.id.etLastname);
        maleRadio = (RadioButton)findViewById(R.id.rbSex1) ;
        femaleRadio=(RadioButton)findViewById( R.id.rbSex2) ;
        birthdayEdit = (EditText)findViewById(R.id.etBirthday);
        zrLevelEdit = (EditText)findViewById(R.id.etZrLevel);
        rankEdit = (EditText)findViewById(R.id.etRank);
        fatherIdEdit = (EditText)findViewById(R.id.etFatherID);
        motherIdEdit = (EditText)findViewById(R.id.etMotherID);
        placeEdit = (EditText)findViewById(R.id.etPlace);
        resumeEdit = (EditText)findViewById(R.id.etResume);
        liveStatusCheck = (CheckBox)findViewById(R.id.cbLiveStatus);
        fatherNameView = (TextView) findViewById(R.id.tvFathername);
        motherNameView = (TextView) findViewById( R.id.tvMothername);
        //photo
        photoPathEdit =(EditText)findViewById(R.id.etPhoto);
        photoView = (ImageView)findViewById( R.id.ivPhoto);
        headView = (ImageView) findViewById(R.id.ivHead);
        //多联系方式
        addressEdit = (EditText)findViewById(R.id.etAddress);
        phoneEdit = (EditText)findViewById(R.id.etPhone);
        mobileEdit = (EditText)findViewById(R.id.etMobile);
        emailEdit = (EditText)findViewById(R.id.etEmail);
        qqEdit = (EditText)findViewById(R.id.etQQ);
        other1Edit = (EditText)findViewById(R.id.etOther1);

        endDateEdit = (EditText)findViewById(R.id.etEndDate) ;
        //同姓为真
        sameSurnameCheck =(CheckBox)findViewById( R.id.cbSameSurname);
        //其他信息
        titleEdit  = (EditText)findViewById(R.id.etTitle) ;
        remarkEdit = (EditText)findViewById(R.id.etRemark);
        //卒年的控件布局
        endDateLayout = (LinearLayout)findViewById(R.id.llEnddate);
        //设置多行可滚动
        resumeEdit.setGravity(Gravity.TOP);
        resumeEdit.setHorizontallyScrolling(false);

        //姓名失去焦点时判断是否同姓
        cnameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if( hasFocus == false ){
                    //失去焦点时检查
                    String cname = cnameEdit.getText().toString();
                    // Only the first character of the name is compared with the trimmed tree
                    // surname. The box is therefore checked only when that stored surname is
                    // exactly that one character; otherwise it is unchecked. An empty name or no
                    // tree leaves the box alone.
                    if (cname.length() >0 && !jpId.isEmpty()) {
                        String firstWord = cname.substring(0, 1);
                        //判断姓氏
                        String tmpSurname = FamilyDb.getFileSurname(Long.parseLong(jpId));
                        //如果是同姓就勾选, 否则 不勾选
                        if (tmpSurname.trim().equals(firstWord)) {
                            sameSurnameCheck.setChecked(true);
                        } else {
                            sameSurnameCheck.setChecked(false);
                        }
                    }
                }
            }
        });

        //生日期焦点回调
        birthdayEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if(hasFocus == false ){
                    //失去焦点时检查
                    String birthday = birthdayEdit.getText().toString();
                    if (birthday.trim().length() >0 ){
                        if( AppUtil.isValidDate(birthday) == true ) {
                            //计算当前日期和生日期比较
                            long t = AppUtil.daysBetween(birthday, AppUtil.currentDate());
                            // A valid birthday more than 36500 days (100 years of 365 days) before
                            // today unchecks the alive box. Nothing here checks it again, so
                            // correcting the date to a later one leaves the box as it is.
                            if( t >36500 ){ //大于100岁
                                liveStatusCheck.setChecked(false);
                            }
                        }
                    }
                }
            }
        });

        //父亲输入回调函数
        fatherIdEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // On leaving the field, searchPerson looks up the typed text, returns a result
                // code and writes into match. The code and whether match is empty choose one of
                // four branches below.
                if (hasFocus==false) {
                    //失去焦点时检查
                    String fatherId = fatherIdEdit.getText().toString();
                    if (fatherId.trim().length()>0 && !jpId.isEmpty()){
                        //检查是否合法
                        StringBuilder match = new StringBuilder();
                        //取姓名
                        int kinship = FamilyDb.searchPerson(Long.parseLong(jpId),fatherId ,match);
                        // Result 1 with a non-empty match shows the match as the father's name.
                        // Result 2 with a non-empty match writes the match into the id field and
                        // shows the typed text as the name. Result 3 opens ShowFather. Any other
                        // result, or an empty match with result 1 or 2, offers quick creation with
                        // gender "1".
                        String matchText = match.toString();
                        //如果有名字了而且是亲人，加载姓名到控件
                        if (matchText.trim().length()> 0 && kinship ==valueOne)  {
                            //说明父亲有效
                            fatherNameView.setText(matchText.trim()); //显示父亲姓名

                            //查母亲
                            if (motherIdEdit.getText().toString().trim().length() <3 ){
                                //自动选出第一个亲人作为母亲
                                List<String> mates = FamilyDb.listKinships(Long.parseLong(jpId), Long.parseLong(fatherId));
                                // When the mother id is shorter than three characters, the first
                                // entry from listKinships for the father fills the mother id and
                                // name. Further entries are ignored.
                                if(  mates.size() >0 ){
                                    String motherId = mates.get(0);
                                    motherIdEdit.setText(motherId);
                                    String motherName = FamilyDb.getPersonName(Long.parseLong(motherId), Long.parseLong(jpId));
                                    motherNameView.setText(motherName);

                                }
                            }

                        } else if ( matchText.trim().length() >0 && kinship== valueTwo ){
                                //验证有效以后重置代码，标准化
                                fatherIdEdit.setText(matchText.trim());//Id置为准确
                                //显示
                                fatherNameView.setText(fatherId.trim()); //显示父亲姓名

                        }else if ( kinship== valueOne + valueTwo ){
                                //说明输入的是一个名字，弹出父亲列表框
                                ShowFather(view);

                         }else {
                            //发现父亲不存在，需要提示
                             promptCreateFather(fatherId.trim(), "1");
                        }

                    }
                }
            }
        });

        //母亲输入回调函数
        motherIdEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // Mirrors the father listener. On result 1 it shows the mother's name and, when
                // the father id is shorter than three characters, fills it from the mother's first
                // kin. Result 2 normalises the id, result 3 opens ShowMother, and anything else
                // offers quick creation with gender "2".
                if (hasFocus==false) {
                    //失去焦点时检查
                    String motherId = motherIdEdit.getText().toString();
                    if (motherId.trim().length()>0 && !jpId.isEmpty()){
                        //检查是否合法
                        StringBuilder match = new StringBuilder();
                        //取姓名
                        int kinship = FamilyDb.searchPerson(Long.parseLong(jpId),motherId ,match);
                        String matchText = match.toString();
                        if (matchText.trim().length()> 0 && kinship ==valueOne)  {
                            //说明母亲有效
                            motherNameView.setText(matchText.trim()); //显示母亲姓名
                            //查父亲
                            if (fatherIdEdit.getText().toString().trim().length() <3 ){
                                //自动选出第一个亲人作为父亲
                                List<String> mates = FamilyDb.listKinships(Long.parseLong(jpId), Long.parseLong(motherId));
                                if(  mates.size() >0 ){
                                    String fatherId = mates.get(0);
                                    fatherIdEdit.setText(fatherId);
                                    String fatherName= FamilyDb.getPersonName(Long.parseLong(fatherId), Long.parseLong(jpId));
                                    fatherNameView.setText(fatherName);

                                }
                            }


                        } else if ( matchText.trim().length() >0 && kinship== valueTwo ){
                            //验证有效
                            motherIdEdit.setText(matchText.trim());//Id置为准确
                            motherNameView.setText(motherId.trim());
                        } else if ( kinship== valueOne + valueTwo ){
                            //说明输入的是一个名字，弹出母亲列表框
                            ShowMother(view);
                        }
                        else  {
                            //发现母亲不存在，需要提示
                            promptCreateMother(motherId.trim(), "2");

                        }

                    }
                }
            }
        });

        //存活状态
        liveStatusCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // The row is made invisible rather than gone, so the layout keeps its space while
                // the person is marked alive.
                if( liveStatusCheck.isChecked() == true ){
                    //不显示卒年
                    endDateLayout.setVisibility(View.INVISIBLE);
                }else{
                    endDateLayout.setVisibility(View.VISIBLE);
                }
            }
        });
        //取族人代码
        long zrId = getIntent().getLongExtra("zrid", 0);
        if (zrId == 0) {
            resetForm();
        } else {
            loadRecord(String.valueOf(zrId));
        }


    }

    //删除族人前确认
    public void DelData(View view) {
        // Confirms before deleting, and back or outside taps cannot dismiss the dialog. The id is
        // read again when Yes is pressed, so the row deleted is whatever the code box holds at
        // that moment. The view argument is not read, which lets the menu pass getActionView.
        String zrId = zrCodeEdit.getText().toString();
        String zrName = FamilyDb.getPersonNameById(zrId);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("删除族人资料，将不能恢复。\n 你确定删除族人资料【"
                + zrId + zrName + "】吗？").setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        String id = zrCodeEdit.getText().toString();
                        DelData(id);
                    }
                }).setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
        builder.create().show();
    }

    public void NewData(View view) {
        resetForm();
    }

    public void SaveData(View view) {
        SaveData();
    }

    public void ShowDD(View view) {
        // Argument 1 selects the date picker that writes into the birthday field.
        Dialog dialog = createPickerDialog(1);
        dialog.show();
    }
    //卒年日期窗口
    public void ShowEndDD(View view) {
        Dialog dialog = createEndDatePicker();
        dialog.show();
    }

    //打开照片选择框
    public void GetPics(View view){
        // SelectPicPopupWindow reports back under request code 1, the same path used by gallery
        // and camera.
        Intent intent = new Intent(this,SelectPicPopupWindow.class);
        startActivityForResult(intent,valueOne);

    }

    // 显示头像来源选择窗口
    public void ShowPicsDD(View view) {
        showPhotoSourceDialog();
    }

    /**
     * Lists men from listPeopleByLevelAndGender at the level typed in the form. Each item is split
     * into an id and an optional name: the id goes into the father field and the name, when
     * present, into the label. A level that is not an integer throws inside the try and is shown
     * as an error message.
     */
    public void ShowFather(View view) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            //设置对话框图标
            builder.setIcon(R.drawable.sel509906);
            builder.setTitle("选择父亲：按族人世代");
            //按当前辈份选父母,取当前辈份
            int level = Integer.parseInt( zrLevelEdit.getText().toString());
            final String[] items = FamilyDb.listPeopleByLevelAndGender(this.jpId,level, "man");

            builder.setItems(items, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    EditText fatherID = (EditText) findViewById(R.id.etFatherID);
                    TextView fatherName = (TextView) findViewById(R.id.tvFathername);

                    // split takes a regex, so the bar is escaped. An unescaped | would match the
                    // empty string and break the item into single characters.
                    String[] tmpStr = items[which].toString().split("\\|");

                    fatherID.setText(tmpStr[0]);
                    if (tmpStr.length > 1){
                        fatherName.setText(tmpStr[1]);
                    }

                }
            });
            builder.show();
        } catch (Exception ex) {
            AppUtil.showMessage(this, "Error:" + ex.getMessage(), true);
        }

    }

    // 母亲选择框,按辈分选择
    public void ShowMother(View view) {
        // Same flow as ShowFather, but it queries with "female" and fills the mother field and
        // label.
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            //设置对话框图标
            builder.setIcon(R.drawable.sel509906);
            builder.setTitle("选择母亲：按族人世代");
            //按当前辈份选父母,取当前辈份
            int level = Integer.parseInt( zrLevelEdit.getText().toString());
            final String[] items = FamilyDb.listPeopleByLevelAndGender(this.jpId,level, "female");

            builder.setItems(items, (dialog, which) -> {
                EditText motherID = (EditText) findViewById(R.id.etMotherID);
                TextView motherName = (TextView) findViewById(R.id.tvMothername);

                String[] tmpStr = items[which].toString().split("\\|");

                motherID.setText(tmpStr[0]);
                if (tmpStr.length > 1){
                    motherName.setText(tmpStr[1]);
                }

            });
            builder.show();
        } catch (Exception ex) {
            AppUtil.showMessage(this, "Error:" + ex.getMessage(), true);
        }

    }
    /**
     * 直系亲属选择框
     *
     */
    public void ShowRelDialog(View view) {


        // Item positions drive the switch below: 0 father, 1 mother, 2 spouse, 3 child, 4 brother,
        // 5 sister.
        String[] relatives = {"父亲", "母亲", "配偶","子女", "兄弟", "姊妹"};
        new AlertDialog.Builder(this)
                .setTitle("新建直接关系族人")
                .setItems(relatives, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        // Level, rank, gender and both parent ids are captured before resetForm,
                        // which would replace them with defaults and a new id. Level and rank must
                        // be integer text and the anchor id must be digits, or the parsing throws.
                        String anchorId =zrCodeEdit.getText().toString();
                        boolean man = maleRadio.isChecked();
                        int level  = Integer.parseInt(zrLevelEdit.getText().toString());
                        int rank  = Integer.parseInt(rankEdit.getText().toString());
                        String tmpFatherId = fatherIdEdit.getText().toString();
                        String tmpMotherId = motherIdEdit.getText().toString();
                        //当前族人存在于数据库才继续
                        String anchorName = FamilyDb.getPersonName(  Long.parseLong(anchorId) ,  Long.parseLong(jpId));
                        // An anchor without a stored name, such as an unsaved record, ends here
                        // and leaves the form untouched.
                        if (anchorName.trim().isEmpty() ==true) {
                            return;
                        }
                        // resetForm also clears relationAction, so each case sets the action and
                        // anchor afterwards.
                        resetForm();//首先清空表单

                        switch (which) {
                            case 0: //新建父亲
                                // Example: an anchor at level 5 gets a new father, or a new mother
                                // in the next case, at level 4.
                                level = level - 1;
                                zrLevelEdit.setText(String.valueOf(level));
                                maleRadio.setChecked(true); //默认为男性
                                relationAction = "addfather";
                                relationTargetId = anchorId; //保存族人代码，保存时使用
                                break;

                            case 1: //添加母亲
                                level = level - 1;
                                zrLevelEdit.setText(String.valueOf(level));
                                femaleRadio.setChecked(true); //默认为女性
                                relationAction = "addmother";
                                relationTargetId = anchorId; //保存族人代码，保存时使用
                                break;

                            case 2: //当前族人增加配偶
                                // A spouse keeps the anchor's level and rank and takes the
                                // opposite gender.
                                zrLevelEdit.setText(String.valueOf(level));//辈份不变
                                rankEdit.setText(String.valueOf(rank));//排行不变
                                //性别反向
                                if (man) {
                                    femaleRadio.setChecked(true);
                                } else {
                                    maleRadio.setChecked(true);
                                }
                                relationAction = "addconsort";
                                relationTargetId = anchorId; //保存族人代码，保存时使用
                                break;

                            // default is reached only for index 3, because 4 and 5 have their own
                            // cases below. Example: an anchor at level 5 with 2 children counted
                            // by countChildren gives a child at level 6 with rank 3.
                            default: //增加子女
                                level = level + 1;
                                zrLevelEdit.setText(String.valueOf(level));//辈份变化
                                //取排行
                                rank = FamilyDb.countChildren(anchorId, true);
                                rankEdit.setText(String.valueOf(rank + 1));
                                //自动选择父母
                                List<String> mates = FamilyDb.listKinships(Long.parseLong(jpId), Long.parseLong(anchorId));
                                String targetId = "";
                                if(  mates.size() >0 ){
                                    targetId = mates.get(0);
                                }
                                if (man) {
                                    fatherIdEdit.setText(anchorId);
                                    motherIdEdit.setText(targetId);
                                } else {
                                    fatherIdEdit.setText(targetId);
                                    motherIdEdit.setText(anchorId);
                                }

                                relationAction = "addchild";
                                relationTargetId = anchorId; //保存族人代码，保存时使用
                                break;

                            case 4: //添加兄弟
                                zrLevelEdit.setText(String.valueOf(level));//辈份不变
                                // A brother, or a sister in the next case, shares the anchor's
                                // level and parents and ranks one after the anchor: an anchor at
                                // rank 2 gives rank 3.
                                rankEdit.setText(String.valueOf(rank + 1));//排行加1
                                maleRadio.setChecked(true); //默认为男性
                                //继承父母
                                fatherIdEdit.setText(tmpFatherId);
                                motherIdEdit.setText(tmpMotherId);
                                relationAction = "addbrother";
                                relationTargetId = anchorId; //保存族人代码，保存时使用
                                break;

                            case 5: //添加姊妹
                                zrLevelEdit.setText(String.valueOf(level));
                                rankEdit.setText(String.valueOf(rank + 1));
                                femaleRadio.setChecked(true); //默认为女性
                                fatherIdEdit.setText(tmpFatherId);
                                motherIdEdit.setText(tmpMotherId);
                                relationAction = "addsister";
                                relationTargetId = anchorId; //保存族人代码，保存时使用
                                break;
                        }
                    }
                }).show();


    }

    /**
     * 日期或时间选择
     * @param id 1 为日期选择, 2 为时间选择
     * @return 选择框, 其他 id 时为 null
     */
    public Dialog createPickerDialog(int id ){
        // Any id other than 1 or 2 returns null, so callers must pass one of those before calling
        // show. Both pickers open on the current date and time.
        Dialog dialog = null ;

        //用Calender  取事件不必格式化
        Calendar calendar = Calendar.getInstance();
        switch (id){
            case 1:
                DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
                    public void onDateSet(DatePicker view, int year, int month, int day) {
                        EditText birthdayEdit = (EditText) findViewById(R.id.etBirthday);
                        // DatePicker months are 0-based, hence month + 1. Example: year Y, month
                        // index 2 and day 5 are written as Y-3-5, without zero padding.
                        birthdayEdit.setText((year) + "-" + (month + 1) + "-"
                                + (day));
                    };
                };
                dialog = new DatePickerDialog(this,dateListener,calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH));
                break;
            case 2:
                TimePickerDialog.OnTimeSetListener timeListener = new TimePickerDialog.OnTimeSetListener() {
                    public void onTimeSet(TimePicker view, int hour, int minute) {
                        // The time variant also writes into the birthday field, formatted as
                        // hour时minute分, and the picker uses a 12-hour view because is24HourView is
                        // false.
                        EditText edit = (EditText) findViewById(R.id.etBirthday);
                        edit.setText((hour) + "时" + (minute) + "分");
                    }
                };
                dialog = new TimePickerDialog(this,timeListener,calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE),false);

        }
        return dialog;
    }

    /**
     *  输入父亲名弹出创建框
     * @param fatherName 输入的父亲姓名
     * @param gender 父亲性别
     */
    protected void promptCreateFather(final String fatherName, final String gender) {
        // Only a name that is not blank prompts. Quick create first checks whether the current
        // record exists by looking up its name. If it does not, addPerson makes a standalone
        // person at the form's level; if it does, addPersonWithRelation links the new person to
        // the current id with the value "10". The returned id and the typed name fill the father
        // field and label, and cancel clears both.
        if (fatherName.trim().length() > 0) {
            AlertDialog.Builder ad = new AlertDialog.Builder(this);
            ad.setMessage("族人【" + fatherName + "】不存在。\n"
                    + "你可点击录入框旁的图标选择已有的族人，也可快速新建。\n"
                    + "需要按此姓名新建族人资料吗？");
            ad.setTitle("提示");
            ad.setPositiveButton("快速新建",new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            dialog.dismiss();

                            String pid = zrCodeEdit.getText().toString();
                            String currentName = FamilyDb.getPersonName(  Long.parseLong(pid) ,  Long.parseLong(jpId));
                            String personId = "";
                            if (currentName.trim().isEmpty() ==true) {
                                //如果原本不存在，加一个新的人
                                int level = Integer.parseInt(zrLevelEdit.getText().toString());
                                personId = FamilyDb.addPerson(jpId,fatherName,gender,level);

                            } else {
                                //直接创建一个关联
                                personId = FamilyDb.addPersonWithRelation(jpId,fatherName,gender,pid,"10");
                            }
                            fatherIdEdit.setText(personId.trim());
                            fatherNameView.setText( fatherName);

                        }

                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            fatherIdEdit.setText("");
                            fatherNameView.setText("");
                            dialog.dismiss();
                        }
                    }).create().show();

        }
    }

    /**
     *  输入母亲名弹出创建框
     * @param motherName 输入的母亲姓名
     * @param gender 母亲性别
     */
    protected void promptCreateMother(final String motherName, final String gender) {
        // Mirrors promptCreateFather for the mother field and label; the mother listener calls it
        // with gender "2".
        if (motherName.trim().length() > 0) {
            AlertDialog.Builder ad = new AlertDialog.Builder(this);
            ad.setMessage("族人【" + motherName + "】不存在。\n"
                    + "你可点击录入框旁的图标选择已有的族人，也可快速新建。\n"
                    + "需要按此姓名新建族人资料吗？");
            ad.setTitle("提示");
            ad.setPositiveButton("快速新建",new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,int which) {
                            dialog.dismiss();
                            String pid = zrCodeEdit.getText().toString();
                            String currentName = FamilyDb.getPersonName(  Long.parseLong(pid) ,  Long.parseLong(jpId));
                            String personId = "";
                            if (currentName.trim().isEmpty() ==true) {
                                //如果原本不存在，加一个新的人
                                int level = Integer.parseInt(zrLevelEdit.getText().toString());
                                personId = FamilyDb.addPerson(jpId,motherName,gender,level);

                            } else {
                                //直接创建一个关联
                                personId = FamilyDb.addPersonWithRelation(jpId,motherName,gender,pid,"10");
                            }
                            motherIdEdit.setText(personId.trim());
                            motherNameView.setText( motherName);
                        }

                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            motherIdEdit.setText("");
                            motherNameView.setText("");

                        }
                    }).create().show();

        }
    }

    /**
     * 卒年选择
     * @return Dialog 日期选择框
     */
    public Dialog createEndDatePicker(){
        //多次利用日期，不需要格式化，得到年月日等信息
        Calendar calendar = Calendar.getInstance();

        // Uses the same year-month-day format as the birthday picker but writes into the end-date
        // field. Each call builds a new dialog that opens on today.
        DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int month, int day) {
                EditText endDate = (EditText) findViewById(R.id.etEndDate);
                endDate.setText((year) + "-" + (month + 1) + "-"
                        + (day));
            };
        };
        DatePickerDialog dateDialog = new DatePickerDialog(this,dateListener,calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));

        return dateDialog;
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.zredit, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Settings returns true without calling super. Close, new, save and delete run their
        // action and then return super's result, as does any other item.
        int id = item.getItemId();

        boolean r;

        if (id == R.id.action_settings) {
            r = true;
        }
        else {
            if ( id == R.id.action_close ){
                finish();
            }
            else if ( id == R.id.action_new ){
                //取新代码并清空表单
                resetForm();
            }
            else if ( id == R.id.action_save ){
                this.SaveData();
            }
            else if ( id == R.id.action_del ){
                //删除族人记录
                this.DelData(item.getActionView());
            }
            r = super.onOptionsItemSelected(item);
        }

        return r;
    }
}
