/*
 * Callback for a button tap inside a list item, passing the tapped view, a name and two indexes.
 */
package com.rennolio.itaxer;

import android.view.View;

public interface IListItemButtonClick {

	public void onListBtnClick(View v, String name, int idx, int btnIdx);
	
}
