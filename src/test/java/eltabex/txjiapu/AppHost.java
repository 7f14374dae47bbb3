/*
 * Called before each test, so every run meets the same host state.
 */
package eltabex.txjiapu;

import android.os.Environment;

import org.robolectric.shadows.ShadowEnvironment;

import familysite.FamilySiteServer;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;

/**
 * What a phone has and Robolectric lacks, set up the same way for the start and for the tests:
 * the app's data folder (created on install) with no database yet, so the app copies it from
 * the asset as on a first start; mounted external storage with its DCIM folder; and the
 * family-site stand-in on loopback, which the JVM's http proxy setting points the app at.
 */
public class AppHost {

    public static FamilySiteServer site;

    public static void prepare() {
        // The server starts on the first call only and is reused by all later tests in the JVM; a
        // failed start surfaces as UncheckedIOException.
        if (site == null) {
            site = new FamilySiteServer();
            try {
                site.start();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        File dataDir = new File(DatabaseHelper.dbDir);
        dataDir.mkdirs();
        // Both database files are removed on every call, so no test sees rows left by an earlier
        // one.
        new File(dataDir, DatabaseHelper.dbName).delete();
        new File(dataDir, ComdsDatabase.dbName).delete();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).mkdirs();
    }
}
