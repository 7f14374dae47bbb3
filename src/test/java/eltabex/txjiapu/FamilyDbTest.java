/*
 * Exercises FamilyDb and FamilyTree directly against the database left by AppHost.prepare. The
 * tests cover adding people, parent and spouse links with their return codes, home-id sharing,
 * searches, relatives created from a relation code, and the tree's loading and row layout. A last
 * test drives two search screens with apostrophes in the query.
 */
package eltabex.txjiapu;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The rules the member screens rest on: FamilyDb's links and lookups, FamilyTree's layout, the searches. */
@RunWith(RobolectricTestRunner.class)
public class FamilyDbTest {

    /**
     * The same genealogy id in both forms, because some FamilyDb calls take it as a string and
     * others as a long.
     */
    private static final String JP = "12345";
    private static final long jp = 12345;
    private DatabaseHelper db;

    @Before
    public void setUp() {
        AppHost.prepare();
        new FamilyDb(RuntimeEnvironment.getApplication());
        db = new DatabaseHelper(RuntimeEnvironment.getApplication(), true);
    }

    private String add(String name, int level, String gender, int sameSurname) {
        // After the add, gender and same-surname are written directly and homeid becomes "h" plus
        // the name, so the home-id assertions have known values.
        String id = FamilyDb.addPerson(JP, name, "", level);
        db.getDatabase().execSQL("update data1 set gender=?, samesurname=?, homeid=? where id=?",
                new Object[]{gender, sameSurname, "h" + name, id});
        return id;
    }

    private String column(String id, String column) {
        return db.queryColumns("select id, " + column + " from data1 where id=" + id, "id", column).get(0).get(column).toString();
    }

    private static long l(String id) {
        return Long.parseLong(id);
    }

    @Test
    public void parentsAreSetOnlyWhenEmpty() {
        String child = add("子", 2, "1", 1);
        String father = add("父", 1, "1", 1);
        String other = add("叔", 1, "1", 1);
        String mother = add("母", 1, "2", 0);
        // Return codes are 0 when the child id is 0 or unknown, 1 when the field was empty and is
        // now set, and 2 when it was already filled and is left alone.
        assertEquals(0, FamilyDb.setFatherIfEmpty(jp, 0, l(father)));
        assertEquals(0, FamilyDb.setFatherIfEmpty(jp, 99999, l(father)));
        assertEquals(1, FamilyDb.setFatherIfEmpty(jp, l(child), l(father)));
        // Setting the father also copies his id into the child's homeid; setting the mother leaves
        // homeid unchanged, as the check after her shows.
        assertEquals(father, column(child, "homeid"));
        assertEquals(2, FamilyDb.setFatherIfEmpty(jp, l(child), l(other)));
        assertEquals(father, column(child, "fatherid"));
        assertEquals(1, FamilyDb.setMotherIfEmpty(jp, l(child), l(mother)));
        assertEquals(2, FamilyDb.setMotherIfEmpty(jp, l(child), l(other)));
        assertEquals(mother, column(child, "motherid"));
        assertEquals(father, column(child, "homeid"));
        assertEquals(List.of(child), FamilyDb.listChildren(jp, l(father)));
        assertEquals(List.of(child), FamilyDb.listChildren(jp, l(mother)));
        // countChildren with true counts the child under the father but not under the mother,
        // while listChildren finds the child under both.
        assertEquals(1, FamilyDb.countChildren(father, true));
        assertEquals(0, FamilyDb.countChildren(mother, true));
    }

