/*
 * Static helpers read and write a family-tree SQLite database: people live in data1, pairwise
 * relations in relation1 with their text in relationitem, files in file1, documents in docs1 and
 * accounts in user1. The constructor stores a Context in the static appContext field, and most
 * methods hand that field to a fresh DatabaseHelper, so an instance must be built before those
 * static calls run; listFilesByCreator and renameUser build their own helper from a passed
 * Context. Each query method opens the database, runs its statements, closes its cursors and then
 * the helper, and returns a plain code, count, id string or string list. People are scoped by jpid
 * and linked through fatherid, motherid, homeid and the zuren1/zuren2 columns. addRelation calls
 * syncHomeId, and listRelationsWithNames calls getPersonName, each opening a further helper while
 * its own is still open.
 */
package eltabex.txjiapu;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 *  数据库的CRUD操作。一般从活动里,直接调用此类的静态方法就可以完成相对应的功能。
 *  注意,大部分操作,需要先把上下文赋给Context，即调用构造方法
 */

public class FamilyDb {

    // 应用级别上下文；
    static  Context appContext=null;

    /**
     * Overwrites the shared static context on every construction, so the most recently created
     * instance decides which context all later static calls use.
     */
    public FamilyDb(Context context){
       appContext=context;
    }

    /**
     * 父亲为空时设置父亲和homeid，如果存在则不覆盖！
     * 返回 0:参数无效或未找到, 1:已设置, 2:已存在
     */
    public static int setFatherIfEmpty(long jpid, long personId, long fatherId) {
        // rc stays 0 both when any id is zero and when no matching person row exists, so 0 covers
        // invalid input and a missing person alike.
        int rc = 0;
        if (jpid == 0 || personId == 0 || fatherId == 0) {
            return rc;
        }

        DatabaseHelper dbHelper = new DatabaseHelper(appContext, true);
        SQLiteDatabase db = dbHelper.getDatabase();
        Cursor cursor = db.rawQuery("select id, cname,fatherid,motherid from data1 where jpid="+jpid+" and id="+personId, null);
        if (cursor != null && cursor.moveToFirst()) {
            // A whitespace-only fatherid counts as empty because it is trimmed before comparing;
            // any other value, even one naming a different father, is kept and reported as 2.
            if(cursor.getString(cursor.getColumnIndex("fatherid")).trim().equals("")) {
                rc = 1;
            }
            else {
                rc = 2;
            }
        }
        cursor.close();
        // Only on rc 1 is the row written: fatherid and homeid both become fatherId as quoted
        // text, placing the person in the father's household. Example: person 500 with an empty
        // fatherid and fatherId 300 ends with fatherid '300' and homeid '300', and 1 is returned.
        if(rc==1) {
            // 更新数据表中对应的人员信息...
            db.execSQL("update data1 set fatherid='" + fatherId + "',homeid='"+fatherId+"' where jpid=" + jpid + " and id=" + personId);
        }

        dbHelper.closeDatabase();
        return rc;
    }

    /**
     * Copies one person's homeid onto the other so the pair share a household, choosing the
     * direction by samesurname first and gender second; returns 1 when at least one of the two
     * rows was read, else 0, including when an id is zero. Example: person1 with samesurname 0 and
     * gender '2', person2 with samesurname 0 and gender '1': person2 is read, neither is
     * same-surname, person1 is not male, person2 is, so person1 takes person2's homeid. When
     * neither is same-surname nor male, nothing is written.
     */
    public  static  int syncHomeId(long jpid, long personId1, long personId2) {
        int rc = 0;
        if (jpid == 0 || personId1 == 0 || personId2 == 0) {
            return rc;
        }

        DatabaseHelper dbHelper = new DatabaseHelper(appContext, true);
        SQLiteDatabase db = dbHelper.getDatabase();
        Cursor cursor ;
        String hid1="";
        String hid2="";
        boolean samesurname1=false;
        boolean samesurname2=false;
        boolean gender1_isMale=false;
        boolean gender2_isMale=false;

        // A missing first row leaves hid1 empty and both flags false, so control falls through to
        // the branch that reads the second person.
        cursor = db.rawQuery("select id, cname,fatherid,motherid,homeid,gender,samesurname from data1 where jpid="+jpid+" and id="+personId1, null);
        if (cursor != null && cursor.moveToFirst()) {
            rc=1;
            hid1=cursor.getString(cursor.getColumnIndex("homeid"));
            samesurname1=(cursor.getInt(cursor.getColumnIndex("samesurname"))==1);
            // Only the exact string '1' counts as male; any other gender value, such as '2',
            // leaves the flag false.
            gender1_isMale=cursor.getString(cursor.getColumnIndex("gender")).equals("1");
        }
        cursor.close();

        // When the first person is same-surname, the second is updated without being read, so the
        // second person's own samesurname and gender play no part.
        if(samesurname1) {
            // 第一人同姓：第二人跟随第一人的homeid
            db.execSQL("update data1 set homeid='"+hid1+"' where jpid=" + jpid + " and id=" + personId2);
        }
        else{
            // 第一人不同姓，再查第二人
            cursor = db.rawQuery("select id, cname,fatherid,motherid,homeid,gender,samesurname from data1 where jpid="+jpid+" and id="+personId2, null);
            if (cursor != null && cursor.moveToFirst()) {
                rc=1;
                hid2=cursor.getString(cursor.getColumnIndex("homeid"));
                samesurname2=(cursor.getInt(cursor.getColumnIndex("samesurname"))==1);
                gender2_isMale=cursor.getString(cursor.getColumnIndex("gender")).equals("1");
            }
            cursor.close();

            // Here person1 is not same-surname but person2 is, so person1 takes hid2 even if
            // person1 is male.
            if(samesurname2) {
                // 第一人跟随第二人的homeid
                db.execSQL("update data1 set homeid='"+hid2+"' where jpid=" + jpid + " and id=" + personId1);
            }
            else{
                // Neither is same-surname here; the first person's gender is tested first, so when
                // both are male the second person takes the first one's homeid.
                if(gender1_isMale) {
                    // 第一人为男：第二人跟随第一人
                    db.execSQL("update data1 set homeid='"+hid1+"' where jpid=" + jpid + " and id=" + personId2);
                }
                else if(gender2_isMale) {
                    // 第二人为男：第一人跟随第二人
                    db.execSQL("update data1 set homeid='"+hid2+"' where jpid=" + jpid + " and id=" + personId1);
                }
            }
        }

        dbHelper.closeDatabase();
        return rc;
    }

