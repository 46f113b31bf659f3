/*
 * Toggle switch for background music playback: it inflates its own layout into itself, fills the
 * background and knob view fields it inherits from UISwitch, and starts from the saved on/off
 * value.
 */
package com.zennolor.ap.tv.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.zennolor.ais_pfdc_tvremote3_gbl.R;

import prefs.SettingsStore;

public class BackgroundMusicSwitch extends UISwitch {

    public BackgroundMusicSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BackgroundMusicSwitch(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    void bindViews(AttributeSet attrs) {
        View.inflate(getContext(), R.layout.view_uiswitch_ios_bg_music, this);

        whiteBackground = findViewById(R.id.tglBgWhite);
        greenBackground = findViewById(R.id.tglBgGreen);
        grayBackground = findViewById(R.id.tglBgGray);

        toggleButton = findViewById(R.id.tglBtn);

        settingKey = "KEY_SAVE_SETTING_BACKGROUND_MUSIC_PLAYBACK";

        // With nothing saved yet the stored value defaults to true, so the switch starts on. The
        // cast requires the view's context to be an Activity.
        checked = SettingsStore.getInstance((Activity) context).getBoolean(settingKey, true);

        bindToggle(attrs);

    }
}
