// Stand-in for the Tencent QQ connect SDK (no registry serves it). The SDK's screen sets a QQ
// avatar from the image given as "url"; with no QQ account behind it the stand-in has nothing to
// set and closes at once.
package com.tencent.connect.avatar;

import android.app.Activity;
import android.os.Bundle;

public class ImageActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
	}
}
