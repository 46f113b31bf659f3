/*
 * Shows the remote devices found on the network, lets the user pick one, runs PIN pairing when the
 * device needs it, connects, and then leaves the screen. While the fragment is resumed,
 * DeviceConnector2 polls and reports lists through managerListener. Each list goes through
 * uiHandler to the main thread, where selectCurrentDevice moves the saved device into the header
 * and DeviceAdapter shows the rest as rows. A row tap or a header tap either starts PinPairing or
 * connects. After that, onConnectionChanged saves the choice and navigates away. The row handler,
 * the header thread and the listeners all share selectedDevice.
 */
package app.remote.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennolor.ais_pfdc_tvremote3_gbl.R;
import com.zennolor.ap.tv.vieraremote3.DeviceListActivity;
import com.zennolor.ap.tv.vieraremote3.MainActivity;
import com.zennolor.ap.tv.vieraremote3.ElreliaRemoteApplication;
import com.zennolor.ap.tv.vieraremote3.Destinations;
import com.zennolor.ap.tv.vieraremote3.data.ElreliaInformationData;

import app.media2.NotifyDispatcher;
import app.media2.RemoteState;
import app.pin.DeviceConnector2;
import app.pin.PinPairing;
import prefs.SettingsStore;
import thumbnail.KindRepository;

import java.util.ArrayList;

public class DeviceListFragment extends Fragment {

    // The UI components for device selection
    private TextView titleView;
    private LinearLayout swipeRefreshArea;
    private RelativeLayout selectedInfoLayout, noDeviceLayout;
    private ListView deviceListView;
    private View progressView, connectingView;  // progressView is for initial loading, connectingView is for selecting from the list

    // The image for the currently connected device
    private ImageView tvImageView;
    // The text views for the various sections
    private TextView selectedTvNameView, searchingText, closeText;

    // The device the user picked
    private RemoteState selectedDevice;

    /**
     * Rebuilt on every onResume with connectListener, so a pairing result always comes back
     * through that listener.
     */
    private PinPairing pinPairing;

