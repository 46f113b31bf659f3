package app.pin;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.zennolor.ais_pfdc_tvremote3_gbl.R;
import com.zennolor.ap.tv.vieraremote3.ElreliaRemoteApplication;

import app.dlna.control.DlnaManager;
import app.remote.ErrorDialog;
import elrelia.support.XmlMapParser;

import java.net.HttpURLConnection;
import java.util.HashMap;

/**
 * PIN pairing with a TV.
 *
 */
public class PinPairing {
    /**
     * Listener for results of PIN pairing.
     */
    public static interface PinResultListener {
        /**
         * Result of PIN pairing.
         *
         * @param  resultCode  The result code.
         * @param  extraData   Extra data for the result, if any.
         */
        void onResult(int resultCode, Object extraData);
    }


    /** Handle to the DLNA manager. */
    private DlnaManager dlnaManager = null;

    private String  sessionId;     ///< Pairing session ID
    private String  keyword;       ///< Keyword for authenticated pairing
    private String  appId;         ///< Application ID for authenticated pairing
    private String  deviceUuid;    ///< UUID of the device being paired

    private Dialog     successDialog;  ///< Success message
    private Dialog     pinErrorDialog;  ///< Pairing Error
    private Dialog     pinDialog;      ///< PIN input
    private ErrorDialog phraseDialog;   ///< Error message
    private Dialog     powerOnDialog;  ///< Power on message

    /** Essential UI elements for PIN input. */
    private EditText pinInput;           ///< Input PIN number here
    private Button    authenticateButton;  ///< Complete pairing button
    private Button    cancelButton;        ///< Cancel pairing button

    /** Length of the PIN. */
    private int pinLength = 0;

    /** Listener for PIN pairing results. */
    private PinResultListener resultListener;
    /** Activity hosting the dialogs. */
    private Activity          activity;
    /** Handler for dispatching to the UI thread. */
    private Handler           handler;

    /** Handle to the application context. */
    private ElreliaRemoteApplication app;

    /**
     * Constructs with default settings.
     */
    public PinPairing() {
        // The handler is bound to the main looper, so every runnable posted through it runs on the
        // UI thread, where the dialogs must be shown.
        this.handler = new Handler(Looper.getMainLooper());
    }

    /**
     * Constructs with the specified Activity and PinResultListener.
     *
     * @param  activity     The current Activity for the PIN pairing.
     * @param  listener     The listener to receive PIN pairing results.
     */
    public PinPairing(Activity activity, PinResultListener listener) {
        this();
        this.activity = activity;
        // The cast assumes the hosting activity belongs to ElreliaRemoteApplication; any other
        // application class throws ClassCastException here.
        this.app = (ElreliaRemoteApplication) activity.getApplication();
        this.dlnaManager = app.getDlnaManager();
        this.resultListener = listener;
    }

    /**
     * Notify the pairing result listener.
     *
     * @param  resultCode  The result code.
     * @param  extraData   Any extra data to attach.
     */
    private void notifyResult(int resultCode, Object extraData) {
        // All dialogs are closed before the listener runs, so the listener never sees a pairing
        // dialog still on screen.
        dismissAllDialogs();
        resultListener.onResult(resultCode, extraData);
    }

    /**
     * Saves application ID and keyword to the data store.
     */
    private void saveCredentials(String appId, String keyword) {
        // Both values are keyed by deviceUuid, so setDeviceUuid must be called before a successful
        // pairing, or the credentials are filed under a null-prefixed key.
        app.getPinStore().saveAppId(deviceUuid, appId);
        app.getPinStore().saveKeyword(deviceUuid, keyword);
    }

    /**
     * First PIN authentication process.
     * Get a new session ID for the PIN authentication.
     *
     * @return  Result code, or -1 if the name is empty.
     */
    private int requestPairingSession(String deviceName) {
        // The name checked here is the model and label string passed in, not the deviceUuid field,
        // which is still used for the control URL lookup below.
        if(deviceName == null || deviceName.isEmpty()) {
            return -1;
        }

        int[]  rc  = new int[1];
        // rc is a one-element out parameter that receives the result code; the returned string is
        // kept as the session ID for the second step.
        String xml = dlnaManager.displayPinCode(dlnaManager.getControlUrl(this.deviceUuid), rc, deviceName);
        sessionId = xml;

        return rc[0];
    }

