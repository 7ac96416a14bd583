// Stand-in for the Baidu Map SDK (no registry serves it). The real call loads native map libraries;
// the stand-in has none to load.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

	public static void initialize(Context context) {
	}
}