    @Test
    public void relationsAreAddedOnceAndShareAHome() {
        String husband = add("夫", 1, "1", 1);
        String wife = add("妻", 1, "2", 0);
        // addRelation uses the same codes, and a pair already linked in either order reports 2.
        assertEquals(0, FamilyDb.addRelation(jp, 0, l(wife)));
        assertEquals(1, FamilyDb.addRelation(jp, l(wife), l(husband)));
        assertEquals(2, FamilyDb.addRelation(jp, l(husband), l(wife)));
        assertEquals(List.of(husband), FamilyDb.listKinships(jp, l(wife)));
        assertEquals(List.of(wife), FamilyDb.listKinships(jp, l(husband)));
        // the wife is not of the surname: she takes the husband's home
        assertEquals("h夫", column(wife, "homeid"));
        // Entries read id:label, so the part after the colon names the kind of link.
        assertEquals("配偶", FamilyDb.listRelationsWithNames(jp, l(husband)).get(0).split(":")[1]);

        // neither of the surname: the man passes his home on; two women keep theirs
        String man = add("甲", 1, "1", 0);
        String woman = add("乙", 1, "2", 0);
        String woman2 = add("丙", 1, "2", 0);
        // When neither partner is of the surname, syncHomeId copies the man's homeid to the woman.
        // Between two women nothing moves, and an id of 0 returns 0.
        assertEquals(1, FamilyDb.syncHomeId(jp, l(woman), l(man)));
        assertEquals("h甲", column(woman, "homeid"));
        FamilyDb.syncHomeId(jp, l(woman2), l(woman));
        assertEquals("h丙", column(woman2, "homeid"));
        assertEquals(0, FamilyDb.syncHomeId(jp, 0, l(man)));
    }

    @Test
    public void personsAreFoundByIdNameOrSeveralNames() {
        String a = add("张明", 1, "1", 1);
        String b = add("张亮", 1, "1", 1);
        StringBuilder found = new StringBuilder();
        // searchPerson returns 1 for an exact id, with the name in found, and 2 for a single name
        // match, with its id in found. It returns 3 for several matches, with their ids joined by
        // semicolons, and 0 for no match, an empty query or genealogy 0.
        assertEquals(1, FamilyDb.searchPerson(jp, a, found));
        assertEquals("张明", found.toString());
        found = new StringBuilder();
        assertEquals(2, FamilyDb.searchPerson(jp, "亮", found));
        assertEquals(b, found.toString());
        found = new StringBuilder();
        assertEquals(3, FamilyDb.searchPerson(jp, "张", found));
        assertEquals(2, found.toString().split(";").length);
        assertEquals(0, FamilyDb.searchPerson(jp, "李", new StringBuilder()));
        assertEquals(0, FamilyDb.searchPerson(jp, "", new StringBuilder()));
        assertEquals(0, FamilyDb.searchPerson(0, "张", new StringBuilder()));
    }

    @Test
    public void quickCreatedRelativesArePlacedByTheirCode() {
        String anchor = FamilyDb.addPerson(JP, "本人", "", 5);
        // The anchor gets rank 3 so the sibling can be seen to copy it.
        db.getDatabase().execSQL("update data1 set zrrank=3 where id=" + anchor);
        // Code 10 adds a parent one level above the anchor (5 gives 4) without linking the anchor
        // to it. Code 21 adds a sibling at the same level and rank, and code 30 adds a child one
        // level below with the anchor as father.
        String parent = FamilyDb.addPersonWithRelation(JP, "父", "", anchor, "10");
        assertEquals("4", column(parent, "zrlevel"));
        assertEquals("", column(parent, "fatherid"));
        String sibling = FamilyDb.addPersonWithRelation(JP, "兄", "", anchor, "21");
        assertEquals("3", column(sibling, "zrrank"));
        assertEquals("5", column(sibling, "zrlevel"));
        String child = FamilyDb.addPersonWithRelation(JP, "子", "", anchor, "30");
        assertEquals("6", column(child, "zrlevel"));
        assertEquals(anchor, column(child, "fatherid"));
        // An unknown anchor falls back to level 1, and an empty name creates nothing and returns
        // an empty string.
        String stranger = FamilyDb.addPersonWithRelation(JP, "客", "", "99999", "30");
        assertEquals("1", column(stranger, "zrlevel"));
        assertEquals("", FamilyDb.addPersonWithRelation(JP, "", "", anchor, "30"));
    }