    /**
     * Second PIN authentication proccess.
     * Register device information with PIN.
     *
     * @param   pinCode    The PIN code to use in pairing.
     * @param   sessionId  The current pairing session.
     *
     * @return  Result code, or -1 if an argument is empty.
     */
    private int authenticatePin(String pinCode, String sessionId) {
        // An empty PIN or a missing session from the first step returns -1 without calling the TV,
        // and the caller then shows the generic error phrase.
        if(pinCode == null || pinCode.isEmpty() || sessionId == null || sessionId.isEmpty()) {
            return -1;
        }

        int[] rc = new int[1];
        String response = dlnaManager.requestAuthPinCode(dlnaManager.getControlUrl(deviceUuid), rc, pinCode, sessionId);
        // keyword and appId are overwritten on every attempt, even a failed one, so they hold
        // meaningful values only when the returned code is 0.
        HashMap<String, String> results = XmlMapParser.parseToMap(response);

        keyword = results.get("X_Keyword");
        appId   = results.get("X_ApplicationId");

        return rc[0];
    }

    /**
     * Display pairing success message.
     */
    private void showSuccessDialog() {
        // Each dialog is built once and reused, so later calls only show it again.
        if (this.successDialog == null) {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
            dialogBuilder.setMessage(R.string.pin_authentication_success);
            dialogBuilder.setPositiveButton(R.string.sc_ok, this.successOkListener);
            this.successDialog = dialogBuilder.create();
            this.successDialog.setCancelable(false);
        }

        this.successDialog.show();
    }

    /**
     * Display pairing error message.
     */
    private void showPinErrorDialog() {
        if (this.pinErrorDialog == null) {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
            dialogBuilder.setMessage(R.string.input_pin_code_error_message);
            dialogBuilder.setPositiveButton(R.string.sc_ok, this.dismissListener);
            this.pinErrorDialog = dialogBuilder.create();
            this.pinErrorDialog.setCancelable(false);
        }

        this.pinErrorDialog.show();
    }

