/*
 * Wraps a single SQLite table in the Sleep database, opening it writable once in the constructor
 * and reusing that handle for every call. Rows are inserted with a fall-asleep time, later updated
 * by id with a wake time and minutes slept, read back through query, and removed by id or all at
 * once.
 */
package identity.android.SleepRecorder;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.provider.BaseColumns;
import android.text.TextUtils;
import android.util.Log;

public class SleepDB {
	private static final String DATABASE_TABLE = "sleep";
	private SQLiteDatabase sleepDB;
	
	/* sleepテーブルのカラム名 */	
	public interface DataColumns extends BaseColumns {
		/**
		 * The key column is named id rather than BaseColumns._ID, so every id filter here is built
		 * from this constant.
		 */
		static final String ID = "id";
		static final String FALL_ASLEEP = "fall_asleep";	//到寝
		static final String WAKE_UP = "wake_up";	//起床
		static final String SLEEPING_TIME = "sleeping_time";	//睡眠時間
		static final String AVERAGE_SLEEPING_TIME = "average_sleeping_time";//睡眠時間の平均
	}

    private static class DatabaseHelper extends SQLiteOpenHelper {
        private static final String DATABASE_NAME = "Sleep";	//データベース名
        private static final int DATABASE_VERSION = 2;	//データベースバージョン
        
        /* データベース作成 */
        private static final String DATABASE_CREATE =
        	"CREATE TABLE " + DATABASE_TABLE + " (" +
        	DataColumns.ID + " integer primary key autoincrement, " +
        	DataColumns.FALL_ASLEEP + " text," +
        	DataColumns.WAKE_UP + " text," +
        	DataColumns.SLEEPING_TIME + " integer" + //睡眠時間(分)
        	");";
        
        
        DatabaseHelper(Context context) {
        	super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }
        @Override 
        public void onCreate(SQLiteDatabase db) {
        	db.execSQL(DATABASE_CREATE);
        }
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			 Log.w("Content provider database",
	                 "Upgrading datbase from version "+ oldVersion + " to "
	                 + newVersion + ",which will destroy all old data");
	         // Dropping and recreating discards every stored record instead of migrating it.
	         db.execSQL("DROP TABLE IF EXISTS "+DATABASE_TABLE);
	         onCreate(db);
		}
    }
    
    public SleepDB(Context context) {
		DatabaseHelper dbHelper = new DatabaseHelper(context);
		// The table is created through onCreate on first open; the handle stays open for the
		// object's lifetime.
		this.sleepDB = dbHelper.getWritableDatabase();
    }
    
	public int delete(long id, String where, String[] whereArgs){
		int count;
		String finalWhere;
		finalWhere = DataColumns.ID + " = " + id;
		
		// The caller clause is wrapped in parentheses so an OR inside it cannot escape the id
		// filter: id 5 with "a OR b" becomes "id = 5 AND (a OR b)".
		if (!TextUtils.isEmpty(where)) {
			finalWhere = finalWhere + " AND (" + where + ")";
		}
		
		count = this.sleepDB.delete(DATABASE_TABLE, finalWhere, whereArgs);
		
		return count;
	}
	
	public long insert(ContentValues initialValues) {
        // Always set the table name to DATABASE_TABLE
        long rowID = this.sleepDB.insert(DATABASE_TABLE, "", initialValues);
        
        // Check for a valid row ID
        if (rowID > 0) {
            return rowID;
        }
        
        // SQLiteDatabase.insert returns -1 on failure; any id not above zero becomes an exception,
        // so callers never receive an invalid id.
        throw new SQLException("Failed to insert row");
	}
	
	public Cursor query(String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		SQLiteQueryBuilder sqlBuilder = new SQLiteQueryBuilder();
		
		sqlBuilder.setTables(DATABASE_TABLE);
		
		/* Default order is by id */
		String orderBy;
		// A null or empty sortOrder falls back to ascending id order; the caller must close the
		// returned cursor.
		if(TextUtils.isEmpty(sortOrder)){
			orderBy = DataColumns.ID;
		}else{
			orderBy = sortOrder;
		}
		
		Cursor c = sqlBuilder.query(this.sleepDB, 
				projection, 
				selection, 
				selectionArgs,
				null /* group by */ ,
				null /* having */ ,
				orderBy
				);
		return c;
	}
	
	public int update(long id, ContentValues values, String where, String[] whereArgs){
		int count;
		String finalWhere;
		finalWhere = DataColumns.ID + " = " + id;
		
		// Same filter building as delete; the result is the number of rows changed, 0 if the id no
		// longer exists.
		if (!TextUtils.isEmpty(where)) {
			finalWhere = finalWhere + " AND (" + where + ")";
		}
		count = this.sleepDB.update(DATABASE_TABLE, values, finalWhere, whereArgs);
		return count;
	}
	
	public void truncate() {
		final String WHERE = null;
		final String[] WHEREP = null;
		// A null where clause deletes all rows; the AUTOINCREMENT sequence is not reset, so new
		// ids keep rising.
		this.sleepDB.delete(DATABASE_TABLE, WHERE, WHEREP);
	}
}