    /**
     * Same flow and return codes as setFatherIfEmpty: 0 for a zero id or missing row, 1 when a
     * blank (after trim) motherid was filled, 2 when one was already set; unlike the father
     * version, homeid is left untouched.
     */
    public static int setMotherIfEmpty(long jpid, long personId, long motherId) {
        int rc = 0;
        if (jpid == 0 || personId == 0 || motherId == 0) {
            return rc;
        }

        DatabaseHelper dbHelper = new DatabaseHelper(appContext, true);
        SQLiteDatabase db = dbHelper.getDatabase();
        Cursor cursor = db.rawQuery("select id, cname,fatherid,motherid from data1 where jpid="+jpid+" and id="+personId, null);
        if (cursor != null && cursor.moveToFirst()) {
            if(cursor.getString(cursor.getColumnIndex("motherid")).trim().equals("")) {
                rc = 1;
            }
            else {
                rc = 2;
            }
        }
        cursor.close();
        if(rc==1) {
            // 更新数据表中对应的人员信息...
            db.execSQL("update data1 set motherid='" + motherId + "' where jpid=" + jpid + " and id=" + personId);
        }

        dbHelper.closeDatabase();
        return rc;
    }

    /**
     * Returns how many data1 rows carry this jpid; count(*) always yields one row, so 0 simply
     * means no people, and jpid itself is not checked.
     */
    public static long countPeople(long jpid) {
        long c = 0;

        DatabaseHelper dbHelper = new DatabaseHelper(appContext, true);
        SQLiteDatabase db = dbHelper.getDatabase();

        Cursor cursor = db.rawQuery("select count(*) as hc from data1 where jpid="+jpid, null);
        if (cursor != null && cursor.moveToFirst()) {
                c = cursor.getLong(cursor.getColumnIndex("hc"));
        }

        cursor.close();
        dbHelper.closeDatabase();
        return c;
    }

    /**
     * Counts docs1 rows for jpid the same way as countPeople, returning 0 for a jpid with no
     * documents.
     */
    public static long countDocs(long jpid) {
        long c = 0;

        DatabaseHelper dbHelper = new DatabaseHelper(appContext, true);
        SQLiteDatabase db = dbHelper.getDatabase();

        Cursor cursor = db.rawQuery("select count(*) as hc from docs1 where jpid="+jpid, null);
        if (cursor != null && cursor.moveToFirst()) {
            c = cursor.getLong(cursor.getColumnIndex("hc"));
        }

        cursor.close();
        dbHelper.closeDatabase();
        return c;
    }

    /**
     * Collects the ids of people linked to personId by a relationcode greater than 10 and less
     * than 20, looking in both columns of relation1. Entries where personId is zuren1 come first,
     * each group sorted by code, and the other party's id is returned as a decimal string; a zero
     * jpid or personId gives an empty list.
     */
    public static List<String> listKinships(long jpid, long personId) {
        List<String> kinships = new ArrayList<>();

        if( (jpid==0) ||(personId==0)  ) {
            return kinships;
        }

        DatabaseHelper dbHelper = new DatabaseHelper(appContext, true);
        SQLiteDatabase db = dbHelper.getDatabase();
        Cursor cursor;

        // 本人为zuren1的关系（关系代码10~20之间）
        cursor = db.rawQuery("select * from relation1 where jpid=" + jpid + " and zuren1="+personId+" and (relationcode>10 and relationcode<20) order by relationcode asc ", null);
        if (cursor != null && cursor.moveToFirst()) {
            cursor.moveToFirst();
            while(! cursor.isAfterLast()) {
                kinships.add(String.valueOf(cursor.getLong(cursor.getColumnIndex("zuren2"))));
                cursor.moveToNext();
            }
        }
        cursor.close();

        // 本人为zuren2的关系
        cursor = db.rawQuery("select * from relation1 where jpid=" + jpid + " and zuren2="+personId+" and (relationcode>10 and relationcode<20) order by relationcode asc ", null);
        if (cursor != null && cursor.moveToFirst()) {
            cursor.moveToFirst();
            while(! cursor.isAfterLast()) {
                kinships.add(String.valueOf(cursor.getLong(cursor.getColumnIndex("zuren1"))));
                cursor.moveToNext();
            }
        }
        cursor.close();

        dbHelper.closeDatabase();
        return kinships;
    }

    /**
     * 两个方向都不存在时才添加关系，并同步homeid
     */

