package eltabex.txjiapu;

import android.os.Environment;

import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

/**
 * What a phone has and Robolectric lacks, set up the same way for the start and for the tests:
 * the app's data folder (created on install) with no database yet, so the app copies it from
 * the asset as on a first start, and mounted external storage with its DCIM folder.
 */
public class AppHost {

    public static void prepare() {
        File dataDir = new File(DatabaseHelper.dbDir);
        dataDir.mkdirs();
        new File(dataDir, DatabaseHelper.dbName).delete();
        new File(dataDir, ComdsDatabase.dbName).delete();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).mkdirs();
    }
}
