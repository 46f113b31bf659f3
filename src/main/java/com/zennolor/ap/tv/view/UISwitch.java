package com.zennolor.ap.tv.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ToggleButton;

/**
 * On/off switch drawn as a toggle button over a white and gray track (off) or a green one (on).
 * Each subclass inflates its own layout in bindViews, binds the fields below, reads its stored
 * state into checked and then calls bindToggle. Storing a change is the listener's job.
 */
public abstract class UISwitch extends FrameLayout {

    Context context;
    View whiteBackground;
    View greenBackground;
    View grayBackground;
    ToggleButton toggleButton;
    String settingKey;
    boolean checked;

    private OnCheckedChangeListener listener;

    /**
     * Hears each change the user makes.
     */
    public interface OnCheckedChangeListener {
        void onSwitchChanged(UISwitch uiSwitch, boolean isChecked);
    }

    public UISwitch(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UISwitch(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        // This runs from the base constructor, before the subclass's own field initialisers. A
        // subclass field with an initialiser would overwrite what bindViews set.
        bindViews(attrs);
    }

    /**
     * Inflates the subclass's layout and binds the fields.
     */
    abstract void bindViews(AttributeSet attrs);

    /**
     * Shows the state in checked and makes a tap on the toggle button change it.
     */
    void bindToggle(AttributeSet attrs) {
        // Shows the state read by the subclass without calling the listener.
        showState();
        toggleButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Takes the state the click gave the button, then redraws and tells the listener.
                // setChecked in showState does not fire this click listener, so only user taps
                // reach it.
                checked = toggleButton.isChecked();
                showState();
                if (listener != null) {
                    listener.onSwitchChanged(UISwitch.this, checked);
                }
            }
        });
    }

    private void showState() {
        toggleButton.setChecked(checked);
        // When on, only the green track shows. When off, the white and gray tracks show together.
        greenBackground.setVisibility(checked ? VISIBLE : INVISIBLE);
        whiteBackground.setVisibility(checked ? INVISIBLE : VISIBLE);
        grayBackground.setVisibility(checked ? INVISIBLE : VISIBLE);
    }

    public void setUISwitchOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.listener = listener;
    }
}
