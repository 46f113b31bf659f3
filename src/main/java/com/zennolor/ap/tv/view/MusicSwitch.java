/*
 * UISwitch variant for the music toggle: it inflates its layout, binds its three backgrounds and
 * its button, and reads its checked state from SettingsStore under its own key, false when nothing
 * is stored.
 */
package com.zennolor.ap.tv.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.zennolor.ais_pfdc_tvremote3_gbl.R;
import prefs.SettingsStore;

public class MusicSwitch extends UISwitch {

	public MusicSwitch(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public MusicSwitch(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	void bindViews(AttributeSet attrs) {
		View.inflate(getContext(), R.layout.view_uiswitch_ios_music, this);
		whiteBackground = findViewById(R.id.tglBgWhiteMusic);
		greenBackground = findViewById(R.id.tglBgGreenMusic);
		grayBackground = findViewById(R.id.tglBgGrayMusic);
		toggleButton = findViewById(R.id.tglBtnMusic);
		settingKey = "KEY_SAVE_SETTING_AUTO_MUSIC";
		// The context must be an Activity for this cast; checked is loaded before bindToggle is
		// called.
		checked = SettingsStore.getInstance((Activity) context).getBooleanOr(settingKey, false);
		bindToggle(attrs);
	}
}
