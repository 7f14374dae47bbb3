/*
 * Holds one genealogy member as public fields, filled from the data1 row matching a genealogy id
 * and member id. Spouse, child and parent id lists come through FamilyDb, while FamilyTree sets
 * relationType, depth and the layout fields afterwards.
 */
package eltabex.txjiapu;

import android.database.Cursor;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

//类数据封装的一般形式
public class Person {
    public String personId = "";
    public String name = "";
    public String relationType = "1";
    public String photoPath = "";
    public int zrLevel = 0;
    public int rank = 0;
    public int depth = 0;
    public String gender = "1";
    public boolean sameSurname = true;
    public boolean alive = false;
    public String birthday = "";
    public String endDate = "";


    //位置
    public float positionX=0;
    public float positionY=0;

    //卡片尺寸
    public float cardWidth=50;
    public float cardHeight=30;

    //卡片边界
    public RectF bounds;

    public String fatherId = "";
    public String motherId = "";
    public List<String> spouseIds = new ArrayList<String>();//配偶id集合
    public List<String> childIds = new ArrayList<String>();//集合，保存子女Id的数组

    public List<String> parentIds = new ArrayList<String>();

    public Person() {

    }
    public Person(long jpId, long pId) {
        load(jpId, pId);
    }
    /**
     * load can reuse an object. personId, name and the spouse and child lists are reset first, so
     * when no row matches they come back empty while the other fields keep earlier values.
     */
    public void load(long jpId, long pId) {
        personId = "";
        name = "";
        spouseIds.clear();
        childIds.clear();
        DatabaseHelper dbh = new DatabaseHelper(FamilyDb.appContext, true);
        String sql = "select * from data1 where jpid="+jpId+" and id="+pId;
        Cursor cur = dbh.getDatabase().rawQuery(sql, null);

        if (cur != null && cur.moveToFirst()) {
            // personId is assigned only when a row is found.
            personId = String.valueOf(pId);
            name = cur.getString(cur.getColumnIndex("cname"));
            photoPath= cur.getString(cur.getColumnIndex("photopath"));
            zrLevel = cur.getInt(cur.getColumnIndex("zrlevel"));
            rank = cur.getInt(cur.getColumnIndex("zrrank"));
            sameSurname = (cur.getInt(cur.getColumnIndex("samesurname")) == 1);
            alive = (cur.getInt(cur.getColumnIndex("livestatus")) == 1);
            gender = cur.getString(cur.getColumnIndex("gender"));
            birthday = cur.getString(cur.getColumnIndex("birthday"));
            endDate = cur.getString(cur.getColumnIndex("enddate"));
            // Layout fields go back to the 50 by 30 default card so a reused object drops any
            // earlier position.
            positionX=0;
            positionY=0;
            cardWidth=50;
            cardHeight=30;
            bounds = new RectF(0,0,50,30);

            fatherId = cur.getString(cur.getColumnIndex("fatherid"));
            motherId = cur.getString(cur.getColumnIndex("motherid"));
            // These lists are replaced by the ones FamilyDb returns rather than filled in place.
            spouseIds = FamilyDb.listKinships(jpId,pId);

            childIds = FamilyDb.listChildren(jpId,pId);

            parentIds = FamilyDb.listRelations(jpId,pId);
        }
        cur.close();
        dbh.closeDatabase();
    }
}