    public static int addRelation(long jpid, long personId1, long personId2) {
        // Returns 0 for any zero id, 2 when a relation row already links the pair in either order
        // with any code, and 1 after inserting a new one. Example: an existing row zuren1=7001,
        // zuren2=7002 makes addRelation(j, 7002, 7001) stop at the reverse check with 2. qcode
        // serves only as a found flag that skips the later steps.
        int rc = 0;
        if( (jpid==0) ||(personId1==0) ||(personId2==0) ) {
            return rc;
        }

        String qcode="";
        DatabaseHelper dbHelper = new DatabaseHelper(appContext, true);
        SQLiteDatabase db = dbHelper.getDatabase();

        //  检查
        Cursor cursor = db.rawQuery("select * from relation1 where jpid="+jpid+" and zuren1="+personId1+" and zuren2="+personId2, null);
        if (cursor != null && cursor.moveToFirst()) {
            qcode = "exist";
            rc=2;
        }
        cursor.close();

        // The reverse-direction lookup runs only when the forward one found nothing.
        if(qcode.trim().equals("")) {
            cursor = db.rawQuery("select * from relation1 where jpid=" + jpid + " and zuren2="+personId1+" and zuren1="+personId2, null);
            if (cursor != null && cursor.moveToFirst()) {
                qcode = "exist";
                rc=2;
            }
           cursor.close();
        }

        // New rows always get relationcode '11', a six-character random id, a single-space remark
        // and the current date as odate, so they fall within the code range listKinships returns
        // and are left out by listRelations.
        if(qcode.trim().equals("")) {
            ContentValues values = new ContentValues();
            values.put("id",AppUtil.randomCode(6));
            values.put("jpid", jpid);
            values.put("zuren1", personId1);
            values.put("zuren2", personId2);
            values.put("relationcode", "11");
            values.put("remark", " ");
            values.put("odate", AppUtil.currentDate());
            db.insert("relation1", "id", values);

            // syncHomeId runs only after a fresh insert and opens its own DatabaseHelper while
            // this method's is still open; its return code is ignored, so rc becomes 1 regardless.
            syncHomeId(jpid,personId1, personId2);

            rc = 1;
        }

        dbHelper.closeDatabase();
        return rc;
    }

    /**
     * Lists personId's relations other than codes '11' and '22' as 'otherId:description', the
     * description coming from relationitem through a left join on code. Rows where personId is
     * zuren1 come first, then those where it is zuren2, with no order set inside either group; a
     * zero jpid or personId gives an empty list.
     */
    public static List<String> listRelations(long jpid, long personId) {
        List<String> kinships = new ArrayList<>();

        if( (jpid==0) ||(personId==0)  ) {
            return kinships;
        }

        DatabaseHelper dbHelper = new DatabaseHelper(appContext, true);
        SQLiteDatabase db = dbHelper.getDatabase();

        // 找到关系
        Cursor cursor = db.rawQuery("select *,relationitem.dscr as reldscr from relation1 left join relationitem on relation1.relationcode=relationitem.code   where jpid=" + jpid + " and zuren1="+personId+" and relationcode<>'11' and relationcode<>'22' ", null);
        if (cursor != null && cursor.moveToFirst()) {
            cursor.moveToFirst();
            while(! cursor.isAfterLast()) {
                // Example: a row with zuren1 equal to personId, zuren2 8001 and a code whose dscr
                // is 'X' yields '8001:X'.
                kinships.add(cursor.getString(cursor.getColumnIndex("zuren2")).trim()+":"+cursor.getString(cursor.getColumnIndex("reldscr")).trim() );
                cursor.moveToNext();
            }
        }
        cursor.close();

        // 找到关系
        cursor = db.rawQuery("select *,relationitem.dscr as reldscr from relation1 left join relationitem on relation1.relationcode=relationitem.code   where jpid=" + jpid + " and zuren2="+personId+" and relationcode<>'11' and relationcode<>'22' ", null);
        if (cursor != null && cursor.moveToFirst()) {
            cursor.moveToFirst();
            while(! cursor.isAfterLast()) {
                kinships.add(cursor.getString(cursor.getColumnIndex("zuren1")).trim()+":"+cursor.getString(cursor.getColumnIndex("reldscr")).trim() );
                cursor.moveToNext();
            }
        }
        cursor.close();

        dbHelper.closeDatabase();
        return kinships;
    }

