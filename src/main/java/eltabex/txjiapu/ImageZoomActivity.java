/*
 * Shows an image received as a byte array in the intent extra "bitmap" in a zoomable view, and
 * offers a share action. onCreate decodes the bytes into the view. shareImage decodes the same
 * extra again, writes it as a PNG file in the public DCIM directory, then opens a send chooser.
 * The chooser carries the image file when the write succeeded and only the subject and text
 * otherwise.
 */
package eltabex.txjiapu;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageZoomActivity extends android.support.v7.a.b {

    /**
     * Bound from the layout in onCreate and given the decoded bitmap.
     */
    private ZoomImageView imageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_zoom);
        h().a(true);
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        imageView = (ZoomImageView) findViewById(R.id.zoom_image_view);

        Intent i = getIntent();
        if (i != null) {
            // 取得所传入的Bitmap对象
            byte[] bytes = i.getByteArrayExtra("bitmap");
            // BitmapFactory.decodeByteArray returns null for bytes that are not a decodable image,
            // so the view then receives null.
            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            // 把Bitmap设置到ImageView当中
            imageView.setImageBitmap(bitmap);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_image_zoom, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_share) {
            shareImage();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void shareImage() {
        // 当用户点击分享按钮的时候跳出一个选择分享渠道的页面
        Intent i = getIntent();
        // Stays null unless a PNG is written; whether it is null decides below whether an image is
        // attached.
        File f = null;
        if (i != null) {
            // 取得所传入的Bitmap对象
            byte[] bytes = i.getByteArrayExtra("bitmap");
            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            String fileName = AppUtil.generateFileName("png");
            // The file goes in the shared public DCIM directory under a generated name, and the
            // receiving app reads it through a file Uri.
            f = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), fileName);

            // Declared outside the try so that the finally block can close it on every path.
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(f);
                // PNG is lossless, so the quality value 100 has no effect. The stream is only
                // flushed when compress reports success; otherwise the empty file is removed and
                // nothing is attached.
                if (bitmap != null && bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos)) {
                    fos.flush();
                } else {
                    f.delete();
                    f = null;
                }
            } catch (FileNotFoundException e) {
                // Remove a partly written file after a write error, and attach nothing.
                f.delete();
                f = null;
                e.printStackTrace();
            } catch (IOException e) {
                f.delete();
                f = null;
                e.printStackTrace();
            } finally {
                try {
                    if (fos != null) {
                        // Closing in finally runs after success as well as after either exception.
                        fos.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        if (f != null) {
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(f));
        }
        intent.putExtra(Intent.EXTRA_SUBJECT, "亲系图分享");
        intent.putExtra(Intent.EXTRA_TEXT, "您好！我们正在整理家谱资料，现把相关家谱发给你参考，若有错漏请及时与我们联系。 \n【天下家谱】手机应用 www.familysite.example  \n");
        intent.putExtra(Intent.EXTRA_TITLE, "家谱亲系图");
        // FLAG_ACTIVITY_NEW_TASK starts the chooser in a new task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // createChooser shows an app picker with the title "请选择".
        startActivity(Intent.createChooser(intent, "请选择"));
    }
}
