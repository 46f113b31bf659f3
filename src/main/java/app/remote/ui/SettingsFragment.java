package app.remote.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennolor.ais_pfdc_tvremote3_gbl.R;
import com.zennolor.ap.tv.vieraremote3.DeviceListActivity;
import com.zennolor.ap.tv.vieraremote3.EulaAgreementActivity;
import com.zennolor.ap.tv.vieraremote3.MainActivity;
import com.zennolor.ap.tv.vieraremote3.ElreliaRemoteApplication;
import com.zennolor.ap.tv.view.BackgroundMusicSwitch;
import com.zennolor.ap.tv.view.MusicSwitch;
import com.zennolor.ap.tv.view.PhotoSwitch;
import com.zennolor.ap.tv.view.UISwitch;

import prefs.SettingsStore;

public class SettingsFragment extends Fragment implements View.OnClickListener, UISwitch.OnCheckedChangeListener {

	private long lastClickTime;

	private Context context;

	private View rootView;
    private TextView titleView;

	// Rows for the various settings
	private RelativeLayout supportPageRow;
    private TextView supportPageText;
	private BackgroundMusicSwitch backgroundMusicSwitch;
	private PhotoSwitch photoSwitch;
	private MusicSwitch musicSwitch;
	private RelativeLayout swipeShareRow;

	private TextView softwareInfoText;
	private RelativeLayout deviceSelectionRow, softwareInfoRow;

	public static SettingsFragment newInstance() {
		return new SettingsFragment();
	}