    /**
     * Like listRelations but keeps every relation code, sorts each direction by
     * relation1.relationcode, and adds the other party's name, giving entries of the form
     * 'id-name:description'. The name comes from getPersonName, which opens another database
     * helper for every row kept, and is empty when that id has no person in this jpid.
     */
    public static List<String> listRelationsWithNames(long jpid, long personId) {
        List<String> kinships = new ArrayList<>();

        if( (jpid==0) ||(personId==0)  ) {
            return kinships;
        }

        DatabaseHelper dbHelper = new DatabaseHelper(appContext, true);
        SQLiteDatabase db = dbHelper.getDatabase();

        // 找到关系
        Cursor cursor = db.rawQuery("select *,relationitem.dscr as reldscr from relation1 left join relationitem on relation1.relationcode=relationitem.code   where jpid=" + jpid + " and zuren1="+personId+" order by relation1.relationcode ", null);
        if (cursor != null && cursor.moveToFirst()) {
            cursor.moveToFirst();
            while(! cursor.isAfterLast()) {
                String relativeId =  cursor.getString(cursor.getColumnIndex("zuren2")).trim()  ;
                // Ids of three characters or fewer after trimming are skipped, and a longer id
                // must parse as a long because Long.parseLong throws otherwise. Example: '8001'
                // becomes '8001-' plus the name, while '12' is dropped.
                if (relativeId.trim().length()>3) {
                    String relative =  relativeId.trim() + "-" + FamilyDb.getPersonName(Long.parseLong(relativeId), jpid);
                    kinships.add(relative + ":" + cursor.getString(cursor.getColumnIndex("reldscr")).trim());
                }
                cursor.moveToNext();
            }
        }
        cursor.close();

        // 找到关系
        cursor = db.rawQuery("select *,relationitem.dscr as reldscr from relation1 left join relationitem on relation1.relationcode=relationitem.code   where jpid=" + jpid + " and zuren2="+personId+"  order by relation1.relationcode ", null);
        if (cursor != null && cursor.moveToFirst()) {
            cursor.moveToFirst();
            while(! cursor.isAfterLast()) {
                String relativeId = cursor.getString(cursor.getColumnIndex("zuren1")).trim()  ;
                // 长度不大于3的编号跳过
                if (relativeId.trim().length()>3) {
                    String relative =  relativeId.trim() + "-" + FamilyDb.getPersonName(Long.parseLong(relativeId), jpid);
                    kinships.add(relative + ":" + cursor.getString(cursor.getColumnIndex("reldscr")).trim());
                }
                cursor.moveToNext();
            }
        }
        cursor.close();

        dbHelper.closeDatabase();
        return kinships;
    }

    /**
     * Returns the ids of every person in jpid whose fatherid or motherid text equals personId, so
     * children are found through either parent; the match is on the quoted string form written by
     * setFatherIfEmpty and setMotherIfEmpty. The list has no set order and is empty for zero ids
     * or no matches.
     */
    public static List<String> listChildren(long jpid, long personId) {
        List<String> kids = new ArrayList<>();

        if( (jpid==0) ||(personId==0)  ) {
            return kids;
        }

        DatabaseHelper dbHelper = new DatabaseHelper(appContext, true);
        SQLiteDatabase db = dbHelper.getDatabase();
        Cursor cursor;

        // 找到子女
        cursor = db.rawQuery("select * from data1 where jpid=" + jpid + " and (fatherid='"+personId+"' or motherid='"+personId+"') ", null);
        if (cursor != null && cursor.moveToFirst()) {
            cursor.moveToFirst();
            while(! cursor.isAfterLast()) {
                kids.add( String.valueOf(cursor.getLong(cursor.getColumnIndex("id"))));
                cursor.moveToNext();
            }
        }
        cursor.close();

        dbHelper.closeDatabase();
        return kids;
    }
    /**
     *  获取人员照片路径，文件不存在时返回空。
     */
    public static String getPhotoPath(String  strid) {
        // Null, empty or non-numeric ids return an empty path before the database is opened; the
        // lookup then matches on id alone, in any jpid.
        String photoPath="";
        if(strid==null) {
            return photoPath;
        }
        if(  strid.isEmpty()) {
            return photoPath;
        }
        if(!AppUtil.isNumeric(strid)) {
            return photoPath;
        }
        long personId= Long.parseLong(strid);

        DatabaseHelper dbHelper = new DatabaseHelper(appContext, true);
        SQLiteDatabase db = dbHelper.getDatabase();
        Cursor cursor = db.rawQuery("select id, cname,photopath from data1 where id="+personId, null);
        if (cursor != null && cursor.moveToFirst()) {
            photoPath = cursor.getString(cursor.getColumnIndex("photopath"));
        }
        cursor.close();
        dbHelper.closeDatabase();

        // The stored path is checked on disk and replaced with an empty string when no file exists
        // there, so callers receive either an existing file's path or an empty one.
        if(photoPath.trim()!="") {
            File f = new File(photoPath);
            if(! f.exists()) {
                photoPath="";
            }
        }

        return photoPath;
    }

    /**
     * Returns the userid of the user1 row with this id, or an empty string when no such row
     * exists. A stored userid shorter than three characters after trimming is replaced: a new id
     * from AppUtil.generateId with prefix 'M' and a new password from RandomCodeGenerator are
     * written to that row and the new id is returned, so a read can change the table.
     */
    public  String  getUserIdOrReset(int id) {
        DatabaseHelper dbHelper = new DatabaseHelper(appContext, true);
        SQLiteDatabase db = dbHelper.getDatabase();

        String sql = "select *  from user1 where id=" + id + " order by id asc";
        Cursor cursor = db.rawQuery(sql, null);
        String userId="";
        if (cursor != null ) {
            if(cursor.moveToFirst()) {
                userId=  cursor.getString(cursor.getColumnIndex("userid"));
                if(userId.trim().length()<3) {
                    // The cursor and helper are closed inside this branch because it returns early
                    // and skips the shared cleanup at the end.
                    cursor.close();

                    userId=AppUtil.generateId("M");
                    String pass=new RandomCodeGenerator().generateCode();
                    db.execSQL("update user1 set userid='"+userId+"',password='"+pass+"' where id="+id+" ");
                    dbHelper.closeDatabase();
                    return userId;
                }
            }
        }
        cursor.close();

        dbHelper.closeDatabase();
        return userId;
    }

