/*
 * Prompt offering to bind a taxpayer account. Confirming opens UserCenterBoundTaxerActivity with
 * flag 0 in place of this prompt. Cancelling closes it with result code 1 for the screen that
 * started it.
 */
package com.rennolio.itaxer.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.rennolio.itaxer.changchun.R;

public class RemainBoundTaxDialogActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.remain_boundtax);
    }

    public void sureBtn(View view) {
        Intent intentBound = new Intent(getApplicationContext(),
                UserCenterBoundTaxerActivity.class);
        intentBound.putExtra("flag", "0");
        // the bind screen's result goes to the login screen, which started this prompt for it
        intentBound.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        startActivity(intentBound);
        // Finishing right after the start keeps the prompt off the back stack, so back from the
        // bind screen skips it.
        finish();
        overridePendingTransition(R.anim.in, R.anim.out);
        intoActivity();
    }

    public void cancelBtn(View view) {
        // Result code 1 is what the starting screen receives when this prompt is cancelled.
        setResult(1);
        finish();
        overridePendingTransition(R.anim.in, R.anim.out);
    }
}
