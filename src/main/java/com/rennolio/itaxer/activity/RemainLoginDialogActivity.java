/*
 * Prompt asking the user to log in. Confirming opens UserCenterLoginActivity and finishes, so back
 * from login does not return here. Cancelling just closes it, and both paths use the same slide
 * animation.
 */
package com.rennolio.itaxer.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.rennolio.itaxer.changchun.R;

public class RemainLoginDialogActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.remain_login);
    }

    public void sureBtn(View view) {
        Intent intent = new Intent(getApplicationContext(), UserCenterLoginActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.in, R.anim.out);
        finish();
    }

    public void cancelBtn(View view) {
        finish();
        overridePendingTransition(R.anim.in, R.anim.out);
    }
}