    @Test
    public void treeIsLoadedByGenerationAndLaidOutRowByRow() {
        String father = add("父", 1, "1", 1);
        String mother = add("母", 1, "2", 0);
        FamilyDb.addRelation(jp, l(father), l(mother));
        String son = FamilyDb.addPersonWithRelation(JP, "子", "", father, "30");
        String daughter = FamilyDb.addPersonWithRelation(JP, "女", "", father, "30");
        String grandson = FamilyDb.addPersonWithRelation(JP, "孙", "", son, "30");

        List<Person> tree = FamilyTree.loadTree(jp, l(father), 5);
        // Five persons come back. The anchor is first with relationType 1 and the spouse second
        // with 2, both at depth 0; the two children are at depth 1 and the grandson at depth 2.
        assertEquals(5, tree.size());
        assertEquals("1", tree.get(0).relationType);
        assertEquals("2", tree.get(1).relationType);
        assertEquals(mother, tree.get(1).personId);
        assertEquals(0, tree.get(1).depth);
        assertEquals(2, tree.get(4).depth);
        // A limit of 2 still holds both children, and a limit of 1 keeps only the couple at depth
        // 0.
        assertEquals(2, FamilyTree.loadTree(jp, l(father), 2).stream().filter(p -> p.depth == 1).count());
        assertEquals(2, FamilyTree.loadTree(jp, l(father), 1).size());

        int[][] counts = FamilyTree.countNodesPerLevel(tree, 5);
        // One row per depth. At depth 0 the anchor and the spouse fall in different columns, while
        // both children share the first column.
        assertArrayEquals(new int[]{1, 1, 0}, counts[0]);
        assertArrayEquals(new int[]{2, 0, 0}, counts[1]);
        assertArrayEquals(new int[]{1, 0, 0}, counts[2]);

        StringBuilder width = new StringBuilder();
        StringBuilder height = new StringBuilder();
        FamilyTree.layoutTree(tree, 5, null, width, height);
        Person top = tree.get(0);
        Person spouse = tree.get(1);
        Person first = tree.get(2);
        Person second = tree.get(3);
        // The spouse is stacked under the anchor with the same left edge, the children share a row
        // below her from left to right, and the grandson's row follows.
        assertTrue(spouse.bounds.top > top.bounds.bottom);
        assertEquals(top.bounds.left, spouse.bounds.left, 0.01);
        assertTrue(first.bounds.top > spouse.bounds.bottom);
        assertEquals(first.bounds.top, second.bounds.top, 0.01);
        assertTrue(second.bounds.left > first.bounds.right);
        assertTrue(tree.get(4).bounds.top > first.bounds.bottom);
        // The reported width and height enclose every card.
        assertTrue(Float.parseFloat(width.toString()) >= second.bounds.right);
        assertTrue(Float.parseFloat(height.toString()) > tree.get(4).bounds.bottom);
        assertEquals(daughter, second.personId);
        assertEquals(grandson, tree.get(4).personId);

        // a line deeper than the tree is wide keeps every card whole
        String below = FamilyDb.addPersonWithRelation(JP, "曾孙", "", grandson, "30");
        FamilyDb.addPersonWithRelation(JP, "玄孙", "", below, "30");
        tree = FamilyTree.loadTree(jp, l(father), 5);
        FamilyTree.layoutTree(tree, 5, null, new StringBuilder(), new StringBuilder());
        assertEquals(7, tree.size());
        for (Person person : tree) {
            // Each card's laid-out height must equal its own cardHeight, so a chain of five
            // generations is not squeezed.
            assertEquals(person.name, person.cardHeight, person.bounds.height(), 0.01);
        }
    }

    @Test
    public void searchesKeepQuotesInsideTheirText() {
        FamilyDb.addPerson(JP, "O'Neil", "", 1);
        MyApp app = (MyApp) RuntimeEnvironment.getApplication();
        // The members screen lists the genealogy held in MyApp, so its id is set first.
        app.setJpId(JP);
        ZurenActivity members = Robolectric.buildActivity(ZurenActivity.class).setup().get();
        ((EditText) members.findViewById(R.id.etSearch)).setText("O'Neil");
        // SearchList is called directly with no view. The apostrophe must match the one member and
        // leave the documents list empty without failing.
        members.SearchList(null);
        assertEquals(1, ((GridView) members.findViewById(R.id.gvZRList)).getAdapter().getCount());
        DocsActivity docs = Robolectric.buildActivity(DocsActivity.class).setup().get();
        ((EditText) docs.findViewById(R.id.etSearch)).setText("it's");
        docs.SearchList(null);
        assertEquals(0, ((ListView) docs.findViewById(R.id.lvList1)).getAdapter().getCount());
    }
}
