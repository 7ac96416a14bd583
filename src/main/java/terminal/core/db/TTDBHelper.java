package terminal.core.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

import terminal.core.utils.TTLog;

/**
 * Subclasses must set the static name, version and script lists before the first instance is
 * built, because the public constructor reads them.
 */
public abstract class TTDBHelper extends SQLiteOpenHelper {
	/**
	 * 数据库名称
	 */
	protected static String DB_NAME = "";

	/**
	 * 数据库版本
	 */
	protected static int DB_VERSION;
	
	/**
	 * 数据库创建脚本
	 */
	protected static  List<String> DB_SCCRIPT = new ArrayList<String>();
	
	/**
	 * 数据库删除脚本
	 */
	protected static  List<String> DB_DELSCCRIPT = new ArrayList<String>();
	
	protected static List<String> DB_INSSCCRIPT = new ArrayList<String>();
	
	private TTDBHelper(Context context, String name, CursorFactory factory,
			int version) {
		super(context, name, factory, version);
	}
	
	private TTDBHelper(Context context, String name, int version) {
		super(context, name, null, version);
	}
	
	public TTDBHelper(Context context) {
		this(context, DB_NAME, DB_VERSION);
	}
	
	/**
	 * Creation scripts run before insert scripts. A failing creation statement is logged and
	 * rethrown; a failing insert statement skips the rest of its list and is logged, not rethrown.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		int i;
		if(DB_SCCRIPT != null) {
			try {
				for (i = 0; i < DB_SCCRIPT.size(); i++) {
					db.execSQL(DB_SCCRIPT.get(i));
				}
			} 
			catch (Exception e) {
				TTLog.dvbtLog(e.toString());
				throw new RuntimeException(e);
			}
		}
		
		if(DB_INSSCCRIPT == null)
			return;
		
		try {
			for (i = 0; i < DB_INSSCCRIPT.size(); i++) {
				db.execSQL(DB_INSSCCRIPT.get(i));
			}
		} 
		catch (Exception e) {
			TTLog.dvbtLog(e.toString());
		}
	}
	
	/**
	 * On any version change the delete scripts run and then onCreate rebuilds. Errors are logged
	 * and rethrown.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if(DB_DELSCCRIPT == null)
			return;
		int i;
		try {
			for (i = 0; i < DB_DELSCCRIPT.size(); i++) {
				db.execSQL(DB_DELSCCRIPT.get(i));
			}
			onCreate(db);
		} 
		catch (Exception e) {
			TTLog.dvbtLog(e.toString());
			throw new RuntimeException(e);
		}
	}
	
	/*
	 * 重写该方法开启数据外键模式功能。
	 */
	@Override
	public void onOpen(SQLiteDatabase db) {
		super.onOpen(db);
		if (!db.isReadOnly()) {
			// Enable foreign key constraints
			db.execSQL("PRAGMA foreign_keys=ON;");
	
		}
	}
}