    /**
     * Renames the first user, found through getFirstUserId and passed through getUserIdOrReset so
     * a too-short id is regenerated before the comparison. A new userid shorter than three
     * characters or equal to the current one returns false with no change; otherwise the user1 row
     * gets the new id and password, and every file1 row created by the old id is re-pointed so
     * file ownership follows the rename. The writes use ctx while the lookup uses the static
     * context.
     */
    public boolean  renameUser(Context ctx, String userid, String password) {
        // 检查长度，其中userid 就是“编号“
        String currentUserId=getUserIdOrReset(getFirstUserId());
        if((userid.length()<3)||(userid.equals(currentUserId))) {
            return false;
        }

        DatabaseHelper dbHelper = new DatabaseHelper(ctx, true);
        SQLiteDatabase db = dbHelper.getDatabase();
        db.execSQL("update user1 set userid=?,password=? where  userid=? ", new Object[]{userid, password, currentUserId});
        // Must use currentUserId captured before the rename; reading the id again at this point
        // would already return the new one and match no files.
        db.execSQL("update file1 set createby=? where  createby=? ", new Object[]{userid, currentUserId});
        dbHelper.closeDatabase();

        return true;
    }

    /**
     * Returns the smallest id in user1 by taking the first row of an ascending sort, or 0 when the
     * table is empty.
     */
    public int getFirstUserId() {
        DatabaseHelper dbHelper = new DatabaseHelper(appContext, true);
        SQLiteDatabase db = dbHelper.getDatabase();
        Integer id=0;

        String sql = "select *  from user1 order by id asc";
        Cursor cursor = db.rawQuery(sql, null);
        if (cursor != null ) {
            if(cursor.moveToFirst()) {
                id=  cursor.getInt(cursor.getColumnIndex("id"));
            }
        }
        cursor.close();

        dbHelper.closeDatabase();
        return id;
    }

    /**
     * Returns the surname column of the file1 row with id fid, or an empty string when no row
     * matches.
     */
    public static String getFileSurname(long fid  ) {
        String title="";

        DatabaseHelper dbHelper = new DatabaseHelper(appContext, true);
        SQLiteDatabase db = dbHelper.getDatabase();
        Cursor cursor = db.rawQuery("select id, jptitle,surname from file1 where id="+fid, null);
        if (cursor != null && cursor.moveToFirst()) {
            title= cursor.getString(cursor.getColumnIndex("surname"));
        }
        cursor.close();

        dbHelper.closeDatabase();
        return title;
    }

    /**
     * Returns jptitle of the file1 row with id fid, or an empty string when none matches.
     */
    public static String getFileTitle(long fid  ) {
        String title="";

        DatabaseHelper dbHelper = new DatabaseHelper(appContext, true);
        SQLiteDatabase db = dbHelper.getDatabase();
        Cursor cursor = db.rawQuery("select id, jptitle from file1 where id="+fid, null);
        if (cursor != null && cursor.moveToFirst()) {
            title= cursor.getString(cursor.getColumnIndex("jptitle"));
        }
        cursor.close();

        dbHelper.closeDatabase();
        return title;
    }

    /**
     * Returns cname only when the person exists in the given jpid, so an id from another jpid
     * yields an empty string; the arguments come person first and jpid second, unlike most methods
     * here.
     */
    public static String getPersonName(long personId,long jpid  ) {
        String title="";

        DatabaseHelper dbHelper = new DatabaseHelper(appContext, true);
        SQLiteDatabase db = dbHelper.getDatabase();
        Cursor cursor = db.rawQuery("select id, cname from data1 where id="+personId+" and jpid="+jpid, null);
        if (cursor != null && cursor.moveToFirst()) {
            title= cursor.getString(cursor.getColumnIndex("cname"));
        }
        cursor.close();

        dbHelper.closeDatabase();
        return title;
    }

    /**
     * Looks up cname by id alone, across all jpids, after turning a null, empty or non-numeric id
     * into an empty string without a query.
     */
    public static String getPersonNameById(String strid) {
        String name="";
        if(strid==null) {
            return name;
        }
        if(  strid.isEmpty()) {
            return name;
        }
        if(!AppUtil.isNumeric(strid)) {
            return name;
        }
        long personId=Long.parseLong(strid);
        DatabaseHelper dbHelper = new DatabaseHelper(appContext, true);
        SQLiteDatabase db = dbHelper.getDatabase();
        Cursor cursor = db.rawQuery("select id, cname from data1 where id="+personId, null);
        if (cursor != null && cursor.moveToFirst()) {
            name= cursor.getString(cursor.getColumnIndex("cname"));
        }
        cursor.close();


        dbHelper.closeDatabase();
        return name;
    }

    /**
     * Inserts a person with a new id from AppUtil.generateId('1'), gender '1', the given zrlevel,
     * zrrank 1 and empty fatherid and motherid, and returns that id; an empty jpid or name returns
     * an empty string with no insert.
     */
    public static String addPerson(String jpid,String pname,String plevel,int zrlevel) {
        String newId="";
        if((jpid.isEmpty()) || (pname.isEmpty()) ) {
            return newId;
        }
        DatabaseHelper dbHelper = new DatabaseHelper(appContext, true);
        SQLiteDatabase db = dbHelper.getDatabase();

        newId=AppUtil.generateId("1");
        ContentValues values = new ContentValues();
        values.put("id",newId);
        values.put("jpid", jpid);
        values.put("cname", pname);
        values.put("gender", "1");
        values.put("zrlevel", zrlevel);
        values.put("zrrank", 1);
        values.put("fatherid", "");
        values.put("motherid", "");
        db.insert("data1", "id", values);
        dbHelper.closeDatabase();

        return newId;
    }

