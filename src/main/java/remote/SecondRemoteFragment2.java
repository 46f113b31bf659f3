/*
 * Builds a second remote-control panel of number and playback keys, lays it out per region, and
 * sends one command string for each tap. onAttach picks the layout and remote type, onViewCreated
 * binds every view, onActivityCreated applies the region layout and then registers this fragment
 * as the click listener, and onStart enables the back-to-second key only for certain device names.
 * onClick maps the tapped view id to a RemoteKey label and passes it to sendCommand. The region
 * value read by the layout code and by onClick comes from the superclass.
 */
package remote;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import remote.model.DialogItem;
import app.log.Logger;

import com.zennolor.ais_pfdc_tvremote3_gbl.R;
import com.zennolor.ap.tv.vieraremote3.ElreliaRemoteApplication;
import com.zennolor.ap.tv.vieraremote3.data.ElreliaInformationData;

/**
 * Holds the views bound in onViewCreated; they are used by onActivityCreated, onStart and onClick,
 * so each stays null until the view has been built.
 */
public class SecondRemoteFragment2 extends SecondRemoteFragment {
    private static final String TAG = "SecondRemoteFragment2";
    /**
     * The twelve number keys; outside JP the tenth is hidden and the eleventh and twelfth are
     * relabelled, but the ids and their click mapping stay the same.
     */
    private TextView num1Text;
    private TextView num2Text;
    private TextView num3Text;
    private TextView num4Text;
    private TextView num5Text;
    private TextView num6Text;
    private TextView num7Text;
    private TextView num8Text;
    private TextView num9Text;
    private TextView num10Text;
    private TextView num11Text;
    private TextView num12Text;
    private ImageView backTimeImage;
    private ImageView playImage;
    private ImageView pauseImage;
    private ImageView nextTimeImage;
    private ImageView backPlayImage;
    private ImageView stopImage;
    private ImageView nextPlayImage;
    /**
     * Created fresh on each onStart and filled by the application's info loader, which receives
     * this same object.
     */
    private ElreliaInformationData informationData;
    private ElreliaRemoteApplication remoteApplication;
    private TextView backToSecondText;
    private ImageView recordImage;
    private TextView feedSecondText;
    private ImageView minusImage;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        setLayoutId(R.layout.fragment_remote_controller_second);
        setRemoteType(DialogItem.RemoteType.SECOND_REMOTE);
    }

    @Override
    public void onStart() {
        // Runs after onViewCreated in the fragment lifecycle, which is why backToSecondText is
        // already bound when it is used below.
        super.onStart();
        // RemoteApplication
        remoteApplication = ElreliaRemoteApplication.getInstance();
        //Information data
        informationData = new ElreliaInformationData();
        // The loader gets the new object and the friendly name is then read back from that same
        // object.
        remoteApplication.getInfoLoader().loadInformation(informationData);
        if (informationData != null && informationData.getFriendlyName() != null) {
            String friendlyName = informationData.getFriendlyName();
            Logger.logVerbose(TAG, "DeviceName = " + friendlyName);
            // Plain case-sensitive substring match: a name such as "XYZ-ES500" enables the key,
            // while "xyz-es500" does not.
            String[] specialTvList = {"ES500","LF1"};
            boolean isSpecialTV = false;
            for(int i=0;i<specialTvList.length;i++){
                if (friendlyName.contains(specialTvList[i])){
                    isSpecialTV = true;
                    break;
                }
            }
            // This sets only the enabled state. Visibility is set separately in
            // updateRecordControls, so outside JP the key stays invisible whatever is set here.
            backToSecondText.setEnabled(isSpecialTV);
        } else {
            // With no friendly name the key is always disabled.
            backToSecondText.setEnabled(false);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Every view must be bound here, because onActivityCreated calls setOnClickListener on
        // each one and would fail on a null.
        num1Text = (TextView)view.findViewById(R.id.txt_num_1);
        num2Text = (TextView)view.findViewById(R.id.txt_num_2);
        num3Text = (TextView)view.findViewById(R.id.txt_num_3);
        num4Text = (TextView)view.findViewById(R.id.txt_num_4);
        num5Text = (TextView)view.findViewById(R.id.txt_num_5);
        num6Text = (TextView)view.findViewById(R.id.txt_num_6);
        num7Text = (TextView)view.findViewById(R.id.txt_num_7);
        num8Text = (TextView)view.findViewById(R.id.txt_num_8);
        num9Text = (TextView)view.findViewById(R.id.txt_num_9);
        num10Text = (TextView)view.findViewById(R.id.txt_num_10);
        minusImage = (ImageView)view.findViewById(R.id.img_minus);
        num11Text = (TextView)view.findViewById(R.id.txt_num_11);
        num12Text = (TextView)view.findViewById(R.id.txt_num_12);
        backTimeImage = (ImageView)view.findViewById(R.id.img_back_time);
        playImage = (ImageView)view.findViewById(R.id.img_play);
        pauseImage = (ImageView)view.findViewById(R.id.img_pause);
        nextTimeImage = (ImageView)view.findViewById(R.id.img_next_time);
        backPlayImage = (ImageView)view.findViewById(R.id.img_back_play);
        stopImage = (ImageView)view.findViewById(R.id.img_stop);
        nextPlayImage = (ImageView)view.findViewById(R.id.img_next_play);
        backToSecondText = (TextView)view.findViewById(R.id.txt_back_to_second);
        recordImage = (ImageView)view.findViewById(R.id.img_record);
        feedSecondText = (TextView)view.findViewById(R.id.txt_feed_second);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The region layout is applied before listeners are attached, so keys hidden with GONE or
        // INVISIBLE are already hidden when they become clickable.
        refreshViews();

        num1Text.setOnClickListener(this);
        num2Text.setOnClickListener(this);
        num3Text.setOnClickListener(this);
        num4Text.setOnClickListener(this);
        num5Text.setOnClickListener(this);
        num6Text.setOnClickListener(this);
        num7Text.setOnClickListener(this);
        num8Text.setOnClickListener(this);
        num9Text.setOnClickListener(this);
        num10Text.setOnClickListener(this);
        // The minus key gets a listener in every region, but it can only be tapped where it is
        // visible, which updateLastViewLabel allows only for USA.
        minusImage.setOnClickListener(this);
        num11Text.setOnClickListener(this);
        num12Text.setOnClickListener(this);
        backTimeImage.setOnClickListener(this);
        playImage.setOnClickListener(this);
        pauseImage.setOnClickListener(this);
        nextTimeImage.setOnClickListener(this);
        backPlayImage.setOnClickListener(this);
        stopImage.setOnClickListener(this);
        nextPlayImage.setOnClickListener(this);
        backToSecondText.setOnClickListener(this);
        recordImage.setOnClickListener(this);
        feedSecondText.setOnClickListener(this);
    }

    /**
     * Any view id not listed leaves command as "NONE" and sends nothing; super.onClick still sees
     * every click first.
     */
    @Override
    public void onClick(View view) {
        super.onClick(view);
        String command = "NONE";
        switch (view.getId()) {
            case R.id.txt_num_1:
                command = labelForKey(RemoteKey.BUTTON_1);
                break;
            case R.id.txt_num_2:
                command = labelForKey(RemoteKey.BUTTON_2);
                break;
            case R.id.txt_num_3:
                command = labelForKey(RemoteKey.BUTTON_3);
                break;
            case R.id.txt_num_4:
                command = labelForKey(RemoteKey.BUTTON_4);
                break;
            case R.id.txt_num_5:
                command = labelForKey(RemoteKey.BUTTON_5);
                break;
            case R.id.txt_num_6:
                command = labelForKey(RemoteKey.BUTTON_6);
                break;
            case R.id.txt_num_7:
                command = labelForKey(RemoteKey.BUTTON_7);
                break;
            case R.id.txt_num_8:
                command = labelForKey(RemoteKey.BUTTON_8);
                break;
            case R.id.txt_num_9:
                command = labelForKey(RemoteKey.BUTTON_9);
                break;
            // The tenth key is visible only in JP, so this case fires only there.
            case R.id.txt_num_10:
                command = labelForKey(RemoteKey.BUTTON_10);
                break;
            // The minus key sends the BUTTON_12 label, the same one the twelfth key sends in JP.
            case R.id.img_minus:
                command = labelForKey(RemoteKey.BUTTON_12);
                break;
            // Outside JP this key shows "0" but still sends the BUTTON_11 label.
            case R.id.txt_num_11:
                command = labelForKey(RemoteKey.BUTTON_11);
                break;
            // The twelfth key's command depends on region. In JP, where it reads "12", it sends
            // BUTTON_12. In the other four regions, where it shows a last-view label, it sends
            // BUTTON_10. A region outside these five leaves command as NONE, so nothing is sent.
            case R.id.txt_num_12:
                switch (regionFromCode(region)) {
                    case JP:
                        command = labelForKey(RemoteKey.BUTTON_12);
                        break;
                    case USA:
                    case EU:
                    case TAIWAN:
                    case CHINA:
                        command = labelForKey(RemoteKey.BUTTON_10);
                        break;
                }
                break;
            case R.id.img_back_time:
                command = labelForKey(RemoteKey.BUTTON_REWIND);
                break;
            case R.id.img_play:
                command = labelForKey(RemoteKey.BUTTON_PLAY);
                break;
            case R.id.img_pause:
                command = labelForKey(RemoteKey.BUTTON_PAUSE);
                break;
            case R.id.img_next_time:
                command = labelForKey(RemoteKey.BUTTON_FAST_FORWARD);
                break;
            case R.id.img_back_play:
                command = labelForKey(RemoteKey.BUTTON_SKIP_PREVIEW);
                break;
            case R.id.img_stop:
                command = labelForKey(RemoteKey.BUTTON_STOP);
                break;
            case R.id.img_next_play:
                command = labelForKey(RemoteKey.BUTTON_SKIP_NEXT);
                break;
            // Shown only in JP, and usable there only when onStart matched the device name.
            case R.id.txt_back_to_second:
                command = labelForKey(RemoteKey.BUTTON_10_BACK);
                break;
            case R.id.img_record:
                command = labelForKey(RemoteKey.BUTTON_RECODE);
                break;
            case R.id.txt_feed_second:
                command = labelForKey(RemoteKey.BUTTON_30_SEC);
                break;
            default:
                break;

        }
        // "NONE" is the sentinel for unmapped ids, and the only case that skips sendCommand.
        if (!command.equals("NONE")) {
            sendCommand(command);
        }
    }

    /**
     * Called only from onActivityCreated, so a region change after that point is not reflected
     * until the activity is created again.
     */
    private void refreshViews() {
        // last view label
        updateLastViewLabel();

        // record / feed second region
        updateRecordControls();

    }

    /**
     * Sets the number-row labels and visibility per region. GONE removes a view from the layout,
     * while INVISIBLE keeps its space. For example, EU keeps the minus slot empty but reserved,
     * whereas TAIWAN and CHINA drop it.
     */
    private void updateLastViewLabel() {
        switch (regionFromCode(region)) {
            case JP:
                minusImage.setVisibility(View.GONE);
                num10Text.setVisibility(View.VISIBLE);
                num11Text.setText("11");
                num12Text.setText("12");
                break;
            case USA:
                minusImage.setVisibility(View.VISIBLE);
                num10Text.setVisibility(View.GONE);
                num11Text.setText("0");
                // The label text comes from string resources through the inherited context, so
                // context must be set before refreshViews runs.
                num12Text.setText(context.getResources().getString(R.string.remoconBtn_EU_LAST_VIEW));
                break;
            case EU:
                minusImage.setVisibility(View.INVISIBLE);
                num10Text.setVisibility(View.GONE);
                num11Text.setText("0");
                num12Text.setText(context.getResources().getString(R.string.remoconBtn_EU_LAST_VIEW));
                break;
            case TAIWAN:
                minusImage.setVisibility(View.GONE);
                num10Text.setVisibility(View.INVISIBLE);
                num11Text.setText("0");
                num12Text.setText(context.getResources().getString(R.string.remoconBtn_TAIWAN_LAST_VIEW));
                break;
            case CHINA:
                minusImage.setVisibility(View.GONE);
                num10Text.setVisibility(View.INVISIBLE);
                num11Text.setText("0");
                num12Text.setText(context.getResources().getString(R.string.remoconBtn_CHINA_LAST_VIEW));
                break;
        }
    }

    /**
     * JP shows the feed, back-to-second and record keys. EU keeps only record. USA, TAIWAN and
     * CHINA hide all three while keeping their space.
     */
    private void updateRecordControls() {
        switch (regionFromCode(region)) {
            case JP:
                feedSecondText.setVisibility(View.VISIBLE);
                backToSecondText.setVisibility(View.VISIBLE);
                recordImage.setVisibility(View.VISIBLE);
                break;
            case USA:
            case TAIWAN:
            case CHINA:
                feedSecondText.setVisibility(View.INVISIBLE);
                backToSecondText.setVisibility(View.INVISIBLE);
                recordImage.setVisibility(View.INVISIBLE);
                break;
            case EU:
                feedSecondText.setVisibility(View.INVISIBLE);
                backToSecondText.setVisibility(View.INVISIBLE);
                recordImage.setVisibility(View.VISIBLE);
                break;
        }
    }
}
