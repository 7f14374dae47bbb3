/*
 * Builds a family-tree diagram in two passes over one shared List of Person objects. loadTree
 * walks generation by generation from a root member, loading each member and their spouses from
 * the database and tagging them with depth and relationType "1" (direct member) or "2" (spouse).
 * layoutTree then uses countNodesPerLevel to size each generation's row, gives every card a
 * rectangle, and writes the canvas width and height into the caller's StringBuilders.
 */
package eltabex.txjiapu;

import android.database.Cursor;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

//自定义类，实现加载谱系树功能
public class FamilyTree {
    /*
    计算族谱树结构，将树结构所有成员信息保存至列表list。
     */
    public static List<Person> loadTree(long jpId, long rootPid, int maxLevel) {

        //----------------------------变量定义------------------------------------
        int level = -1;
        String id = "";
        List<String> pids = new ArrayList<String>();//下层
        List<String> childPids= new ArrayList<String>();//今层
        List<String> spouseids = new ArrayList<String>();

        List<Person> list = new ArrayList <Person>();
        //----------------------------初始化------------------------------------
        Person person;
        DatabaseHelper dbh = new DatabaseHelper(FamilyDb.appContext, true);
        //查询数据表中记录总数
        Cursor cur = dbh.getDatabase().rawQuery("select count(*) from data1 where jpid=" + jpId + " and id=" + rootPid, null);
        cur.moveToFirst();
        // When the root row is missing from this genealogy, an empty list is returned. The count
        // connection is closed either way, and each Person constructor below opens its own.
        if (cur.getInt(0) < 1) {
            cur.close();
            dbh.closeDatabase();
            return list;
        }
        cur.close();
        dbh.closeDatabase();
        // nodeNumbers has maxLevel rows, so maxLevel must be at least 1, because generation 0 is
        // always counted once the root exists.
        int[][] nodeNumbers = new int[maxLevel][2];
        //----------------------------初始化完成---------------------------------

        //添加一开始的节点--级别(即齿数)为0，将根节点加入此集合
        childPids.add(String.valueOf(rootPid));
        level = 0;

        // This is a breadth-first loop: childPids holds the current generation and pids collects
        // the next. With maxLevel 3, depths 0, 1 and 2 are loaded. The loop ends when level
        // reaches 3, or earlier if a generation has no children.
        while (childPids.size() > 0) {
            //清空下层节点list
            pids.clear();
            for (int i = 0; i < childPids.size(); i++) {
                id = childPids.get(i);
                if (id != "") {
                    //从数据库载入该节点成员信息
                    person = new Person(jpId, Long.parseLong(id));
                    person.relationType = "1";
                    person.depth = level;

                    spouseids = person.spouseIds;//元素：id！
                    List<String> childIds = person.childIds;//载入子女id
                    //成员信息加入集合list
                    list.add(person);
                    nodeNumbers[level][0]++;

                    //-----------该人配偶的信息添加到list---------------------------
                    if (spouseids != null) {
                        for (int j = 0; j < spouseids.size(); j++) {
                            String spouseid = spouseids.get(j);
                            if (spouseid != "") {
                                //该配偶信息加载：id，依然是原层！
                                person = new Person(jpId, Long.parseLong(spouseid));
                                person.relationType = "2";
                                person.depth = level;

                                list.add(person);
                                nodeNumbers[level][1]++;
                            }
                        }

                    }
                    //------------------配偶信息获取完成-------------------------


                    //子女id加入下层节点list
                    if (childIds != null && childIds.size() > 0) {
                        // pids is not deduplicated, so a child id listed twice becomes two Person
                        // entries.
                        pids.addAll(childIds);
                    }

                }//if(id!="")
            }//查找下级子成员

            /*--------下级子成员查找处理完成,活动节点更替----------
               （循环节点：清空节点list，增加该节点所有子成员id
                来递进下一个层级，作为循环的下一个节点）
            */
            level ++;
            if (level == maxLevel) {
                break;
            }
            //下层id复制为今层，进入下一层级
            childPids.clear();
            for (int i = 0; i < pids.size(); i++) {
                id = pids.get(i);
                if (id != "") {
                    childPids.add(id);
                }
            }
        }
        return list;
    }//loadTree