    /**
     * Receives the pairing outcome; an errorCode of 0 means success and obj carries the UDN that
     * was paired.
     */
    private PinPairing.PinResultListener connectListener = new PinPairing.PinResultListener() {
        @Override
        public void onResult(int errorCode, Object obj) {
            // Pairing succeeded for the selected device, so connect to it
            if (errorCode == 0 && ((String)obj).equals(selectedDevice.getUdn())) {
                // The UDN check drops results for any device other than the current
                // selectedDevice, so a late result from an earlier pairing cannot start a
                // connection.
                deviceManager.connectDevice(selectedDevice);
                connectingView.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Callbacks from DeviceConnector2; every UI change here goes through postToMainThread or
     * uiHandler rather than touching views directly.
     */
    private DeviceConnector2.DeviceListener managerListener = new DeviceConnector2.DeviceListener() {

        // The chosen device is written to SettingsStore before the connected flag is checked, so
        // it is saved even when the connection failed.
        @Override
        public void onConnectionChanged(final boolean connected) {

            // Store the data about the selected device
            SettingsStore.getInstance(getActivity()).putString("KEY_SAVE_UID_DEVICE_SELECTED", selectedDevice.getUdn());
            SettingsStore.getInstance(getActivity()).putString("KEY_SAVE_DEVICE_NAME_SELECTED", selectedDevice.getFriendlyName());
            // Caps the stored swipe-share index at 1: a stored 3 becomes 1, while 0 and 1 are left
            // unchanged.
            if (1 < SettingsStore.getInstance(getActivity()).getInt("KEY_SAVE_INDEX_SWIPE_SHARE", 0)) {
                SettingsStore.getInstance(getActivity()).putInt("KEY_SAVE_INDEX_SWIPE_SHARE", 1);
            }

            postToMainThread(new Runnable() {
                @Override
                public void run() {
                    if (connected) {
                        ElreliaRemoteApplication.getInstance().setWithoutDevice(false);
                    }

                    connectingView.setVisibility(View.GONE);

                    // isAdded guards the getActivity and requireContext calls below, because the
                    // fragment may have been detached before this runnable runs.
                    if (connected && isAdded()) {
                        // When opened from settings, the screen returns to its caller with result
                        // code 0 and the DeviceListActivity.TAG extra. Otherwise it starts
                        // MainActivity flagged with KEY_SELECT_DEVICE and finishes this activity.
                        if (SettingsStore.getInstance(getActivity()).getBoolean("KEY_SAVE_OPEN_DEVICE_FROM_SETTING")) {
                            Intent returnIntent = new Intent();
                            returnIntent.putExtra(DeviceListActivity.TAG, true);
                            getActivity().setResult(0, returnIntent);
                            getActivity().onBackPressed();
                        } else {
                            Intent intent = new Intent(getActivity(), MainActivity.class);
                            intent.putExtra("KEY_SELECT_DEVICE", true);
                            requireContext().startActivity(intent);
                            getActivity().finish();
                        }
                    }
                }
            });
        }

        // Called with each polled list of devices; the list itself is handed to uiHandler, which
        // does the rendering.
        @Override
        public void onDevicesFound(ArrayList<RemoteState> devices) {
            Message msg = new Message();
            msg.obj = devices;

            // First time through, the progressView will still be visible
            if (progressView.isShown()) {
                postToMainThread(new Runnable() {
                    @Override
                    public void run() {
                        progressView.setVisibility(View.GONE);
                        // The header stays disabled until devices have been reported; onCreateView
                        // and onPause disable it again.
                        selectedInfoLayout.setEnabled(true);
                    }
                });
            }

            // Update the list with the devices
            uiHandler.sendMessage(msg);
        }
    };

    /**
     * Java runs field initializers in source order, so managerListener must be declared above this
     * line; otherwise the connector would receive null.
     */
    private DeviceConnector2 deviceManager = new DeviceConnector2(managerListener);

    private ElreliaInformationData deviceInfo = null;

    // Handler that updates the device list on the main thread
    private Handler uiHandler = new Handler()
    {
        // Runs on the thread that created the handler and redraws the whole list from msg.obj.
        @Override
        public void handleMessage(Message msg)
        {
            // After detach, getString and the adapter's context would have no activity, so the
            // message is dropped.
            if(getActivity() == null){
                return;
            }

            ArrayList<RemoteState> devices = (ArrayList<RemoteState>) msg.obj;

            for (RemoteState d : devices) {
                Log.d("Sample", d.getUdn() + " " + d.getFriendlyName());
            }

            // We're in a special state if there aren't any devices
            if (devices.size() > 0) {
                noDeviceLayout.setVisibility(View.GONE);
                searchingText.setText(getString(R.string.device_select_found));
            } else {
                noDeviceLayout.setVisibility(View.VISIBLE);
                searchingText.setText(getString(R.string.Error_DeviceConnect));
                tvImageView.setImageResource(R.drawable.tv_select_no);
                selectedTvNameView.setText(getString(R.string.Unselected));
            }

            // "Pick" out the device that matches
            selectCurrentDevice(devices);

            // Update the actual list
            DeviceAdapter deviceAdapter = new DeviceAdapter(getActivity(), devices);
            // Each report gets a fresh adapter instead of an update to the old one.
            deviceListView.setAdapter(deviceAdapter);
            deviceListView.invalidateViews();
        }
    };

    /**
     * Adapter over one snapshot of the device list; each row tap sets selectedDevice and then
     * pairs or connects.
     */
    public class DeviceAdapter extends BaseAdapter {

        // List models
        private ArrayList<RemoteState> devices;
        private Context context;

        public DeviceAdapter(Context context, ArrayList<RemoteState> data) {
            this.devices = data;
            this.context = context;
        }

        public int getCount() {
            return devices.size();
        }

        public Object getItem(int position) {
            return devices.get(position);
        }

        public long getItemId(int position) {
            // Every row reports id 0, so the list has no stable item ids.
            return 0;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {
            // Recycled rows keep their old view, so the name and the click listener are set again
            // on every bind to match the current position.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.item_device_list, null);
            }

            TextView name = (TextView) convertView.findViewById(R.id.txt_tv_name);
            name.setText(devices.get(position).getFriendlyName());

            convertView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Taps within 500 ms of the last accepted row tap are ignored, so a double tap
                    // does not start two connections.
                    if(!isClickAllowed()){
                        return;
                    }
                    lastClickTime = System.currentTimeMillis();
                    selectedDevice = devices.get(position);

                    // Hide any progress views if a record was selected early
                    if (progressView.isShown()) {
                        progressView.setVisibility(View.GONE);
                    }

                    // Select the currently chosen device
                    if (selectedDevice.getNrcVersion() >= 4.0f) {
                        // Devices that are not registered yet need the PIN pairing first
                        if (!ElreliaRemoteApplication.getInstance().getPinStore().isRegistered(selectedDevice.getUdn())) {
                            // Polling stops before pairing so the list does not refresh under the
                            // pairing dialog; onResume starts it again.
                            deviceManager.stopPolling();
                            pinPairing.setDeviceUuid(selectedDevice.getUdn());
                            pinPairing.beginPairing();
                            return;
                        }
                    } else {
                        // Clear stored registrations
                        ElreliaRemoteApplication.getInstance().getPinStore().clearRegistrations();
                    }

                    // Registered devices and those below version 4.0 connect at once, and the
                    // connecting overlay covers the list until onConnectionChanged hides it.
                    deviceManager.connectDevice(selectedDevice);
                    connectingView.setVisibility(View.VISIBLE);
                }
            });

            return convertView;
        }
    }

