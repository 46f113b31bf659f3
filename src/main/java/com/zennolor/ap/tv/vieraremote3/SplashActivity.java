/*
 * Plays a half-second fade-in of the logo and, one second after the fade ends, routes the user to
 * the welcome, device list or main screen. onCreate starts DLNA and UPnP setup in the background
 * and loads app information whose UUID drives the routing. In debug builds it also resets license
 * agreement when the EULA is reported as updated. Navigation is a Runnable posted on a Handler, so
 * onPause and onDestroy remove it to keep a hidden or exiting activity from navigating; an exit by
 * back press also terminates UPnP.
 */
package com.zennolor.ap.tv.vieraremote3;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import app.dlna.control.DlnaManager;
import app.log.Logger;
import app.pin.DeviceConnector2;
import app.remote.AdvertisingLicenseStore;

import com.zennolor.ais_pfdc_tvremote3_gbl.R;
import com.zennolor.ap.tv.vieraremote3.data.ElreliaInformationData;

import prefs.SettingsStore;

public class SplashActivity extends Activity {

    private static final String TAG = SplashActivity.class.getSimpleName();

    private ImageView logoView;

    /**
     * Set by onBackPressed; together with isFinishing it tells onPause and onDestroy that the user
     * left with back.
     */
    private boolean backPressed = false;

    private ElreliaInformationData informationData = new ElreliaInformationData();

    private View.OnClickListener emptyClickListener = new View.OnClickListener() {
        @Override public void onClick(View v) { }
    };

    private Animation fadeInAnimation = new AlphaAnimation(0.f, 1.f);

    @Override
    public void onBackPressed(){
        super.onBackPressed();
        backPressed = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.logVerbose(TAG, "onCreate");

        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);

        ElreliaRemoteApplication application = ElreliaRemoteApplication.getInstance();

        setTheme(R.style.Theme_Design_Light_NoActionBar);
        setContentView(R.layout.activity_spalsh);

        logoView = findViewById(R.id.splash_image_panasonic_icon);

        fadeInAnimation.setInterpolator(new DecelerateInterpolator());
        fadeInAnimation.setDuration(500);
        fadeInAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override public void onAnimationStart(Animation animation) {}
            @Override
            public void onAnimationEnd(Animation animation) {
                Logger.logVerbose(TAG, "onAnimationEnd");

                // Skips scheduling when the activity is already finishing, such as after a back
                // press during the fade.
                if(!isFinishing()){
                    handler.postDelayed(navigateRunnable,1000);
                }
            }
            @Override public void onAnimationRepeat(Animation animation) {}
        });

        // DLNA受信開始
        new Thread(new Runnable() {
            public void run() {
                ElreliaRemoteApplication application = ElreliaRemoteApplication.getInstance();
                DlnaManager dlnaManager = application.getDlnaManager();
                // initialize runs before initUpnp, which receives the app files directory path and
                // the device key; both run off the main thread, so the splash does not wait for
                // them.
                dlnaManager.initialize();
                dlnaManager.initUpnp(application.getFilesDir().getPath(), application.getDeviceKey());
            }
        }).start();

        DeviceConnector2 deviceSelector = new DeviceConnector2();
        deviceSelector.initUpnpInBackground();

        AppInfoLoader loader = application.getInfoLoader();
        loader.load(informationData);

        // When isEulaUpdated reports a change, the sent IDs are cleared and agreement is reset, so
        // the router below sends the user to WelcomeActivity; the new version is then saved.
        if(ElreliaRemoteApplication.isDebugBuild()){
            AdvertisingLicenseStore debugLogger = application.getDebugLogger();

            if(debugLogger.isEulaUpdated()){
                debugLogger.clearSentIds();
                SettingsStore.getInstance(this).putBoolean("KEY_DID_AGREE_LICENSE",false);
                debugLogger.saveEulaVersion();
            }
        }
        // Removed on each splash start, so a saved current item position does not carry into this
        // launch.
        SettingsStore.getInstance(this).remove("KEY_SAVE_CURRENT_ITEM_POSITION");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Logger.logVerbose(TAG, "startAnimation");
        // Each resume restarts the 500 ms fade, and its end posts navigateRunnable with a 1000 ms
        // delay. Navigation therefore comes about 1.5 s after the screen shows, unless the
        // activity pauses first.
        logoView.startAnimation(fadeInAnimation);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A back-press exit cancels the pending navigation here; onPause cancels it on other exits.
        if(isFinishing() && backPressed){
            handler.removeCallbacks(navigateRunnable);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        ElreliaRemoteApplication application = ElreliaRemoteApplication.getInstance();
        // Outside a back-press exit, the animation is cleared and a queued navigation is
        // cancelled; onResume replays the fade, whose end queues it again.
        if(isFinishing() && backPressed) {
            // Only an exit by back press shuts UPnP down; the finish() in navigateRunnable leaves
            // backPressed false, so forward navigation takes the other branch.
            DlnaManager dlnaManager = application.getDlnaManager();
            dlnaManager.terminateUpnp();
        } else {
            Logger.logVerbose(TAG, "clearAnimation");
            logoView.clearAnimation();
            handler.removeCallbacks(navigateRunnable);
        }
    }

    /**
     * Created on the thread that constructs the activity, the main thread, so the posted
     * navigation runs on the UI thread.
     */
    private Handler handler = new Handler();

    private Runnable navigateRunnable = new Runnable() {
        public void run() {
            Intent intent;
            // Debug builds check KEY_DID_AGREE_LICENSE and release builds check
            // KEY_IS_FIRST_START; EulaAgreementActivity sets both. In either build a missing flag
            // leads to WelcomeActivity, an empty UUID to DeviceListActivity, and otherwise
            // MainActivity.
            if(ElreliaRemoteApplication.isDebugBuild()){
                if (!SettingsStore.getInstance(SplashActivity.this).getBoolean("KEY_DID_AGREE_LICENSE")) {
                    intent = new Intent(SplashActivity.this,
                            WelcomeActivity.class);
                } else if (informationData.getUuid().isEmpty()){
                    SettingsStore.getInstance(SplashActivity.this).putBoolean("KEY_SAVE_OPEN_DEVICE_FROM_SETTING",false);
                    intent = new Intent(SplashActivity.this,
                            DeviceListActivity.class);
                } else {
                    intent = new Intent(SplashActivity.this,
                            MainActivity.class);
                }

                startActivity(intent);
                overridePendingTransition(R.anim.trans_in, R.anim.trans_out);
            } else if(ElreliaRemoteApplication.isReleaseBuild()){
                if (!SettingsStore.getInstance(SplashActivity.this).getBoolean("KEY_IS_FIRST_START")) {
                    intent = new Intent(SplashActivity.this,
                            WelcomeActivity.class);
                } else if (informationData.getUuid().isEmpty()){
                    SettingsStore.getInstance(SplashActivity.this).putBoolean("KEY_SAVE_OPEN_DEVICE_FROM_SETTING",false);
                    intent = new Intent(SplashActivity.this,
                            DeviceListActivity.class);
                } else {
                    intent = new Intent(SplashActivity.this,
                            MainActivity.class);
                }

                startActivity(intent);
                overridePendingTransition(R.anim.trans_in, R.anim.trans_out);
            }
            // Runs even when neither build check matches and no screen was started.
            finish();
        }
    };
}
