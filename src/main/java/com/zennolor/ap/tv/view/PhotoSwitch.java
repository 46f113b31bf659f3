/*
 * UISwitch variant for the photo toggle: it inflates its layout, binds its three backgrounds and
 * its button, and reads its checked state from SettingsStore under the photo key, false when
 * nothing is stored.
 */
package com.zennolor.ap.tv.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.zennolor.ais_pfdc_tvremote3_gbl.R;
import prefs.SettingsStore;

public class PhotoSwitch extends UISwitch {

	public PhotoSwitch(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public PhotoSwitch(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	void bindViews(AttributeSet attrs) {
		View.inflate(getContext(), R.layout.view_uiswitch_ios_photo, this);
		whiteBackground = findViewById(R.id.tglBgWhitePhoto);
		greenBackground = findViewById(R.id.tglBgGreenPhoto);
		grayBackground = findViewById(R.id.tglBgGrayPhoto);
		toggleButton = findViewById(R.id.tglBtnPhoto);
		settingKey = "KEY_SAVE_SETTING_AUTOMATIC_PHOTO";
		// The context must be an Activity for this cast; checked is loaded before bindToggle is
		// called.
		checked = SettingsStore.getInstance((Activity) context).getBooleanOr(settingKey, false);
		bindToggle(attrs);
	}
}
