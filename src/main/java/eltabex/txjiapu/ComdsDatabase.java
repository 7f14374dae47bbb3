/*
 * Opens a bundled SQLite database and reads two named columns from it. On the first open, the
 * asset with the same name is copied to a fixed local path; later opens reuse that copy, so
 * changes made to it persist. Callers either pass true to the constructor or call openDatabase,
 * then query through queryColumns, and finally call closeDatabase. The only state the methods
 * share is the database handle.
 */
package eltabex.txjiapu;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ComdsDatabase {
    
    /**
     * Chunk size in bytes for the asset copy; a larger asset is simply copied over more loop
     * passes.
     */
    private final int bufferSize = 400000;
    private Context context;
    private SQLiteDatabase database;

    /**
     * Built from the device data directory; since getDataDirectory normally returns "/data", the
     * result is "/data/data/eltabex.txjiapu".
     */
    public static final String dbDir = "/data" + Environment.getDataDirectory().getAbsolutePath() + "/eltabex.txjiapu";
    public static String dbName = "txcomds.db";
    public static String backupDir = "myJPbak";

    public SQLiteDatabase getDatabase(){
    	return database;
    }

    public ComdsDatabase(Context context,boolean isOpen){
        this.context = context;
      
        if(isOpen) this.openDatabase();
    }

    

    /**
     * Copies the asset only when no file exists yet, so later opens never overwrite local changes.
     * If an IO exception occurs, it is logged and null is returned, and openDatabase stores that
     * null.
     */
    private SQLiteDatabase prepareDatabase( String dbPathName ) {
        SQLiteDatabase db = null;
        try {
            File dbFile = new File(dbPathName);
            if (!dbFile.exists()) {
                InputStream is = context.getAssets().open(dbName);
                FileOutputStream os = new FileOutputStream(dbPathName);

                byte[] buffer = new byte[bufferSize];
                int count = 0;

                // read returns -1 at end of stream, and the > 0 test stops on that as well as on a
                // zero-byte read.
                while((count = is.read(buffer)) > 0) {
                    os.write(buffer, 0, count);
                }
                os.close();
                is.close();
            }

            db = SQLiteDatabase.openOrCreateDatabase(dbPathName, null);
        }
        catch(FileNotFoundException e) {
            Log.e("Database", "File not found");
            e.printStackTrace();
        }
        catch(IOException e) {
            Log.e("Database", "IO exception");
            e.printStackTrace();
        }
        return db;
    }

    
    /**
     * Each row becomes a map holding only name1 and name2, both read as strings. The else branch
     * returns null rather than an empty list, so callers must tell that apart from a query that
     * matched no rows.
     */
    public List<Map<String,Object>> queryColumns(String sql,String name1, String name2) {
    	
        List<Map<String,Object>> list = new ArrayList<Map<String,Object>>();
        
        if(sql !="" && name1!=""&& name2 !=""){
        	 
           // The handle is reopened when it was never opened or was closed by closeDatabase, so
           // this method can follow a close.
           if (database == null) this.openDatabase();
           
           if (!database.isOpen()) this.openDatabase();

           Cursor c = database.rawQuery(sql, null);
           if (c != null && c.moveToFirst()) {
              do {
            	 Map<String,Object> map = new HashMap<String,Object>();
            	 // Values are looked up by column name, so name1 and name2 must appear, as names
            	 // or aliases, in the SELECT list of sql.
            	 map.put(name1, c.getString(c.getColumnIndex(name1)));
            	 map.put(name2 , c.getString(c.getColumnIndex(name2)));
                 
                 list.add(map);
                } while (c.moveToNext());
               
              }
           c.close();
        }
        else{
        	list = null;
        }
        
       
        return list;
    }
    

    public void openDatabase() {
        this.database = this.prepareDatabase(dbDir + "/" + dbName);
    }

    /**
     * Requires a prior successful openDatabase, because it calls close on the stored handle
     * directly.
     */
    public void closeDatabase() {
        this.database.close();
    }

}
