/*
 * Shows one member's family chart as a single picture. It loads the member's tree from the chosen
 * genealogy and lets FamilyTree set each person's card bounds and the canvas size. It then draws
 * lines and cards onto a bitmap and places that bitmap in an image view. The same picture, kept as
 * PNG bytes, goes to the zoom screen when the image is tapped.
 */
package eltabex.txjiapu;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import java.util.List;

/**
 * 族人的谱系树：画出本人、配偶和各代子女，点击图片放大。
 */
public class ZRTreeActivity extends android.support.v7.a.b {

    /** 最多画出的世代数 */
    private static final int maxLevel = 5;

    /**
     * PNG bytes of the drawn chart, set once in onCreate and sent as the "bitmap" extra on every
     * tap.
     */
    private byte[] picture;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        h().a(true);

        // 族人编号取自 "zrid"，没有时取当前选中的族人
        MyApp app = (MyApp) getApplication();
        long zrId = getIntent().getLongExtra("zrid", 0);
        // The stored member and genealogy ids are parsed as longs, so non-numeric text throws
        // NumberFormatException here.
        if (zrId == 0) zrId = Long.parseLong(app.getZurenId());
        long jpId = Long.parseLong(app.getJpId());
        new FamilyDb(this);

        List<Person> tree = FamilyTree.loadTree(jpId, zrId, maxLevel);
        StringBuilder width = new StringBuilder();
        StringBuilder height = new StringBuilder();
        // The two builders receive the picture's width and height as text, which are parsed back
        // on the next line.
        FamilyTree.layoutTree(tree, maxLevel, null, width, height);
        Bitmap bitmap = drawTree(tree, Float.parseFloat(width.toString()), Float.parseFloat(height.toString()));
        picture = AppUtil.bitmapToBytes(bitmap);

        ImageView imageView = new ImageView(this);
        imageView.setImageBitmap(bitmap);
        imageView.setScaleType(ImageView.ScaleType.FIT_START);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ZRTreeActivity.this, ImageZoomActivity.class);
                intent.putExtra("bitmap", picture);
                startActivity(intent);
            }
        });
        setContentView(imageView);
    }

    /**
     * 先画本人到配偶、子女的连线，再画每张卡片和姓名。男为蓝色，女为红色。
     */
    private Bitmap drawTree(List<Person> tree, float width, float height) {
        // Bitmap sizes must be positive, so an empty layout still gets a 1 by 1 picture.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, (int) width), Math.max(1, (int) height), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        Paint line = new Paint(Paint.ANTI_ALIAS_FLAG);
        line.setColor(Color.DKGRAY);
        line.setStrokeWidth(2);
        for (Person person : tree) {
            for (Person other : tree) {
                // Lines start only at relationType "1" persons. Each runs from the bottom centre
                // of that card to the top centre of a listed spouse, or of a listed child that is
                // itself of relationType "1".
                boolean linked = person.relationType.equals("1")
                        && (person.spouseIds.contains(other.personId)
                        || (other.relationType.equals("1") && person.childIds.contains(other.personId)));
                if (linked && other.bounds != null && person.bounds != null) {
                    canvas.drawLine(person.bounds.centerX(), person.bounds.bottom,
                            other.bounds.centerX(), other.bounds.top, line);
                }
            }
        }
        Paint card = new Paint(Paint.ANTI_ALIAS_FLAG);
        Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
        text.setColor(Color.WHITE);
        text.setTextAlign(Paint.Align.CENTER);
        // Cards are drawn after every line, so they cover the line ends.
        for (Person person : tree) {
            if (person.bounds == null) continue;
            card.setColor("2".equals(person.gender) ? Color.rgb(200, 60, 80) : Color.rgb(40, 90, 160));
            canvas.drawRect(person.bounds, card);
            // Text size is 70% of the card height and the baseline sits 20% above the bottom, so a
            // 40 px card gets 28 px text based 8 px above its lower edge.
            text.setTextSize(person.bounds.height() * 0.7f);
            canvas.drawText(person.name, person.bounds.centerX(),
                    person.bounds.bottom - person.bounds.height() * 0.2f, text);
        }
        return bitmap;
    }
}
