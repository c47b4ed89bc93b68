/*
 * Stores frame records in an SQLite table KidFrames of five text columns and reads them back as
 * ImageItem objects. open() builds the private helper once, takes its writable database and begins
 * a transaction. insertFrame writes inside that transaction, and finishTransaction marks it
 * successful and ends it. getAllFrames runs this whole cycle by itself, so a caller of insertFrame
 * must call open() first and finishTransaction() after its inserts.
 */
package com.obrenex.frame.kidframes.c;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class FrameDatabase {
	private SQLiteDatabase database;
    private DatabaseHelper dbHelper;
    private Context context;
    private String dbName = "KhungHinhChoBeFrames";

    private class DatabaseHelper extends SQLiteOpenHelper {
		 
        public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
            try {
            	// Any failure here is only logged, and the helper is still built.
            	SQLiteDatabase.openOrCreateDatabase("/sdcard/KidFrames", null).close();
            } catch (Exception e) {
                Log.i("Error Create CSDL: ", "Here: " + e.getMessage());
            }
        
        }
 
        @Override
        public void onCreate(SQLiteDatabase _db) {       
        	// There is no primary key or unique constraint, so inserting the same id twice stores
        	// two rows.
        	String script = "CREATE TABLE KidFrames(id TEXT, server TEXT, bucket TEXT, filename TEXT, name TEXT );";
        	 
        	Log.i(script, script);
            try {
            	_db.execSQL(script);
            } catch (Exception e) {
            	Log.e(e.getMessage(), script);
            }
        	
        }
 
        @Override
        public void onUpgrade(SQLiteDatabase _db, int _oldVersion, int _newVersion) {
            // Any version change drops the table with all its rows and recreates it empty.
            _db.execSQL("DROP TABLE IF EXISTS "
                    + "KidFrames");
            onCreate(_db);
        }
    }

	

	public FrameDatabase(Context context) {
		this.context = context;
	}
	
    public void finishTransaction()
    {
    	// Needs a matching open() first: each open() begins one transaction, and each call here
    	// ends one.
    	database.setTransactionSuccessful();
    	database.endTransaction();
    }
    
    public long insertFrame(ImageItem frame) {
    	long rowId = 0;
    	ContentValues initialValues = new ContentValues();
    	
    	initialValues.put("id", frame.id);
    	initialValues.put("server", frame.server);
    	initialValues.put("bucket", frame.bucket);
    	initialValues.put("filename", frame.filename);
    	initialValues.put("name", frame.name);

		try {
			

			// insert returns -1 when the row is not stored, and an exception leaves rowId at 0, so
			// both 0 and -1 mean nothing was written.
			rowId = database.insert("KidFrames", null, initialValues);
			
		} catch (Exception e) {
        	Log.e(e.getMessage(), dbName);
        }

		return rowId;
    }
    
    public FrameDatabase open() {
		try {
			// One helper per FrameDatabase; getWritableDatabase hands back its open database.
			if (dbHelper == null)
				dbHelper = new DatabaseHelper(context, dbName, null, 1);
			database = dbHelper.getWritableDatabase(); 
			database.beginTransaction();
		} catch (Exception e) {
			e.printStackTrace();
			Log.i("Error Open CSDL: ", "Here: " + e.getMessage());
		}

		return this;
	}
    
    public List<ImageItem> getAllFrames() {
    	List<ImageItem> list = new ArrayList<ImageItem>();
    	
    	open();
    	try {
	    	Cursor cursor = database.query("KidFrames", new String[]{"id", "server", "bucket", "filename", "name"}, 
	    			null, null, null, null, null);
	    	
	    	// With an empty table the loop is skipped, so the result is an empty list rather than
	    	// null.
	    	if (cursor.getCount() > 0)
	    	{
	    		cursor.moveToFirst();
	    		
				do 
				{
					ImageItem item = new ImageItem(cursor.getString(cursor.getColumnIndex("id")),
							cursor.getString(cursor.getColumnIndex("server")),
							cursor.getString(cursor.getColumnIndex("bucket")),
							cursor.getString(cursor.getColumnIndex("filename")),
							cursor.getString(cursor.getColumnIndex("name")));
					
					list.add(item);
				} while (cursor.moveToNext());
	    	}
	    	cursor.close();
		} catch (Exception e) {
        	Log.e(e.getMessage(), dbName);
        }
    	// Ends the transaction begun by open() above, even after a query failure, so the next
    	// open() does not nest inside it.
    	finishTransaction();
    	return list;
    }
}
