/*
 * List item view contract: builds or accepts a view, binds an ITTTableRow, and exposes a layout
 * id.
 */
package terminal.core.interf;

import android.content.Context;
import android.view.View;

public interface ITTListView {
	public View initView();

	public void setDatabase(ITTTableRow row);

	public void setView(View view);
	
	public int getViewResourceId();
	
	public Context getContext();
}
