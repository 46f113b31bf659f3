/*
 * Starts SplashActivity only when ElreliaRemoteApplication.isDebugBuild is true and otherwise just
 * logs; in both cases it finishes inside onCreate, so it never shows its own screen.
 */
package com.zennolor.ap.tv.vieraremote3;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import app.log.Logger;

public class LaunchFromHCActivity extends Activity {
    private static final String TAG = LaunchFromHCActivity.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        if (!ElreliaRemoteApplication.isDebugBuild()) {
            Logger.logVerbose(TAG,"onCreate not flavor jp");
        } else {
            Intent intent = new Intent(LaunchFromHCActivity.this, SplashActivity.class);
            startActivity(intent);
        }
        finish();
    }
}
