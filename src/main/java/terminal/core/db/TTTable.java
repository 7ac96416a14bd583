/*
 * Wraps an SQLiteDatabase that subclasses supply through getTTDB. It offers insert, delete, update
 * and query calls, plus helpers driven by ITTTableRow. Each operation first calls getDB, which
 * closes the handle from the previous call and fetches a new one, so db holds the latest call's
 * handle until Close. The row helpers take the WHERE column and value from the row's primary-key
 * map, read with TTDBConstants.MAP_KEY_NAME and MAP_KEY_VALUE. In Delete and Update, when that map
 * is null, they fall back to getIdName and getId.
 */
package terminal.core.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.Map;

import terminal.core.interf.ITTTableRow;

public abstract class TTTable{
	
	protected SQLiteDatabase db = null;
	
	public void Close() {
		if (db != null) {
			db.close();
			db = null;
		}
	}

	/**
	 * Closes the previous handle, then asks getTTDB for a new one. Any exception leaves db null,
	 * and each caller then skips the database work and returns 0 or null.
	 */
	private void getDB() {
		if (db != null) {
			db.close();
			db = null;
		}

		try {
			db = this.getTTDB();
		} catch (Exception e) {
			db = null;
		}
	}
	
	public abstract SQLiteDatabase getTTDB();
	
	public long Insert(String tb_name, String null_columname, ContentValues cv) {
		long error_code = 0;
		getDB();
		if (db != null) {
			// Android's insert returns the new row id, or -1 on failure. A result of 0 here means
			// no database handle was obtained.
			error_code = db.insert(tb_name, null_columname, cv);
		}
		return error_code;
	}
	
