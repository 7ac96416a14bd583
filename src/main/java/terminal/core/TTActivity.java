/*
 * Fixes the startup order for every subclass screen: the layout from getLayoutResID is set first,
 * then InitData, InitView and InitWindow run in that order.
 */
package terminal.core;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * 所有Activity的基类，包括4个主要的子方法
 * 
 */
public abstract class TTActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getLayoutResID());
		InitData();
		InitView();
		InitWindow();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {

		super.onWindowFocusChanged(hasFocus);
		// Every focus change, gained or lost, broadcasts a request to close open system dialogs.
		sendBroadcast(new android.content.Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
	}

	public abstract int getLayoutResID();

	protected abstract void InitData();

	protected abstract void InitView();

	protected abstract void InitWindow();
}
