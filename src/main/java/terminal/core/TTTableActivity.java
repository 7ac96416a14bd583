/*
 * Gives tab-host screens a fixed startup order: the layout from getLayoutResID, then InitData,
 * InitView and InitWindow.
 */
package terminal.core;

import android.app.TabActivity;
import android.os.Bundle;

public abstract class TTTableActivity extends TabActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getLayoutResID());
		InitData();
		InitView();
		InitWindow();
	}

	public abstract int getLayoutResID();

	protected abstract void InitData();

	protected abstract void InitView();

	protected abstract void InitWindow();
	
	
}