	private long AddNewOnce(ITTTableRow tablerow){
		return Insert(tablerow.getTbName(), null, tablerow.getCv());
	}
	public long AddNew(ITTTableRow tablerow){
		int times = 0;
		long error_code = AddNewOnce(tablerow);
		// Retries only on -1, with at most three retries. For example, three failures and then a
		// success take four calls and about 900 ms of sleep. An interrupt is printed and the loop
		// goes on.
		while(error_code == -1 && times<3){
			try {
				Thread.sleep(300);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			error_code = AddNewOnce(tablerow);
			times++;
		}
		return error_code;
	}
	
	public long addANDEdit(ITTTableRow tablerow){
		if(tablerow == null)
			return -1;
		String[] conditons = new String[1];
		Map<String, String> primaryKeyMap = tablerow.getPrimaryKeyMap();
		if(primaryKeyMap == null)
			return -1;
		conditons[0] = primaryKeyMap.get(TTDBConstants.MAP_KEY_VALUE);
		String key_name = primaryKeyMap.get(TTDBConstants.MAP_KEY_NAME);
		
		// An existing row is replaced by deleting it on its primary key and then inserting the row
		// again. The delete and the insert each open their own handle and are not wrapped in a
		// transaction.
		if(isExisted(tablerow)){
			int int_del = Delete(tablerow.getTbName(), key_name+"=?", conditons);
			if(int_del < 0)
			return -1;
		}
		long long_add = AddNew(tablerow);
		if(long_add < 0){
			return -1;
		}
		
		return 1;
		
	} 
	
	public boolean isExisted(ITTTableRow tablerow){
		String[] conditons = new String[1];
		// Expects a row with a non-null primary-key map. The key column and the table name are put
		// into the SQL text, and only the key value is bound.
		conditons[0] = tablerow.getPrimaryKeyMap().get(TTDBConstants.MAP_KEY_VALUE);
		String sql = "select "+tablerow.getPrimaryKeyMap().get(TTDBConstants.MAP_KEY_NAME)+
				" from "+tablerow.getTbName()+" WHERE "+tablerow.getPrimaryKeyMap().get(TTDBConstants.MAP_KEY_NAME)+" =?";
		System.out.println(sql+""+conditons[0]);
		Cursor cursor = Query(sql, conditons);
		if(cursor == null)
			return false;
		try {
			// True when at least one row matches. The cursor is closed in finally.
			return cursor.moveToFirst();
		} finally {
			cursor.close();
		}
	}

	public int Delete(String tb_name, String where_clause, String[] where_args) {
		int error_code = 0;
		getDB();
		if (db != null) {
			error_code = db.delete(tb_name, where_clause, where_args);
		}
		return error_code;
	}
	
	public int Delete(ITTTableRow tablerow){
		if(tablerow == null)
			return -1;
		String where_clause, where_args[];
		int error_code;
		Map<String, String> primaryKeyMap = tablerow.getPrimaryKeyMap();
		// Without a primary-key map, the row's id column name and id value form the WHERE clause.
		if(primaryKeyMap==null){
			where_clause = tablerow.getIdName() + " =?";
			where_args = new String[1];
			where_args[0] = tablerow.getId();
			error_code = Delete(tablerow.getTbName(), where_clause, where_args);
		}else{
			where_clause = primaryKeyMap.get(TTDBConstants.MAP_KEY_NAME) + " =?";
			where_args = new String[1];
			where_args[0] = primaryKeyMap.get(TTDBConstants.MAP_KEY_VALUE);
			error_code = Delete(tablerow.getTbName(), where_clause, where_args);
		}
		return error_code;
	}

	public int Update(String tb_name, ContentValues cv, String where_clause,
			String[] where_args) {
		int error_code = 0;
		getDB();
		if (db != null) {
			error_code = db.update(tb_name, cv, where_clause, where_args);
		}
		return error_code;
	}
	
	public int Update(ITTTableRow tablerow) {
		if(tablerow == null)
			return -1;
		String where_clause, where_args[];
		int error_code;
		Map<String, String> primaryKeyMap = tablerow.getPrimaryKeyMap();
		if(primaryKeyMap==null){
			where_clause = tablerow.getIdName() + " =?";
			where_args = new String[1];
			where_args[0] = tablerow.getId();
			error_code = Update(tablerow.getTbName(), tablerow.getCv(), where_clause, where_args);
		}else{
			where_clause = primaryKeyMap.get(TTDBConstants.MAP_KEY_NAME) + " =?";
			where_args = new String[1];
			where_args[0] = primaryKeyMap.get(TTDBConstants.MAP_KEY_VALUE);
			error_code = Update(tablerow.getTbName(), tablerow.getCv(), where_clause, where_args);
		}
		return error_code;
	}

	/**
	 * Exceptions from execSQL are not caught here and reach the caller.
	 */
	public void ExecSQL(String sql) {
		getDB();
		if (db != null) {
			db.execSQL(sql);
		}
	}
	public Cursor Query(String tb_name, String[] columns, String selection,
			String[] selection_args, String group_by, String having,
			String order_by) {
		Cursor cursor = null;
		getDB();
		if (db != null) {
			cursor = db.query(tb_name, columns, selection, selection_args,
					group_by, having, order_by);
		}
		return cursor;
	}
	
	/**
	 * The next call on this table closes the handle this cursor came from.
	 */
	public Cursor Query(String sql, String[] selection_args){
		Cursor cursor = null;
		getDB();
		if(db != null){
			cursor = db.rawQuery(sql, selection_args);
		}
		return cursor;
	}
	
	/**
	 * 单个条件 like 查找
	 * @param table 表名
	 * @param column 列名
	 * @param selection 条件
	 * @param selectionArg 条件参数
	 * @return Cursor
	 */
	public Cursor Query(String table,String column,String selection,String selectionArg){
		Cursor cursor = null;
		getDB();
		String[] columns = new String[]{column};
		String[] selectionArgs = new String[]{selectionArg};
		// The pattern is bound as an argument, so wildcards go in selectionArg. For example,
		// selection name with the argument %ab% gives "name like ?" and matches names containing
		// ab.
		String selectString = selection+" like ?";
		if(db != null)
			cursor = db.query(table, columns, selectString, selectionArgs, null, null, null);
		return cursor;
	}
}
