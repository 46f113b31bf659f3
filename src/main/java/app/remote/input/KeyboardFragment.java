/*
 * Full-screen text entry panel that sends typed text and color-button key codes to the connected
 * TV. onCreateView builds the view, stops touches from reaching the screen underneath and embeds a
 * color-button child fragment whose layout depends on the TV's destination. onResume loads the TV
 * information, creates a KeySender for the TV's UUID and forces the soft keyboard open. onPause
 * drops the sender and hides the keyboard, so sending works only between those two calls. Both the
 * Back key and the close label ask MainActivity to remove the panel.
 */
package app.remote.input;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennolor.ais_pfdc_tvremote3_gbl.R;
import com.zennolor.ap.tv.vieraremote3.MainActivity;
import com.zennolor.ap.tv.vieraremote3.ElreliaRemoteApplication;
import com.zennolor.ap.tv.vieraremote3.data.ElreliaInformationData;
import app.controlboard.ColorButtonsFragment;
import app.remote.KeySender;

/**
 * Serves as the click listener for the send button and as the command listener for the embedded
 * color buttons.
 */
public class KeyboardFragment extends Fragment implements View.OnClickListener, ColorButtonsFragment.ColorButtonsListener {
    private static final String TAG = "KeyboardFragment";
    private ImageView sendButton;
    private EditText editText;
    /**
     * Created in onResume and cleared in onPause; sendKey and sendString use it without a null
     * check.
     */
    private KeySender sender = null;
    private TextView titleText;
    private TextView closeText;

    public KeyboardFragment() {
    }

    /**
     * Static so that onPause can call it with the activity. It needs the focused view's window
     * token for hideSoftInputFromWindow and does nothing when no view has focus.
     */
    public static void hideKeyboard(Activity activity) {
        InputMethodManager inputManager = (InputMethodManager) activity
                .getSystemService(Context.INPUT_METHOD_SERVICE);

        // check if no view has focus:
        View v = activity.getCurrentFocus();
        if (inputManager != null && v != null) {
            inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    /**
     * The sender is null before onResume and after onPause, so any call outside that window throws a
     * NullPointerException.
     */
    private void sendKey(String keyCode, boolean vibrate) {
        Log.d(TAG, "sendKey : " + keyCode);
        sender.sendKey(keyCode);

        // Haptic feedback follows the send, not precedes it; every caller in this class passes
        // true.
        if (vibrate) {
            // Get instance of Vibrator from current Context
            Vibrator v = (Vibrator) getActivity().getSystemService(
                    Context.VIBRATOR_SERVICE);
            if (v != null) {
                // Vibrate for 50 milliseconds
                v.vibrate(50);
            }
        }
    }

    private void sendString(String str, boolean vibrate) {
        Log.d(TAG, "sendString : " + str);
        // The whole edit text content goes out in a single call instead of one key at a time.
        sender.sendString(str);

        if (vibrate) {
            // Get instance of Vibrator from current Context
            Vibrator v = (Vibrator) getActivity().getSystemService(
                    Context.VIBRATOR_SERVICE);
            if (v != null) {
                // Vibrate for 50 milliseconds
                v.vibrate(50);
            }
        }
    }

    private void showKeyboard() {
        InputMethodManager inputManager = (InputMethodManager) getActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputManager != null) {
            // SHOW_FORCED keeps the keyboard up until it is hidden explicitly, which onPause does
            // through hideKeyboard.
            inputManager.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // load the TV information from the application
        ElreliaRemoteApplication application = ElreliaRemoteApplication.getInstance();
        // A fresh copy is loaded on every resume, so the new sender targets the UUID of whichever
        // TV is current at that moment.
        ElreliaInformationData elreliaInformationData = new ElreliaInformationData();
        application.getInfoLoader().load(elreliaInformationData);

        // create device key sender
        sender = new KeySender(application.getDlnaManager(), elreliaInformationData.getUuid());

        // showSoftInput targets the edit text, so the edit text has to hold focus first.
        editText.requestFocus();

        // enable keyboard
        showKeyboard();
        titleText.setText(R.string.sidemenu_category_function_keyboard);
        closeText.setText(R.string.close_text);
    }

    // On clicked listener for color buttons
    @Override
    public void onCommand(String keyCode) {
        sendKey(keyCode, true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_keyboard, container, false);

        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // stop propagate touch events to underneath screen
                return true;
            }
        });
        sendButton = (ImageView) view.findViewById(R.id.keyboard_button_send);
        sendButton.setOnClickListener(this);

        editText = (EditText) view.findViewById(R.id.keyboard_edittext);
        editText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the down event of Back closes the panel. The matching up event does not
                // meet the condition, so it returns false.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                    // handle back here
                    if (event.getAction() == KeyEvent.ACTION_DOWN)
                        ((MainActivity) getActivity()).removeGuideFragment();
                    return true;
                }
                return false;
            }
        });

        ElreliaRemoteApplication application = ElreliaRemoteApplication.getInstance();
        ElreliaInformationData elreliaInformationData = new ElreliaInformationData();
        // The same load as in onResume happens here because the destination decides which color
        // layout the child inflates, and onCreateView runs before onResume.
        application.getInfoLoader().load(elreliaInformationData);

        // pass the destination as an argument
        ColorButtonsFragment colorButtonsFragment = ColorButtonsFragment.newInstance(elreliaInformationData.getDestination());
        colorButtonsFragment.setListener(this);

        // Using the child fragment manager ties the color buttons to this fragment's lifecycle.
        // replace leaves a single child in the container when the view is recreated.
        getChildFragmentManager().beginTransaction().replace(R.id.color_buttons_container, colorButtonsFragment).commit();

        titleText = (TextView) view.findViewById(R.id.txt_title);
        closeText = (TextView) view.findViewById(R.id.txt_close);
        // Visibility is set explicitly so the close label shows regardless of the layout's
        // default.
        closeText.setVisibility(View.VISIBLE);
        closeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).removeGuideFragment();
            }
        });
        return view;
    }

    @Override
    public void onClick(View v) {
        // Maps the four keyboard color button ids to the same key codes the color fragment sends.
        // The send button instead sends the current edit text, so typing abc and tapping send
        // passes abc to sendString. Any other id is ignored.
        String cmd;
        switch(v.getId()) {
            case R.id.btn_keyboard_red:
                cmd = "NRC_RED-ONOFF";
                break;
            case R.id.btn_keyboard_green:
                cmd = "NRC_GREEN-ONOFF";
                break;
            case R.id.btn_keyboard_yellow:
                cmd = "NRC_YELLOW-ONOFF";
                break;
            case R.id.btn_keyboard_blue:
                cmd = "NRC_BLUE-ONOFF";
                break;
            case R.id.keyboard_button_send:
                sendString(editText.getText().toString(), true);
                return;
            default:
                return;
        }

        sendKey(cmd, true);

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Dropping the sender here means the next onResume builds a new one for whichever TV is
        // current then.
        sender = null;
        hideKeyboard(getActivity());
    }
}
