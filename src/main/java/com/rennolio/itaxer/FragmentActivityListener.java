/*
 * Callback contract for reporting a selected tab position and a changed title.
 */
package com.rennolio.itaxer;

public interface FragmentActivityListener {
	
	public void onTabSelected(int position);
	
	public void onTitleChanged(String title);

}