    public static DeviceListFragment newInstance() {
        return new DeviceListFragment();
    }

    /**
     * Set only by the row click handler; 0 means no tap yet, so the first tap always passes.
     */
    private long lastClickTime = 0;
    /**
     * Example: an accepted tap at time 1000 blocks taps at 1000 through 1500 and allows one at
     * 1501, because the comparison is strictly greater.
     */
    private boolean isClickAllowed() {
        return (System.currentTimeMillis() > lastClickTime + 500);
    }


    /**
     * Stores an empty ElreliaInformationData, marks the app as having no device, and clears
     * several shared singletons. All of this finishes before navigateBack, so the next screen
     * never sees the previous device.
     */
    private void resetAndFinish() {
        // Ensure that we do not retain old state information anywhere
        ElreliaInformationData info = new ElreliaInformationData();
        ElreliaRemoteApplication.getInstance().getInfoLoader().storeInformation(info);
        ElreliaRemoteApplication.getInstance().setWithoutDevice(true);
        Destinations.getInstance().reset();
        NotifyDispatcher.getInstance().clearNotifyStates();
        KindRepository.getInstance().clear();
        navigateBack();
    }

    /**
     * Posts to the main looper from any thread; a new Handler is made for each call.
     */
    private void postToMainThread(final Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /**
     * From settings, a plain back press returns to that screen. Otherwise MainActivity starts in a
     * fresh task, because NEW_TASK with CLEAR_TASK removes the existing activities, and this
     * activity finishes.
     */
    private void navigateBack() {
        if (SettingsStore.getInstance(getActivity()).getBoolean("KEY_SAVE_OPEN_DEVICE_FROM_SETTING")) {
            getActivity().onBackPressed();
        } else {
            Intent intent = new Intent(getActivity(), MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.trans_in, R.anim.trans_out);
            getActivity().finish();
        }
    }

    /**
     * Reads the deviceInfo snapshot taken in onCreate; an empty UUID shows the "unselected" image
     * and text.
     */
    private void updateSelectedDevice() {
        // Set the currently active device
        if (deviceInfo.getUuid().isEmpty()) {
            tvImageView.setImageResource(R.drawable.tv_select_no);
            selectedTvNameView.setText(getString(R.string.Unselected));
        } else {
            tvImageView.setImageResource(R.drawable.tv_select);
            selectedTvNameView.setText(deviceInfo.getFriendlyName());
        }
    }

    /**
     * Loads the stored information again on each call, not the onCreate snapshot. If the stored
     * UUID is "abc" and the list holds devices "xyz" and "abc", the header shows "abc" and the
     * list shrinks to "xyz". When nothing matches, the header is left as it was.
     */
    private void selectCurrentDevice(ArrayList<RemoteState> devices) {

        // Retrieve information from the session
        ElreliaInformationData info = new ElreliaInformationData();
        ElreliaRemoteApplication.getInstance().getInfoLoader().loadInformation(info);
        String defaultDeviceUuid = info.getUuid();

        // Look for the saved device in the list
        for (int i = 0, size = devices.size(); i < size; i++) {
            RemoteState device = devices.get(i);
            if (defaultDeviceUuid.equals(device.getUdn())) {

                // Show the current device as selected
                tvImageView.setImageResource(R.drawable.tv_select);
                selectedTvNameView.setText(device.getFriendlyName());

                // remove the device from this list of available devices
                devices.remove(i);
                // Returning right after the removal avoids the index shift and removes only the
                // first match.
                return;
            }
        }
    }

    /**
     * Refreshes the header from the snapshot, starts polling, and builds a new PinPairing for this
     * resumed period.
     */
    @Override
    public void onResume() {
        super.onResume();

        updateSelectedDevice();

        // Start searching for devices
        deviceManager.startPolling();

        pinPairing = new PinPairing(getActivity(), connectListener);
    }

    /**
     * The spinner shows until onDevicesFound hides it after the first report.
     */
    @Override
    public void onStart() {
        super.onStart();
        progressView.setVisibility(View.VISIBLE);
    }

    /**
     * Both overlays are hidden so the screen comes back clean on the next start.
     */
    @Override
    public void onStop() {
        super.onStop();
        progressView.setVisibility(View.GONE);
        connectingView.setVisibility(View.GONE);
    }

    /**
     * Takes the only deviceInfo snapshot, which updateSelectedDevice reads on every resume.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        deviceInfo = new ElreliaInformationData();
        ElreliaRemoteApplication.getInstance().getInfoLoader().loadInformation(deviceInfo);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_device_list, container, false);

        titleView = (TextView) rootView.findViewById(R.id.txt_title);
        // Binds the views and wires the header, the no-device area, the close text and the back
        // key to their exits.
        titleView.setText(requireContext().getResources().getString(R.string.sidemenu_category_deviceselect));
        swipeRefreshArea = (LinearLayout) rootView.findViewById(R.id.swipe_refresh_area);

        // Tapping the selected device reconnects to it
        selectedInfoLayout = (RelativeLayout) rootView.findViewById(R.id.layout_info_device_selected);
        // Reconnects to the saved device. An empty saved UUID just navigates back, and a UUID not
        // seen in the search also ends with navigateBack.
        selectedInfoLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Stop all polling
                deviceManager.stopPolling();

                ElreliaInformationData info = new ElreliaInformationData();
                ElreliaRemoteApplication.getInstance().getInfoLoader().loadInformation(info);
                final String uuid = info.getUuid();

                if (uuid.isEmpty()) {
                    navigateBack();
                    return;
                }

                connectingView.setVisibility(View.VISIBLE);
                // findDeviceByUuid runs on a worker thread, and the follow-up runnable is posted
                // to the main thread because it touches views.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Search for the device's uuid
                        selectedDevice = deviceManager.findDeviceByUuid(uuid);

                        Runnable runAfter;
                        if (selectedDevice == null) {
                            // The device was not found, store the device information
                            deviceManager.disconnectDevice(info);

                            // Just go back to the previous screen
                            runAfter = new Runnable() {
                                @Override
                                public void run() {
                                    navigateBack();
                                }
                            };
                        } else {

                            runAfter = new Runnable() {
                                @Override
                                public void run() {
                                    // There are only special cases if we are using version two pairing
                                    if (selectedDevice.getNrcVersion() >= 4.0f) {
                                        // Devices that are not registered yet need the PIN pairing first
                                        if (!ElreliaRemoteApplication.getInstance().getPinStore().isRegistered(uuid)) {
                                            // Pairing takes over the screen, so the overlay is
                                            // hidden; connectListener shows it again if pairing
                                            // succeeds.
                                            connectingView.setVisibility(View.GONE);
                                            pinPairing.setDeviceUuid(uuid);
                                            pinPairing.beginPairing();
                                            return;
                                        }
                                    } else {
                                        // Clear stored registrations
                                        ElreliaRemoteApplication.getInstance().getPinStore().clearRegistrations();
                                    }
                                    // Unlike the row path, this connects by UUID through reconnect
                                    // rather than through connectDevice.
                                    deviceManager.reconnect(uuid);
                                }
                            };
                        }
                        postToMainThread(runAfter);
                    }
                }).start();
            }
        });
        // Disabled until the first device report arrives in onDevicesFound.
        selectedInfoLayout.setEnabled(false);

        tvImageView = (ImageView) rootView.findViewById(R.id.layout_info_device_selected_img_tv);
        selectedTvNameView = (TextView) rootView.findViewById(R.id.layout_info_device_selected_tv_tv_name);
        searchingText = (TextView) rootView.findViewById(R.id.txt_device_searching);
        noDeviceLayout = (RelativeLayout) rootView.findViewById(R.id.layout_no_device_available);

        // Make the close text visible
        closeText = (TextView) rootView.findViewById(R.id.txt_close);
        closeText.setVisibility(View.VISIBLE);

        // No devices? Provide a tap target
        noDeviceLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent returnIntent = new Intent();
                returnIntent.putExtra(DeviceListActivity.TAG, true);
                getActivity().setResult(0, returnIntent);
                resetAndFinish();
            }
        });

        // Clicking this should get out of the device list
        closeText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // If coming from the settings screen, return to it
                if (SettingsStore.getInstance(getActivity()).getBoolean("KEY_SAVE_OPEN_DEVICE_FROM_SETTING")) {
                    getActivity().onBackPressed();
                } else {
                    resetAndFinish();
                }
            }
        });

        // No devices have been found, switch the device list to a simple message
        View emptyView = inflater.inflate(R.layout.device_list_cell, null);
        TextView txtTitle = (TextView) emptyView.findViewById(R.id.text_title);
        txtTitle.setText("no device");

        deviceListView = (ListView) rootView.findViewById(R.id.list_area);
        // The ListView shows emptyView while the adapter reports zero items.
        deviceListView.setEmptyView(emptyView);

        // The views for loading devices
        progressView = rootView.findViewById(R.id.progress_1);
        connectingView = rootView.findViewById(R.id.conn_device);

        // Handle the back key
        rootView.setFocusableInTouchMode(true);
        rootView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Acting only on ACTION_UP handles one press once, and returning true consumes it
                // so the default back handling does not also run.
                if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    if (SettingsStore.getInstance(getActivity()).getBoolean("KEY_SAVE_OPEN_DEVICE_FROM_SETTING")) {
                        getActivity().onBackPressed();
                    } else {
                        resetAndFinish();
                    }
                    return true;
                }
                return false;
            }
        });

        return rootView;
    }

    /**
     * Stops polling while the fragment is hidden; onResume starts it again.
     */
    @Override
    public void onPause() {
        super.onPause();

        // Stop updating the device list
        deviceManager.stopPolling();

        // Make sure the user cannot select the current device until the polling has resumed
        selectedInfoLayout.setEnabled(false);
    }
}
