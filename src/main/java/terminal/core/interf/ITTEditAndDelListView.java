/*
 * List item view contract that adds a position plus edit and delete button ids.
 */
package terminal.core.interf;

public interface ITTEditAndDelListView extends ITTListView {
	public void setPositon(int position);
	
	public int getEditButtonId();
	
	public int getDelButtonId();
}
