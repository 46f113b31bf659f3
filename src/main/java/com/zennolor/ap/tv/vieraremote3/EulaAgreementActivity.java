/*
 * Shows the license text and, depending on an intent flag, either asks the user to agree or only
 * lets them read it and close. In agreement mode the agree button stays disabled until the scroll
 * view reports that its bottom was reached. Agreeing stores the two license flags that
 * SplashActivity checks, then opens the device list or the main screen depending on whether the
 * loaded information data has an empty UUID. Disagreeing returns to WelcomeActivity. A long press
 * on the app icon reveals a developer label carrying the version code.
 */
package com.zennolor.ap.tv.vieraremote3;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import app.log.Logger;

import com.zennolor.ais_pfdc_tvremote3_gbl.R;
import com.zennolor.ap.tv.vieraremote3.data.ElreliaInformationData;
import com.zennolor.ap.tv.view.InteractiveScrollView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Objects;

import prefs.SettingsStore;

public class EulaAgreementActivity extends Activity {
    private static final String TAG = EulaAgreementActivity.class.getSimpleName();

    private TextView agreeButton;
    private TextView disagreeButton;
    private TextView developerVersionView;
    /**
     * Filled by AppInfoLoader in onCreate; its UUID is read only when agree is tapped.
     */
    private ElreliaInformationData informationData = new ElreliaInformationData();

    private boolean backPressed = false;

    /**
     * Extra key for a boolean: true opens the screen read-only, with a close button and no agree
     * or disagree buttons; false or absent asks for agreement, since Bundle.getBoolean defaults to
     * false.
     */
    public static String EULA_SCREEN_KEY = "KEY_EULA_SCREEN";

    @Override
    public void onBackPressed(){
        super.onBackPressed();
        backPressed = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.logVerbose(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        boolean showAction = false;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_eula_agreement);
        // If the intent has no extras bundle, requireNonNull throws NullPointerException, so
        // callers must supply extras even when the key is left out.
        if(getIntent() != null)
            showAction = Objects.requireNonNull(getIntent().getExtras()).getBoolean(EULA_SCREEN_KEY);

        agreeButton = (TextView) findViewById(R.id.agreement_tv_agree);
        disagreeButton = (TextView) findViewById(R.id.agreement_tv_disagree);

        View closeBtn = findViewById(R.id.txt_close);
        final TextView titleTv = (TextView) findViewById(R.id.txt_title);
        titleTv.setText(R.string.License);

        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EulaAgreementActivity.this.finish();
            }
        });

        disagreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Disagree changes no stored flag; it only goes back to the welcome screen with
                // the reverse transition.
                Intent intent = new Intent(EulaAgreementActivity.this,
                        WelcomeActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.trans_back_in, R.anim.trans_back_out);
                finish();
            }
        });

        agreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set because SplashActivity checks KEY_DID_AGREE_LICENSE in debug
                // builds and KEY_IS_FIRST_START in release builds, so either build skips the
                // welcome screen afterwards.
                SettingsStore.getInstance(EulaAgreementActivity.this).putBoolean("KEY_DID_AGREE_LICENSE",true);
                SettingsStore.getInstance(EulaAgreementActivity.this).putBoolean("KEY_IS_FIRST_START",true);
                Intent intent;
                // An empty UUID clears KEY_SAVE_OPEN_DEVICE_FROM_SETTING and opens the device
                // list; otherwise MainActivity opens. SplashActivity makes the same choice.
                if(informationData.getUuid().isEmpty()){
                    SettingsStore.getInstance(EulaAgreementActivity.this).putBoolean("KEY_SAVE_OPEN_DEVICE_FROM_SETTING",false);
                    intent=new Intent(EulaAgreementActivity.this,DeviceListActivity.class);
                }else{
                    intent = new Intent(EulaAgreementActivity.this,
                            MainActivity.class);
                }
                startActivity(intent);
                overridePendingTransition(R.anim.trans_in, R.anim.trans_out);
                finish();
            }
        });

        // In read-only mode both choice buttons are GONE; in agreement mode they show.
        disagreeButton.setVisibility(showAction ? View.GONE : View.VISIBLE);
        agreeButton.setVisibility(showAction ? View.GONE : View.VISIBLE);

        // Agreeing is possible only after scrolling to the end; the bottom-reached listener below
        // is the only place that enables the button.
        agreeButton.setEnabled(false);

        // INVISIBLE rather than GONE keeps the close button's layout space while it is hidden.
        closeBtn.setVisibility(showAction ? View.VISIBLE : View.INVISIBLE);

        TextView licenseTextview = (TextView) findViewById(R.id.agreement_textview_license_agreement);
        showLicenseText(licenseTextview);

        InteractiveScrollView scrollView = (InteractiveScrollView) findViewById(R.id.scroll_view_agreement);
        scrollView.setOnScrollViewBottomReachedListener(new InteractiveScrollView.OnScrollViewBottomReachedListener() {
            @Override
            public void onBottomReached() {
                // Once enabled and recolored, the button is not disabled again while this activity
                // lives.
                agreeButton.setEnabled(true);
                agreeButton.setTextColor(getResources().getColor(android.R.color.holo_blue_light));
            }
        });

        ElreliaRemoteApplication application = ElreliaRemoteApplication.getInstance();

        AppInfoLoader loader = application.getInfoLoader();
        // Populates informationData, whose UUID the agree handler reads later.
        loader.load(informationData);

        // The listener uses developerVersionView, which is assigned a few lines below; this works
        // because a long press can only arrive after onCreate returns.
        findViewById(R.id.agreement_icon_app).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                developerVersionView.setVisibility(View.VISIBLE);
                return true;
            }
        });

        TextView appVersionView = (TextView) findViewById(R.id.agreement_app_version);
        developerVersionView = (TextView) findViewById(R.id.developer_version);
        // The version name becomes "Ver <name>" and the developer label becomes "<developer
        // text>/<versionCode>", so version code 42 ends in "/42". If the package lookup fails,
        // "Ver 0.00" and "/0" are shown instead.
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_META_DATA);
            String currentVersion = packageInfo.versionName;
            appVersionView.setText("Ver " + currentVersion);
            int versionCode = packageInfo.versionCode;
            developerVersionView.setText(getString(R.string.text_developer_version) + "/" + Integer.toString(versionCode));
        } catch (PackageManager.NameNotFoundException e) {
            appVersionView.setText("Ver 0.00");
            developerVersionView.setText(getString(R.string.text_developer_version) + "/0");
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Reads the raw resource line by line, adding a newline after each line, including the last.
     * On a read error the text view is left unchanged; the stream is closed either way.
     */
    private void showLicenseText(TextView licenseTextview) {
        Resources res = getResources();
        InputStream eulaInputStream = res.openRawResource(getEulaResId());
        BufferedReader eulaBufferedReader = new BufferedReader(new InputStreamReader(eulaInputStream));
        StringBuilder eulaStringBuilder = new StringBuilder();
        try {
            String readLine;
            while ((readLine = eulaBufferedReader.readLine()) != null) {
                eulaStringBuilder.append(readLine);
                eulaStringBuilder.append("\n");
            }
            licenseTextview.setText(eulaStringBuilder.toString());
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                eulaBufferedReader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The single place that chooses which raw resource showLicenseText reads.
     */
    private int getEulaResId() {
        return R.raw.eula;
    }

}