    /**
     * Display PIN input dialog.
     */
    private void showPinDialog() {
        if (this.pinDialog == null) {
            // The PIN length is read once, together with the first dialog build; the text watcher
            // compares against it to enable the authenticate button.
            this.pinLength = this.activity.getResources().getInteger(R.integer.pin_code_length);

            LayoutInflater inflater   = LayoutInflater.from(this.activity);
            View           pinInputView = inflater.inflate(R.layout.input_device_pin_code, null);

            this.pinInput = (EditText) pinInputView.findViewById(R.id.input_pin_code);
            pinInput.addTextChangedListener(this.pinWatcher);

            this.authenticateButton = (Button) pinInputView.findViewById(R.id.pin_authenticate_button);
            authenticateButton.setOnClickListener(this.buttonClickListener);

            this.cancelButton = (Button) pinInputView.findViewById(R.id.pin_authenticate_cancel_button);
            cancelButton.setOnClickListener(this.buttonClickListener);

            AlertDialog.Builder input_pin_code = new AlertDialog.Builder(this.activity);
            input_pin_code.setTitle(R.string.input_device_pin_code_dialog_message);
            input_pin_code.setView(pinInputView);
            this.pinDialog = input_pin_code.create();
            this.pinDialog.setCancelable(false);

            // The soft keyboard is requested only after the dialog is showing, because the input
            // view must be attached to a window first.
            this.pinDialog.setOnShowListener(new Dialog.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                        InputMethodManager imm = (InputMethodManager) PinPairing.this.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(PinPairing.this.pinInput, 0);
                }
            });
        }

        // The button is disabled on every show, because the text is cleared on dismiss and a
        // reused dialog would otherwise keep the previous enabled state.
        this.authenticateButton.setEnabled(false);
        this.pinDialog.show();
    }

    /**
     * Display pairing phrase error.
     */
    private void showErrorPhrase() {
        if (this.phraseDialog == null) {
            this.phraseDialog = new ErrorDialog(this.activity);
            this.phraseDialog.setMessage(this.activity.getResources().getString(R.string.error_phrase));
            this.phraseDialog.setListener(this.phraseListener);
        }

        this.phraseDialog.show(ErrorDialog.styleId, ErrorDialog.defaultTimeout);
    }

    /**
     * Display TV in off state message.
     */
    private void showPowerOnDialog() {
        if (this.powerOnDialog == null) {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
            dialogBuilder.setMessage(R.string.power_on_tv_for_pairing_message);
            dialogBuilder.setPositiveButton(R.string.sc_ok, this.dismissListener);
            this.powerOnDialog = dialogBuilder.create();
            this.powerOnDialog.setCancelable(false);
        }

        this.powerOnDialog.show();
    }

    /**
     * Dismiss the success dialog, if present.
     */
    private void dismissSuccessDialog() {
        if (this.successDialog != null) {
            this.successDialog.dismiss();
        }
    }

    /**
     * Dismiss the pairing error dialog, if present.
     */
    private void dismissPinErrorDialog() {
        if (this.pinErrorDialog != null) {
            this.pinErrorDialog.dismiss();
        }
    }

    private void dismissAllDialogs() {
        this.dismissPinDialog();
        this.dismissPinErrorDialog();
        this.dismissSuccessDialog();
        this.dismissPowerOnDialog();
        this.cancelPhrase();
    }

    /**
     * Dismiss the PIN input dialog, if present.
     */
    private void dismissPinDialog() {
        if (this.pinDialog != null) {
            // The text is cleared before dismissal so a reopened dialog starts empty and the
            // watcher disables the button again.
            pinInput.getText().clear();
            this.pinDialog.dismiss();
        }
    }

    /**
     * Cancel the pairing error message, if present.
     */
    private void cancelPhrase() {
        if (this.phraseDialog != null) {
            this.phraseDialog.dismiss();
        }
    }

    /**
     * Dismiss the power on warning dialog, if present.
     */
    private void dismissPowerOnDialog() {
        if (this.powerOnDialog != null) {
            this.powerOnDialog.dismiss();
        }
    }


    private View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.pin_authenticate_button:
                    // The PIN is read before dismissPinDialog, because dismissing clears the input
                    // field.
                    final String inputPin = PinPairing.this.pinInput.getText().toString();
                    dismissPinDialog();
                    // authenticatePin talks to the TV, so it runs on a worker thread, and only the
                    // display of its outcome is posted to the UI thread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            final int result = authenticatePin(inputPin, sessionId);

                            PinPairing.this.handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // A screen left while the TV answered shows no dialog, but
                                    // an accepted PIN is still kept.
                                    if (activity.isFinishing()) {
                                        if (result == 0)
                                            saveCredentials(appId, keyword);
                                        return;
                                    }
                                    switch (result) {
                                        // Credentials are saved only on code 0; the success dialog's OK
                                        // button then reports result 0 with the device name.
                                        case 0:
                                            saveCredentials(appId, keyword);
                                            showSuccessDialog();
                                        break;

                                        // Code 600 means the TV rejected the entered PIN, which has its
                                        // own message; any other failure falls through to the generic
                                        // error phrase.
                                        case 600:
                                            showPinErrorDialog();
                                        break;

                                        default:
                                            showErrorPhrase();
                                        break;
                                    }
                                }
                            });
                        }
                    }).start();
                break;

                case R.id.pin_authenticate_cancel_button:
                    PinPairing.this.dismissPinDialog();
                    // Result codes sent to the listener are 0 for success, 1 for failure or
                    // dismissal, and 2 for cancellation by the user.
                    notifyResult(2, null);
                break;

                default:
                    PinPairing.this.dismissPinDialog();
                    notifyResult(1, null);
                break;
            }
        }
    };

    private TextWatcher pinWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // The button is enabled only at the exact length; for example, with a pin_code_length
            // of 4, three or five characters keep it disabled.
            if (s.toString().length() == PinPairing.this.pinLength) {
                PinPairing.this.authenticateButton.setEnabled(true);
            } else {
                PinPairing.this.authenticateButton.setEnabled(false);
            }
        }
    };

    private DialogInterface.OnClickListener successOkListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            notifyResult(0, deviceUuid);
        }
    };

    private DialogInterface.OnClickListener dismissListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            notifyResult(1, null);
        }
    };

    private ErrorDialog.Listener phraseListener = new ErrorDialog.Listener() {
        @Override
        public void onDismissed() {
            notifyResult(1, null);
        }
    };


    /**
     * Sets the UUID of the device to pair with.
     *
     * @param  uuid  The UUID of the device.
     */
    public void setDeviceUuid(String uuid) {
        deviceUuid = uuid;
    }

    /**
     * Begins PIN pairing with the previously configured device.
     */
    public void beginPairing() {
        // The session request runs on a worker thread, so the network call stays off the UI
        // thread, and its result is posted to the UI thread for display.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String model = android.os.Build.MODEL;
                String appName = app.getApplicationInfo().loadLabel(activity.getPackageManager()).toString();
                // The application label is wrapped as "Model (AppName)" and sent as the pairing
                // name, for example "Pixel 7 (Remote)".
                appName = (appName == null) ? "" : appName;
                final int result = requestPairingSession(model + " (" + appName + ")");

                PinPairing.this.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A screen left while the TV answered shows no dialog.
                        if (activity.isFinishing())
                            return;
                        switch (result) {
                            case 0:
                                showPinDialog();
                            break;

                            // HTTP 412 (Precondition Failed) from the session request is treated
                            // as the TV being powered off, and the user is asked to turn it on.
                            case HttpURLConnection.HTTP_PRECON_FAILED:
                                showPowerOnDialog();
                            break;

                            default:
                                showErrorPhrase();
                            break;
                        }
                    }
                });
            }
        }).start();
    }
}
