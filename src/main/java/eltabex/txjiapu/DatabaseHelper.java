/*
 * Manages the local personal-data database, which is copied from an asset of the same name on
 * first open. Beyond opening and closing, it offers a generic query that turns every row into a
 * map keyed by column name, a two-column string query, a timestamped backup copy to external
 * storage, and a forced re-copy of the asset over the local file. The query methods reopen the
 * shared handle on demand. The file path is always dbDir plus dbName, so backup and
 * copyAssetDatabase act on the same file that openDatabase opens.
 */
package eltabex.txjiapu;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DatabaseHelper {

    /**
     * Chunk size in bytes used when copying the asset into place.
     */
    private final int bufferSize = 400000;
    private Context context;
    private SQLiteDatabase database;

    public static final String dbDir = "/data" + Environment.getDataDirectory().getAbsolutePath() + "/eltabex.txjiapu";
    public static String dbName = "perData19.db";
    public static String backupDir = "myJPbak";

    public SQLiteDatabase getDatabase() {
        return database;
    }

    /**
     * Leaves the database unopened; the query methods open it on their first use.
     */
    public DatabaseHelper(Context context) {
        this.context = context;
    }

    public DatabaseHelper(Context context, boolean isOpen) {
        this.context = context;
        if(isOpen) openDatabase();
    }

    /**
     * Copies the asset only when the target file is missing, so user data written to it survives
     * restarts. If IO fails, it logs the error and returns null.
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
     * Returns null when sql is the empty literal; otherwise it returns a list with one map per
     * row, which is empty when no row matches.
     */
    public List<Map<String,Object>> queryMaps(String sql){

        List<Map<String,Object>> list = null;
        if(sql !="") {
            list = new ArrayList<Map<String, Object>>();

            // Reopens the handle when it was never opened or was closed, so the same helper can be
            // queried after closeDatabase.
            if (database == null) this.openDatabase();
            if (!database.isOpen()) this.openDatabase();

            Cursor c = database.rawQuery(sql, null);
            if (c != null && c.moveToFirst()) {
                do {
                    Map<String, Object> map = new HashMap<String, Object>();
                    // Every column of the row is stored under its own name, converted according to
                    // its SQLite storage type.
                    for (int i = 0; i < c.getColumnCount(); i++) {
                        String colname = c.getColumnName(i);
                        //获取每个Cell的数据类型
                        int type = c.getType(i);
                        //int Type_NULL结果集为空 Type_INTEGER整型 TYPE_FLOAT 浮点型 TYPE_STRING 字符串
                        Object value=null;

                        // A column named id, in any case and with surrounding spaces, is always
                        // read as a long, whatever its stored type. Callers such as getItemId can
                        // therefore parse it as a long.
                        if(colname.trim().toLowerCase().equals("id"))
                            value= c.getLong(i);
                        else if (type == Cursor.FIELD_TYPE_INTEGER) {
                                // Integer columns other than id are read with getInt, so values
                                // beyond the int range lose their high bits.
                                value = c.getInt(i);
                        }else if (type == Cursor.FIELD_TYPE_FLOAT) {
                                value = c.getFloat(i);
                        }else if (type == Cursor.FIELD_TYPE_BLOB) {
                                // BLOBs are kept as byte[]; callers cast them back, as the photo
                                // handling in the list adapter does.
                                value = c.getBlob(i);
                        }else if (type == Cursor.FIELD_TYPE_NULL) {
                                // NULL becomes an empty string rather than null, so toString on
                                // any map value never hits a null.
                                value = "";
                        }else {
                                value = c.getString(i);
                        }



                        map.put(colname, value);
                    }
                    list.add(map);
                } while (c.moveToNext());
            }
            c.close();

        }

        return list;
    }
    
    /**
     * Same contract as in ComdsDatabase: both named columns are read as strings, and the else
     * branch returns null.
     */
    public List<Map<String,Object>> queryColumns(String sql,String name1, String name2) {
    	
        List<Map<String,Object>> list = new ArrayList<Map<String,Object>>();
        
        if(sql !="" && name1!=""&& name2 !=""){
        	 
           if (database == null) this.openDatabase();
           
           if (!database.isOpen()) this.openDatabase();

           Cursor c = database.rawQuery(sql, null);
           if (c != null && c.moveToFirst()) {
              do {
            	 Map<String,Object> map = new HashMap<String,Object>();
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

    //备份数据库
    public boolean backup(final StringBuilder msg)
    {
        // Copies the live database file to a timestamped .bak file in a folder on external
        // storage. On success it appends the full backup path to msg and returns true. It returns
        // false when storage is not mounted or any step throws.
        File dbFile = new File(dbDir + "/" + dbName);

        boolean result =false;

        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {  //存储卡已挂载
            InputStream in = null;
            OutputStream out = null;

            try {
                Date date1=new Date(System.currentTimeMillis());
                SimpleDateFormat formatter=new SimpleDateFormat("yyyyMMdd_HHmmss");
                // Strips the three-character ".db" suffix and appends the time. For perData19.db
                // the result is perData19_ followed by yyyyMMdd_HHmmss, then .bak, so backups made
                // in different seconds never collide.
                String strDb = dbName.substring(0, dbName.length() - 3) + "_" + formatter.format(date1) + ".bak";

                in = new FileInputStream(dbFile);
                //设置保存路径
                File fileDir = new File(Environment.getExternalStorageDirectory() + "/"+ DatabaseHelper.backupDir+ "/");
                // mkdir creates only the last path segment; the external storage root is expected
                // to exist already.
                if(!fileDir.exists()) fileDir.mkdir();
                if(!fileDir.exists()) {
                    AppUtil.showMessage(context, fileDir.getAbsolutePath() + " not exists!", true);
                }
                String file = fileDir.getAbsolutePath() +"/"+ strDb;
                out = new FileOutputStream(file);

                byte[] buffer = new byte[1024];
                int count = 0;
                while ((count=in.read(buffer))>0){
                    out.write(buffer, 0, count);
                }

                // The streams are flushed and closed before msg and result are set, so the path is
                // reported only after the whole file has been written.
                out.flush();
                out.close();
                in.close();
                msg.append(file);
                result =true;

            } catch (Exception e) {
                e.printStackTrace();
                // On failure, whichever streams were opened are closed here; result stays false.
                try {
                    if (in != null) in.close();
                    if (out != null) out.close();
                } catch (IOException e2) {
                    e2.printStackTrace();
                }
            }
        }

        return result;



    }

    public void openDatabase() {
        this.database = this.prepareDatabase(dbDir + "/" + dbName);
    }

    public void closeDatabase() {
        this.database.close();
    }

    /**
     * Unconditionally overwrites the local database with the bundled asset, discarding all local
     * changes. It returns true only if the whole copy finished. The database field is left as it
     * is, so the new contents are seen once the file is reopened.
     */
    public boolean copyAssetDatabase() {

        boolean result = false;
        String dbPathName= dbDir + "/" + dbName;
        try {

            InputStream is = context.getAssets().open(dbName);
            FileOutputStream os = new FileOutputStream(dbPathName);

            byte[] buffer = new byte[bufferSize];
            int count = 0;
            while((count = is.read(buffer)) > 0) {
                os.write(buffer, 0, count);
            }
            os.close();
            is.close();
            result =true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }
}
