/*
 * Dialog-style prompt about binding. Confirm just closes it. Cancel also closes the bind screen
 * through its static reference when one is set, then switches the main screen's tab host to tab
 * index 3.
 */
package com.rennolio.itaxer.activity;

import android.os.Bundle;
import android.view.View;

import com.rennolio.itaxer.changchun.R;

public class RemainBoundDialogActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.remain_bound);
    }

    public void sureBtn(View view) {

        finish();
    }

    public void cancelBtn(View view) {
        finish();
        if (UserCenterSetBoundActivity.activity != null) {
            UserCenterSetBoundActivity.activity.finish();
        }
        // MainActivity.activity must be set here; unlike the bind screen, it gets no null check.
        MainActivity.activity.mTabHost.setCurrentTab(3);

    }
}
