package com.zennolor.ap.tv.vieraremote3;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import app.log.Logger;

import com.zennolor.ais_pfdc_tvremote3_gbl.R;

/**
 * The first-start screen: the splash opens it until the licence is agreed, and the licence's
 * Disagree comes back to it. Its button opens the licence in agreement mode.
 */
public class WelcomeActivity extends Activity {
    private static final String TAG = WelcomeActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.logVerbose(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);

        findViewById(R.id.welcome_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(WelcomeActivity.this, EulaAgreementActivity.class);
                // false selects the agreement mode, not the view-only licence.
                intent.putExtra(EulaAgreementActivity.EULA_SCREEN_KEY, false);
                startActivity(intent);
                overridePendingTransition(R.anim.trans_in, R.anim.trans_out);
                // Finished so Back from the licence does not return here. Disagree starts this
                // screen anew.
                finish();
            }
        });
    }
}
