/*
 * Adapter contract that maps list positions to database ids and handles each item's edit and
 * delete buttons.
 */
package terminal.core.interf;

import android.view.View;

public interface ITTListAdapterWithEditAndDelButton {
	public int getDatabaseId(int position);
	
	public int btn_edit_current_item(View view, int position);
	
	public int btn_delete_current_item(View view, int position);
}
