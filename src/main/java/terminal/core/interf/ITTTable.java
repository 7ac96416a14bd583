/*
 * Declares the same Insert, raw Query and row-based AddNew, Delete and Update signatures that
 * TTTable defines. It adds deleteAll, querysAll, getRecordNum and getTabName.
 */
package terminal.core.interf;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.List;

public interface ITTTable {

	long Insert(String tb_name, String null_columname, ContentValues cv);

	Cursor Query(String sql, String[] selection_args);

	void deleteAll();
	
	public String getTabName();
	
	public long AddNew(ITTTableRow tablerow);

	public int Delete(ITTTableRow tablerow);

	public int Update(ITTTableRow tablerow);
	
	public List<ITTTableRow> querysAll();
	
	public int getRecordNum();
}