    /*
        函数功能：定位并标记成员--对tree中所有成员重新进行定位操作
     */
    public static List<Person> layoutTree(List<Person> tree, int maxLevel, Map<String,String> cardSize, StringBuilder outW, StringBuilder outH) {
        // Rows run from depth 0 downward. Each direct member sits on the row's top line, with its
        // spouses side by side on a second line directly below, starting at the member's x. The
        // list is changed in place and returned.
        int[][] nodeNumbers;
        float leftPadding=1;
        float topPadding=1;
        float treeWidth=0;
        float cardWidth;
        float cardHeight;
        float h_gap;
        float v_gap;
        float v_step;
        float v_gap_crude;

        List<String> personIds = new ArrayList<String>();

        //------------------------------获取成员信息------------------------------------
        Person person;
        //判断tree树是否为空
        if (tree==null) {
            return null;
        }else{
            RectF bounds;
            float x;//x坐标，同时作为右轴坐标；
            float y;//y坐标，同时作为下轴坐标。

            //获取各层级成员数，返回数组 格式：depth，0,1，分别为正主、配偶的数量。
            nodeNumbers = countNodesPerLevel(tree,maxLevel);
            int maxWidth = 0;
            // maxWidth, the widest row measured in card columns, sets the canvas width. Narrower
            // rows are centred below.
            for (int j = 0; j <= maxLevel; j++) {
                if (nodeNumbers[j][0] > maxWidth) maxWidth = nodeNumbers[j][0];//最多正偶数
                if (nodeNumbers[j][1] > maxWidth) maxWidth = nodeNumbers[j][0];//最多正偶数
                if (nodeNumbers[j][0] + nodeNumbers[j][2] > maxWidth) maxWidth = nodeNumbers[j][0] + nodeNumbers[j][2];//最多正偶数、耦合与横成员数
            }
            //获取卡片长宽及间隔
            Paint textPaint = new Paint();
            textPaint.setTextSize(18);
            // By default the card width fits a four-character name at text size 18, the horizontal
            // gap is half a character, and the card height is AppUtil.dp(18) with half of that as
            // the vertical gap.
            cardWidth = textPaint.measureText("欧阳一秀");//一个卡片在水平方向的宽度
            cardHeight = AppUtil.dp(18);//1个卡片在垂直方向的高度
            h_gap = textPaint.measureText("欧") / 2;//水平方向上个卡片间的间隔
            v_gap = AppUtil.dp(18) / 2;//垂直方向上相邻卡片间的间隔
            // One generation holds a member line and a spouse line plus three gaps: one between
            // the lines and two before the next generation.
            v_step=cardHeight*2+3*v_gap; //垂直方向上每层的相邻元素间距离
            //增加间距---------------------------------
            v_gap_crude = AppUtil.dp(18) * 3; //距边框远
            //--------------------------------------------------------
            if (cardSize!=null) {
                String s = cardSize.get("cardwidth");
                cardWidth = Float.parseFloat(s);
                s = cardSize.get("cardheight");
                cardHeight = Float.parseFloat(s);
                v_step=2*cardHeight+3*v_gap;
            }
            //计算当前类型族谱的实际尺寸
            treeWidth = 2 * leftPadding + (maxWidth + 1) * (cardWidth + h_gap);
            outW.append(treeWidth);
            x=leftPadding;
            y=topPadding+v_gap_crude+v_gap;
            //------------对该层中的所有成员进行定位----------------
            for (int j = 0; j <= maxLevel; j++) {//按层次t从高到低  遍历
                int maxRowx = 0;
                //计算，该层中第一个正偶（人物）定位xy中的x位置，
                float  rowPadding = (treeWidth - 2 * leftPadding - (cardWidth + h_gap) * (nodeNumbers[j][0] + nodeNumbers[j][2])) / 2;//剩余空隙宽度 的一半(两侧，部分)
                x=leftPadding+rowPadding;
                //对之前计算的tree中每个成员进行遍历
                for (int k = 0; k < tree.size(); k++) {
                    person = tree.get(k);
                    if (person.depth==j && person.relationType=="1"){
                        maxRowx++;

                        //重置坐标，为当前卡片预留空（右轴、下轴坐标）。
                        bounds = new RectF(x,y,x+cardWidth,y+cardHeight);
                        // positionX receives the row's y and positionY the column's x, while
                        // bounds holds the same corner as (x, y). Readers of these fields must
                        // follow that pairing.
                        tree.get(k).positionX=y;
                        tree.get(k).positionY=x;
                        tree.get(k).cardWidth=cardWidth;
                        tree.get(k).cardHeight=cardHeight;
                        tree.get(k).bounds=bounds;
                        //获取成员配偶数
                        List<String> spouseids = tree.get(k).spouseIds;
                        int spouseNumber = spouseids.size();
                        if (spouseNumber>0) {
                            float spouseX=x;
                            for (int s = 0; s < spouseNumber; s++) {
                                String spouseId = spouseids.get(s).trim();
                                // Each spouse id is matched by scanning the whole list on trimmed
                                // personId. Every match is placed and moves spouseX one column
                                // right.
                                for (int m = 0; m < tree.size(); m++) {
                                    if (tree.get(m).personId.trim().equals(spouseId)) {
                                        float spouseY = y + v_gap + cardHeight;
                                        maxRowx++;
                                        //重置坐标，为当前卡片预留空间（左、右轴、上、下轴坐标）。
                                        bounds = new RectF(spouseX,spouseY,spouseX+cardWidth,spouseY+cardHeight);
                                        tree.get(m).positionY=spouseX;
                                        tree.get(m).positionX=spouseY;
                                        tree.get(m).cardWidth=cardWidth;
                                        tree.get(m).cardHeight=cardHeight;
                                        tree.get(m).bounds=bounds;
                                        spouseX=spouseX+cardWidth+h_gap;
                                    }

                                }
                            }
                            // A member with n spouses takes n columns, the same count
                            // countNodesPerLevel gives. For n = 2 with 81-unit columns, x advances
                            // by 162.
                            x=cardWidth+h_gap+(cardWidth+h_gap)*(spouseNumber-1)+x;
                        } else {
                            x=cardWidth+h_gap+x;
                        }//if(spouses.size()>0)
                    }//if (relationType==1)
                }//for k
                // Generations without direct members add no height. A generation without spouses
                // advances by cardHeight + 2*v_gap instead of the full v_step.
                if(nodeNumbers[j][0]>0){
                    //进入下一层
                    y+=v_step;
                    if (nodeNumbers[j][1]==0) y-=v_gap+cardHeight;//仅当无配偶的层中，减去卡片上空缺
                }
            }//for(int j = 0; j <= maxLevel; j++)
            // The bottom margin adds topPadding, v_gap and two thirds of v_gap_crude, that is
            // AppUtil.dp(18)*2.
            y=y+topPadding+v_gap+(2*(v_gap_crude)/3);

            outH.append(y);
        }
        return tree;
    }//layoutTree