    /**
     * Inserts a person placed relative to relativeId according to relcode and returns the new id,
     * or an empty string when jpid or the name is empty. The relative is looked up with bound
     * parameters inside the same jpid, and the new row always gets gender '1'.
     */
    public static String addPersonWithRelation(String jpid,String pname,String plevel,String relativeId,String relcode) {
        String newId="";
        if((jpid.isEmpty()) || (pname.isEmpty()) ) {
            return newId;
        }
        DatabaseHelper dbHelper = new DatabaseHelper(appContext, true);
        SQLiteDatabase db = dbHelper.getDatabase();

        // If relativeId is empty or not found in this jpid, the person is saved at zrlevel 1,
        // zrrank 1, with no parents.
        String motherId="";
        int level=1;
        int rank=1;
        String fatherId="";
        if(!relativeId.trim().isEmpty()) {
            Cursor cursor = db.rawQuery("select * from data1 where id=? and jpid=?", new String[]{relativeId, jpid});
            if (cursor != null && cursor.moveToFirst()) {
                int relativeLevel= cursor.getInt(cursor.getColumnIndex("zrlevel"));
                int relativeRank= cursor.getInt(cursor.getColumnIndex("zrrank"));
                // Integer.parseInt throws on a non-numeric relcode. Codes 10 to 12 place the new
                // person one generation above relativeId, with no father. Codes 20 to 22 copy
                // relativeId's level and rank and set no father. Any other code places them one
                // generation below, with relativeId as father. Example: with relativeId at zrlevel
                // 5 and zrrank 3, code 11 gives level 4 rank 1, code 21 gives level 5 rank 3, and
                // code 30 gives level 6 rank 1 with father relativeId.
                switch (Integer.parseInt(relcode)) {
                    case 10 :
                    case 11 :
                    case 12 :
                        // 上一代，不设父亲
                        fatherId="";

                        level=relativeLevel-1;
                        rank=1;
                        break;
                    case 20 :
                    case 21 :
                    case 22 :
                        // 不设父亲，沿用对方排行
                        fatherId="";
                        level=relativeLevel;
                        rank=relativeRank;
                        break;
                    default :
                        // 下一代，对方为父亲
                        level=relativeLevel+1;
                        rank=1;
                        fatherId=relativeId;
                        break;
                }
            }
            cursor.close();
        }
        // The id is generated only after the lookup, and the insert uses whatever placement was
        // chosen above, whether or not the relative was found.
        newId= AppUtil.generateId("1");
        ContentValues values = new ContentValues();
        values.put("id",newId);
        values.put("jpid", jpid);
        values.put("cname", pname);
        values.put("gender", "1");
        values.put("zrlevel", level);
        values.put("zrrank", rank);
        values.put("fatherid", fatherId);
        values.put("motherid", motherId);
        db.insert("data1", "id", values);
        dbHelper.closeDatabase();
        return newId;
    }

    /**
     * Returns every relationitem row as 'code|dscr', sorted by code. With no rows the result is a
     * one-element array holding an empty string, not an empty array, so a length of 1 does not by
     * itself mean one item exists.
     */
    public static String[] listRelationItems( ) {
        String[] result={""};
        DatabaseHelper dbHelper = new DatabaseHelper(appContext, true);
        SQLiteDatabase db = dbHelper.getDatabase();

        Cursor cursor = db.rawQuery("select * from relationitem order by code", null);
        if (cursor != null && cursor.moveToFirst()) {
            // The array is sized from getCount, so cnt stays within bounds while the loop walks
            // every row.
            result=new String[cursor.getCount()];
            int cnt=0;
            cursor.moveToFirst();
            while(! cursor.isAfterLast()) {
               String item=cursor.getString(cursor.getColumnIndex("code"))+"|"+cursor.getString(cursor.getColumnIndex("dscr")) ;
               result[cnt]= item;
                cursor.moveToNext();
                cnt++;
            }
        }
        cursor.close();
        dbHelper.closeDatabase();

        return result;
    }

    /**
     * Lists files whose createby equals createdBy as 'id|jptitle', sorted by id, with a helper
     * built from the passed context rather than the static one; no match yields the one-element
     * {""} array.
     */
    public static String[] listFilesByCreator(Context context,String createdBy) {
        String[] result={""};

        DatabaseHelper dbHelper = new DatabaseHelper(context, true);
        SQLiteDatabase db = dbHelper.getDatabase();

        Cursor cursor = db.rawQuery("select id, jptitle from file1 where  createby=? order by id", new String[]{createdBy});
        if (cursor != null && cursor.moveToFirst()) {
            result=new String[cursor.getCount()];

            int cnt=0;
            cursor.moveToFirst();
            while(! cursor.isAfterLast()) {
                String item=cursor.getString(cursor.getColumnIndex("id"))+"|"+cursor.getString(cursor.getColumnIndex("jptitle")) ;
                result[cnt]= item;
                cursor.moveToNext();
                cnt++;
            }
        }
        cursor.close();
        dbHelper.closeDatabase();

        return result;
    }

