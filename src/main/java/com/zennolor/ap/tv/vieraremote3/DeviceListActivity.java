/*
 * Shows the device list screen: it marks the window secure so its content stays out of
 * screenshots, applies a light no-action-bar theme before the layout is inflated, and puts a new
 * DeviceListFragment into the fragment area.
 */
package com.zennolor.ap.tv.vieraremote3;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;

import app.remote.ui.DeviceListFragment;

import com.zennolor.ais_pfdc_tvremote3_gbl.R;

public class DeviceListActivity extends AppCompatActivity {
    public static final String TAG = DeviceListActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        setTheme(R.style.Theme_AppCompat_Light_NoActionBar);
        setContentView(R.layout.activity_device_list);
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_area, DeviceListFragment.newInstance()).commit();
    }
}
