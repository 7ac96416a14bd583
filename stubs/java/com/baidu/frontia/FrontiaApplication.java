// Stand-in for the Baidu Frontia SDK (no registry serves it): the app's Application class extends
// this one, so it is a plain Application.
package com.baidu.frontia;

import android.app.Application;

public class FrontiaApplication extends Application {
}
