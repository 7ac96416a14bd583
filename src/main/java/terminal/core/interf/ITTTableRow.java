/*
 * Row contract used by TTTable. It provides a table name, ContentValues, an id column and value,
 * and a primary-key map that may be null.
 */
package terminal.core.interf;

import android.content.ContentValues;

import java.util.Map;

public interface ITTTableRow {

	ContentValues getCv();

	String getId();

	int getTableColId();

	String getIdName();

	String getTbName();
	
	public Map<String, String> getPrimaryKeyMap();
	
	String toString();
}