    /*
        新建counts二维数组，列号：层，行号，正偶数及上行耦合、横成员数。
        每层成员数计算。返回各层级成员数
    */
    public static int[][] countNodesPerLevel(List<Person> tree, int maxLevel) {
        // Rows cover depths 0 through maxLevel. Column 0 counts card columns used by direct
        // members, column 1 counts spouse entries, and column 2 is never incremented here.
        int[][] counts=new int[maxLevel+1][3];//列号：层，行号，正偶数及上行耦合、横成员数。
        if (tree==null) {
            return null;
        }
        Person person=new Person();
        for (int i = 0; i <= maxLevel; i++) {
            counts[i][0]=0;
            counts[i][1]=0;
            counts[i][2]=0;
            for (int j = 0; j < tree.size(); j++) {
                person = tree.get(j);
                int d1=(person.depth == i ? 1 : 0);
                int d2=(person.relationType == "1" ? 1 : 0);
                // A direct member takes one column plus one per spouse beyond the first. So 0 or 1
                // spouse gives 1 column and 3 spouses give 3, matching how layoutTree advances x.
                if ((d1 & d2) != 0) {
                    counts[i][0]++;
                    if (person.spouseIds.size() > 0)
                        counts[i][0]+=(person.spouseIds.size()-1);
                    //为空，零个
                    else counts[i][0]+=0;
                }
                d1=(person.depth == i ? 1 : 0);
                d2=(person.relationType != "1" ? 1 : 0);
                if ((d1 & d2) != 0) {
                    counts[i][1]++;
                }
            }
        }
        return counts;
    }//countNodesPerLevel
}//class