	private void setupViews(View rootView) {

        titleView = (TextView) rootView.findViewById(R.id.txt_title);
        titleView.setText(getString(R.string.sidemenu_category_function_settings));

		softwareInfoRow = (RelativeLayout)rootView.findViewById(R.id.settings_software_info);
		softwareInfoText = (TextView)rootView.findViewById(R.id.text_info);

		// Make the row taller once the text wraps to two lines
		softwareInfoText.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				if (softwareInfoText.getLineCount() == 2) {
					ViewGroup.LayoutParams params = softwareInfoRow.getLayoutParams();
					params.height = getResources().getDimensionPixelSize(R.dimen.setting_row_height_2lines);
					softwareInfoRow.setLayoutParams(params);
					softwareInfoRow.requestLayout();

					softwareInfoText.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				}
			}
		});

		deviceSelectionRow = (RelativeLayout) rootView.findViewById( R.id.rlDeviceSelection );
		supportPageRow = (RelativeLayout) rootView.findViewById( R.id.rlSupportPage );
        supportPageText = (TextView) rootView.findViewById(R.id.text_support_page);
        supportPageText.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (supportPageText.getLineCount() == 2) {
                    ViewGroup.LayoutParams params = supportPageRow.getLayoutParams();
                    params.height = getResources().getDimensionPixelSize(R.dimen.setting_row_height_2lines);
                    supportPageRow.setLayoutParams(params);
                    supportPageRow.requestLayout();

                    supportPageText.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            }
        });

		// The support row is hidden in release builds but still gets a click listener below.
		if (ElreliaRemoteApplication.isReleaseBuild()) {
			supportPageRow.setVisibility(View.GONE);
		}

		swipeShareRow = (RelativeLayout) rootView.findViewById( R.id.swipe_share_description );

		deviceSelectionRow.setOnClickListener( this );
		softwareInfoRow.setOnClickListener( this );
		supportPageRow.setOnClickListener( this );
		swipeShareRow.setOnClickListener( this );

		backgroundMusicSwitch = (BackgroundMusicSwitch) rootView.findViewById(R.id.swSetting);
		photoSwitch = (PhotoSwitch)  rootView.findViewById(R.id.swSettingPhoto);
		musicSwitch = (MusicSwitch)  rootView.findViewById(R.id.swSetting_Music);

		backgroundMusicSwitch.setUISwitchOnCheckedChangeListener(this);
		photoSwitch.setUISwitchOnCheckedChangeListener(this);
		musicSwitch.setUISwitchOnCheckedChangeListener(this);
	}

	private void openDeviceSelection() {

		// This flag makes the device list return here through onBackPressed instead of restarting
		// MainActivity.
		SettingsStore.getInstance(getActivity()).putBoolean("KEY_SAVE_OPEN_DEVICE_FROM_SETTING", true);
		Intent intent = new Intent(getActivity(), DeviceListActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra(DeviceListActivity.TAG, true);
		// Starting through the fragment sends the result for request code 0 back to this fragment.
		getActivity().startActivityFromFragment(SettingsFragment.this, intent, 0);
		getActivity().overridePendingTransition(R.anim.trans_in, R.anim.trans_out);
	}

	private void openSupportPage(){

        String webUrl = getResources().getString(R.string.panasonic_support_page_jp);

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(webUrl));
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
    }

	private void openEula(){
		Intent intent = new Intent(getActivity(), EulaAgreementActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra(EulaAgreementActivity.EULA_SCREEN_KEY, true);
		getActivity().startActivityFromFragment(SettingsFragment.this, intent, 0);
		getActivity().overridePendingTransition(R.anim.trans_in, R.anim.trans_out);
	}

	private void showSwipeShareTip() {
		// The cast assumes the fragment is hosted by MainActivity. Any other host throws
		// ClassCastException.
		MainActivity activity = (MainActivity) getActivity();
		activity.showSwipeShareTip();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Accepts a click only if at least 1000 ms have passed since the last accepted one. For
	 * example, after a click at 5000, a click at 5999 is rejected and one at 6000 is accepted.
	 * Rejected clicks do not reset the timer.
	 */
	boolean isClickThrottled() {
		// elapsedRealtime is monotonic, so changing the wall clock cannot block or allow clicks.
		if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
			return true;
		}
		lastClickTime = SystemClock.elapsedRealtime();
		return false;
	}

	/**
	 * Called when the Fragment is no longer started.  This is generally
	 * tied to {@link Activity#onStop() Activity.onStop} of the containing
	 * Activity's lifecycle.
	 */
	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onSwitchChanged(UISwitch uiSwitch, boolean isChecked) {

		// Each switch writes its own preference key. A change from any other id is ignored.
		switch (uiSwitch.getId()) {
			case R.id.swSetting:
				SettingsStore.getInstance(getActivity()).putBoolean("KEY_SAVE_SETTING_BACKGROUND_MUSIC_PLAYBACK", isChecked);
				break;
			case R.id.swSettingPhoto:
				SettingsStore.getInstance(getActivity()).putBoolean("KEY_SAVE_SETTING_AUTOMATIC_PHOTO", isChecked);
				break;
			case R.id.swSetting_Music:
				SettingsStore.getInstance(getActivity()).putBoolean("KEY_SAVE_SETTING_AUTO_MUSIC", isChecked);
				break;
		}
	}

	/**
	 * Locks the screen to portrait orientation.
	 * @param savedInstanceState
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState){
		super.onActivityCreated(savedInstanceState);
		getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	/**
	 * Keeps the context the fragment is attached to.
	 *
	 * @param context The context that is being attached
	 */
	@Override
	public void onAttach(Context context){
		super.onAttach(context);
		this.context = context;
	}

	/**
	 * Called to have the fragment instantiate its user interface
	 * view. This is optional, and non-graphical fragments can return null (which
	 * is the default implementation).  This will be called between
	 * {@link #onCreate(Bundle)} and {@link #onActivityCreated(Bundle)}.
	 *
	 * <p>If you return a View from here, you will later be called in
	 * {@link #onDestroyView} when the view is being released.
	 *
	 * @param inflater           The LayoutInflater object that can be used to inflate
	 *                           any views in the fragment,
	 * @param container          If non-null, this is the parent view that the fragment's
	 *                           UI should be attached to.  The fragment should not add the view itself,
	 *                           but this can be used to generate the LayoutParams of the view.
	 * @param savedInstanceState If non-null, this fragment is being re-constructed
	 *                           from a previous saved state as given here.
	 * @return Return the View for the fragment's UI, or null.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		View rootView = inflater.inflate(R.layout.fragment_setting, container, false);
		this.rootView = rootView;

		// Initiate UI
		setupViews(rootView);

		((MainActivity)getActivity()).hideControllerBoard();

		return  rootView;
	}

	@Override
	public void onDestroy(){
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {

		if (isClickThrottled()) {
			return;
		}

		switch (v.getId()) {
			case R.id.rlDeviceSelection:
				openDeviceSelection();
				break;
			case R.id.rlSupportPage:
				openSupportPage();
				break;
			case R.id.settings_software_info:
				openEula();
				break;
			case R.id.swipe_share_description:
				showSwipeShareTip();
				break;
		}
	}
}
