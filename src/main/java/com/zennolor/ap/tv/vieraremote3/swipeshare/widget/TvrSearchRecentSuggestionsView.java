/*
 * Auto-complete text field that closes the soft keyboard when Back is pressed while it has focus.
 */
package com.zennolor.ap.tv.vieraremote3.swipeshare.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatAutoCompleteTextView;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;

public class TvrSearchRecentSuggestionsView extends AppCompatAutoCompleteTextView {
    public TvrSearchRecentSuggestionsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TvrSearchRecentSuggestionsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent keyEvent) {
        // Acting on the down event of Back hides the keyboard before the input method consumes the
        // key.
        if (keyCode == KeyEvent.KEYCODE_BACK && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(this.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
        }

        // The event is still passed on, so the default Back handling, such as closing the
        // suggestion dropdown, runs as usual.
        return super.onKeyPreIme(keyCode, keyEvent);
    }
}