    /**
     * Returns people of jpid within two generations of zrlevel, as 'id| cname| birthday|男 or 女|
     * 第N代'; both bounds are exclusive, so zrlevel 5 keeps levels 3 to 7. Rows sort by level, then
     * rank, then gender, and an empty jpid or no match returns {""}.
     */
    public static String[] listPeopleByLevel(String jpid, int zrlevel) {
        String[] result={""};
        if(jpid.isEmpty()) {
            return result;
        }

        DatabaseHelper dbHelper = new DatabaseHelper(appContext, true);
        SQLiteDatabase db = dbHelper.getDatabase();

        Cursor  cursor = db.rawQuery("select id, cname,birthday,gender,zrlevel from data1 where jpid=? and zrlevel>" + (zrlevel - 3) + "  and zrlevel<" + (zrlevel + 3) + " order by zrlevel,zrrank,gender", new String[]{jpid});


        if (cursor != null && cursor.moveToFirst()) {
            result=new String[cursor.getCount()];
            int cnt=0;
            cursor.moveToFirst();

            while(! cursor.isAfterLast()) {
                String id=cursor.getString(cursor.getColumnIndex("id"));
                String cname=cursor.getString(cursor.getColumnIndex("cname"));
                String birthday=cursor.getString(cursor.getColumnIndex("birthday"));
                String gender=cursor.getString(cursor.getColumnIndex("gender"));
                String zl=cursor.getString(cursor.getColumnIndex("zrlevel"));
                // Gender '1' after trimming shows as 男, and any other value as 女.
                String item=id+"| "+cname+"| "+birthday+"|"+(gender.trim().equals("1")?"男":"女")+"| 第"+zl+"代";
                result[cnt]= item;
                cursor.moveToNext();
                cnt++;
            }
        }
        cursor.close();
        dbHelper.closeDatabase();


        return result;
    }

    /**
     * 按性别列出上一代（zrlevel-1，最小为0）的人员
     * gender为"man"时查男性，否则查女性
     */

    public static String[] listPeopleByLevelAndGender(String jpid, int zrlevel,String gender) {
        String[] result={""};
        // Example: zrlevel 4 with gender 'Man' queries level 3 and gender '1'; zrlevel 0 queries
        // level 0, not -1, because of the clamp below.
        zrlevel=zrlevel-1;
        if(zrlevel<0) {
            zrlevel=0;
        }
        String strgender="man".equals(gender.toLowerCase())?"1":"2";

        if(jpid.isEmpty()) {
            return result;
        }

        DatabaseHelper dbHelper = new DatabaseHelper(appContext, true);
        SQLiteDatabase db = dbHelper.getDatabase();

        // Matches one exact level and gender and returns 'id|cname|birthday' entries sorted by id,
        // or {""} when none match.
        Cursor  cursor = db.rawQuery("select id, cname,birthday from data1 where jpid=? and zrlevel=" + zrlevel + " and gender='"+strgender+"' order by id", new String[]{jpid});
        if (cursor != null && cursor.moveToFirst()) {
            result=new String[cursor.getCount()];
            int cnt=0;
            cursor.moveToFirst();
            while(! cursor.isAfterLast()) {
                String item=cursor.getString(cursor.getColumnIndex("id"))+"|"+cursor.getString(cursor.getColumnIndex("cname"))+"|"+cursor.getString(cursor.getColumnIndex("birthday")) ;
                result[cnt]= item;
                cursor.moveToNext();
                cnt++;
            }
        }
        cursor.close();
        dbHelper.closeDatabase();

        return result;
    }

    /**
     * Lists every person of jpid, or with onlySameSurname true only those whose samesurname is 1,
     * in the same 'id| cname| birthday|男 or 女| 第N代' form as listPeopleByLevel. Sorting by zrlevel
     * and then homeid groups each generation by household before rank and gender.
     */
    public static String[] listMembers(String jpid,Boolean onlySameSurname) {
        String[] result={""};
        if(jpid.isEmpty()) {
            return result;
        }

        DatabaseHelper dbHelper = new DatabaseHelper(appContext, true);
        SQLiteDatabase db = dbHelper.getDatabase();

        String sql="";
        if(onlySameSurname) {
            sql="select id, cname,birthday,homeid,gender,zrlevel,samesurname from data1 where jpid=? and samesurname=1 order by zrlevel,homeid,zrrank,gender";
        }
        else {
            sql="select id, cname,birthday,homeid,gender,zrlevel from data1 where jpid=? order by zrlevel,homeid,zrrank,gender";
        }

        Cursor cursor = db.rawQuery(sql, new String[]{jpid});
        if (cursor != null && cursor.moveToFirst()) {
            result=new String[cursor.getCount()];
            int cnt=0;
            cursor.moveToFirst();

            while(! cursor.isAfterLast()) {
                String id=cursor.getString(cursor.getColumnIndex("id"));
                String cname=cursor.getString(cursor.getColumnIndex("cname"));
                String birthday=cursor.getString(cursor.getColumnIndex("birthday"));
                String gender=cursor.getString(cursor.getColumnIndex("gender"));
                String zl=cursor.getString(cursor.getColumnIndex("zrlevel"));
                String item=id+"| "+cname+"| "+birthday+"|"+(gender.trim().equals("1")?"男":"女")+"| 第"+zl+"代";
                result[cnt]= item;
                cursor.moveToNext();
                cnt++;
            }
        }
        cursor.close();
        dbHelper.closeDatabase();

        return result;
    }

    /**
     * Returns the person's zrlevel in jpid, or 0 when no row matches, so a missing person cannot
     * be told apart from one stored at level 0.
     */
    public  static int getZrlevel(long personId,long jpid) {
        int zrlevel=0;
        DatabaseHelper dbHelper = new DatabaseHelper(appContext, true);
        SQLiteDatabase db = dbHelper.getDatabase();
        Cursor cursor = db.rawQuery("select id, cname,zrlevel from data1 where id="+personId+" and jpid="+jpid, null);
        if (cursor != null && cursor.moveToFirst()) {
            zrlevel= cursor.getInt(cursor.getColumnIndex("zrlevel"));
        }
        cursor.close();

        dbHelper.closeDatabase();
        return zrlevel;
    }

