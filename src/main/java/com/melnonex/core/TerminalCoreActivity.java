/*
 * Shows an activity that only inflates the action_item_vertical layout as its content.
 */
package com.melnonex.core;

import android.app.Activity;
import android.os.Bundle;

import com.rennolio.itaxer.changchun.R;

public class TerminalCoreActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.action_item_vertical);
    }

}