    /**
     * Finds people in jpid and appends the result to pinfo, which is not cleared first. A numeric
     * query is an exact id match: a hit appends the name and returns 1. Any other query matches
     * rows whose cname followed by lastname contains it, with the pattern bound as a parameter:
     * one match appends its id and returns 2, several append 'id|cname|birthday;' each in name
     * order and return 3. No match, a zero jpid, or a null or empty query returns 0.
     */
    public static  int searchPerson(long jpid,String query,StringBuilder pinfo) {
        int rc = 0;
        if( (jpid==0) ||(query==null) ||(query.isEmpty()) ) {
            return rc;
        }
        String p="";
        DatabaseHelper dbHelper = new DatabaseHelper(appContext, true);
        SQLiteDatabase db = dbHelper.getDatabase();
        Cursor cursor=null;
        if (AppUtil.isNumeric(query)) {
            cursor = db.rawQuery("select id, cname from data1 where jpid="+jpid+" and id="+Long.parseLong(query), null);
            if (cursor != null && cursor.moveToFirst()) {
                p = cursor.getString(cursor.getColumnIndex("cname"));
                pinfo.append(p);
                rc=1;
            }
            cursor.close();
        }
        else {
            cursor = db.rawQuery("select id, cname,birthday from data1 where jpid="+jpid+" and cname||lastname like ? order by cname", new String[]{"%" + query + "%"});

            if (cursor != null && cursor.moveToFirst()) {
                // Example: a text query matching rows 101 and 102 appends
                // '101|name|birthday;102|name|birthday;' and returns 3, while a single match would
                // append just its id.
                if(cursor.getCount()>1) {
                    cursor.moveToFirst();
                    while(! cursor.isAfterLast()) {
                        String id=   cursor.getString(cursor.getColumnIndex("id"));
                        String title= cursor.getString(cursor.getColumnIndex("cname"));
                        String dob = cursor.getString(cursor.getColumnIndex("birthday"));
                        pinfo.append(id+"|"+title+"|"+dob+";");

                        cursor.moveToNext();
                    }
                    rc=3;
                }
                else // only one record found
                {
                    pinfo.append(cursor.getString(cursor.getColumnIndex("id")));
                    rc=2;
                }
            }
            cursor.close();
        }

        dbHelper.closeDatabase();
        return rc;
    }

    /**
     * Counts data1 rows whose fatherid text equals the trimmed fatherId, across every jpid; with
     * countAll false only rows with gender 1 are counted. Null, empty or non-numeric ids return 0
     * without a query, and only fatherid is matched, unlike listChildren which also checks
     * motherid.
     */
    public static  int countChildren(String fatherId,boolean countAll ) {
        int c = 0;
        if((fatherId==null) ||( fatherId.isEmpty()) ||     (!AppUtil.isNumeric(fatherId)) ) {
            return c;
        }
        DatabaseHelper dbHelper = new DatabaseHelper(appContext, true);
        SQLiteDatabase db = dbHelper.getDatabase();
        Cursor cursor;
        if (countAll) {
            cursor = db.rawQuery("select count(*) as hc from data1 where fatherid='"+fatherId.trim()+"'", null);
        }
        else { // 只统计男性
            cursor = db.rawQuery("select count(*) as hc from data1 where fatherid='"+fatherId.trim()+"' and gender=1", null);
        }
        if (cursor != null && cursor.moveToFirst()) {
            c = cursor.getInt(cursor.getColumnIndex("hc"));
        }
        cursor.close();
        dbHelper.closeDatabase();

        return c;
    }

    /**
     *  获取关系名字
     */

    public static String getRelationName(String code) {
        // Returns dscr of the first relationitem row with this code, or an empty string for a
        // blank code or no match; the code is bound as a parameter and need not be numeric, unlike
        // in getRelationDescription.
        String result="";
        if(code.trim().equals("")) {
            return result;
        }
        DatabaseHelper dbHelper = new DatabaseHelper(appContext, true);
        SQLiteDatabase db = dbHelper.getDatabase();

        Cursor cursor = db.rawQuery("select * from relationitem where code=? order by code", new String[]{code});
        if (cursor != null && cursor.moveToFirst()) {
            result=cursor.getString(cursor.getColumnIndex("dscr")) ;
        }
        cursor.close();
        dbHelper.closeDatabase();


        return result;
    }

    /**
     *  获取关系名字，关系代码须为数字
     */

    public static String getRelationDescription(String code) {
        // Null, empty or non-numeric codes return an empty string before the database is opened;
        // otherwise the first matching row's dscr is returned, or an empty string when none
        // matches.
        String result="";
        if(code==null) {
            return result;
        }
        if(  code.isEmpty()) {
            return result;
        }
        if(!AppUtil.isNumeric(code)) {
            return result;
        }
        DatabaseHelper dbHelper = new DatabaseHelper(appContext, true);
        SQLiteDatabase db = dbHelper.getDatabase();

        Cursor cursor = db.rawQuery("select * from relationitem where code=?", new String[]{code});
        if (cursor != null && cursor.moveToFirst()) {
            result=cursor.getString(cursor.getColumnIndex("dscr")) ;
        }
        cursor.close();
        dbHelper.closeDatabase();

        return result;
    }


}
