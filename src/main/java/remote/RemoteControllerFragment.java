/*
 * Drives the first screen of a TV remote. It binds the button views, then lays them out and labels
 * them per region. It turns taps into key commands and keeps the power button and connection
 * indicator in step with the TV's state. onViewCreated binds views, onActivityCreated runs
 * setupLayout and wires every button to onClick, and onResume loads stored TV information into
 * infoData and registers for NRC notifications. State changes arrive through onNrcChanged,
 * onConnectResult and onDisconnectResult, and all of them go through updateConnectionStatus, which
 * shares the powerOn and firstUpdate fields with onClick. Each tap maps the view id, and for color
 * and broadcast buttons also the region, to a key label for sendCommand; the power button may send
 * Wake-on-LAN instead, and the apps key calls notifyCancelled.
 */
package remote;

import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennolor.ais_pfdc_tvremote3_gbl.R;
import com.zennolor.ap.tv.vieraremote3.ElreliaRemoteApplication;
import com.zennolor.ap.tv.vieraremote3.data.ElreliaInformationData;
import com.zennolor.ap.tv.vieraremote3.dlna.nrc.NrcNotifyData;
import com.zennolor.ap.tv.vieraremote3.jni.WakeOnLan;

import app.media2.NotifyDispatcher;
import app.media2.NotifyDispatcher.NrcListener;
import app.pin.ConnectionManager;
import app.pin.ConnectionManager.ConnectionStateListener;
import remote.model.DialogItem;

/**
 * リモコンFragmentクラス(1画面目)
 */
public class RemoteControllerFragment extends SecondRemoteFragment implements NrcListener, ConnectionStateListener {
    private LinearLayout row11Layout;

    /**
     * Label views bound in onViewCreated. The setup methods then set their text and visibility per
     * region, and onActivityCreated wires each one to onClick.
     */
    private TextView powerText;
    private TextView inputText;
    private TextView aboveGroundText;
    private TextView bsText;
    private TextView cs12Text;
    private TextView fourKText;
    private TextView silenceText;
    private TextView channelLabel;
    private TextView volumeLabel;
    private TextView appsText;
    private TextView homeText;
    private TextView originalScreenText;
    private TextView okText;
    private TextView submenuText;
    private TextView returnText;

    /**
     * powerImage and powerText are alternatives: JP shows powerText and every other handled region
     * shows powerImage, and setPowerButtonsVisible follows the same split. connectStatusImage
     * shows a green or red LED drawable chosen from powerOn.
     */
    private ImageView powerImage;
    private ImageView connectStatusImage;
    private ImageView upChannelImage;
    private ImageView upVolumeImage;
    private ImageView downChannelImage;
    private ImageView downVolumeImage;
    private ImageView silenceImage;
    /**
     * The four color buttons keep fixed positions, while setupColorBackgrounds and onClick assign
     * their colors and keys per region, so the two tables must stay in step.
     */
    private ImageView color1Image;
    private ImageView color2Image;
    private ImageView color3Image;
    private ImageView color4Image;
    private ImageView arrowUpImage;
    private ImageView arrowLeftImage;
    private ImageView arrowRightImage;
    private ImageView arrowBottomImage;

    /**
     * Slots that receive the channel and volume up/down images; which image goes left and which
     * goes right depends on the region.
     */
    private FrameLayout upLeftContainer;
    private FrameLayout upRightContainer;
    private FrameLayout downLeftContainer;
    private FrameLayout downRightContainer;

    /**
     * Refetched from the application singleton before each use; it supplies the info loader that
     * fills infoData.
     */
    private ElreliaRemoteApplication app;
    /**
     * Created fresh in onResume and refilled on every status update. onClick and
     * updateConnectionStatus read the UUID, NRC version, NRC id and the Wake-on-LAN and power
     * flags from it.
     */
    private ElreliaInformationData infoData;

    /**
     * Last known TV power state. It becomes true only on SCREEN_ON and false on SCREEN_OFF or when
     * no TV is stored; DISCONNECT and other screen types leave it unchanged. It picks the LED
     * drawable and is read when the power button is tapped.
     */
    private boolean powerOn = false;

    // 初回更新時の電源ボタン表示判定用
    private boolean firstUpdate = true;

    /**
     * DV4Kの枠部スペース
     */
    private View space1;
    /**
     * Like space1, these spacers show only in the JP layout with the 4K button, and
     * applyDefaultLayout hides them in the other regions.
     */
    private View space2;
    private View space3;
    private View space4;
    private View space5;

    /**
     * ボタンレイアウトをセット
     */
    private void setupLayout() {
        // Every step switches on the region and needs the views bound in onViewCreated.
        // setupTvLabels alone decides whether the 4K button and spacers appear.
        setupInputLabels();
        setupTvLabels();
        setupUpperContainers();
        setupVolumeLabels();
        setupLowerContainers();
        setupNavigationLabels();
        setupSubmenuLabels();
        setupColorBackgrounds();
    }

    /**
     * ボタンレイアウトをセット(入力ラベル(画面横の注釈ラベル))
     */
    private void setupInputLabels() {
        // JP uses the text power button and hides the icon; EU, TAIWAN, CHINA and USA do the
        // opposite. Any other region leaves both as inflated.
        switch (regionFromCode(region)) {
            case JP:
                inputText.setText(context.getResources().getString(R.string.remoconBtn_JP_INPUT));
                powerImage.setVisibility(View.INVISIBLE);
                powerText.setVisibility(View.VISIBLE);
                powerText.setText(R.string.remoconBtn_JP_POWER);
                break;
            case EU:
                inputText.setText(context.getResources().getString(R.string.remoconBtn_EU_AV));
                powerImage.setVisibility(View.VISIBLE);
                powerText.setVisibility(View.INVISIBLE);
                break;
            case TAIWAN:
                inputText.setText(context.getResources().getString(R.string.remoconBtn_TAIWAN_INPUT));
                powerImage.setVisibility(View.VISIBLE);
                powerText.setVisibility(View.INVISIBLE);
                break;
            case CHINA:
                inputText.setText(context.getResources().getString(R.string.remoconBtn_CHINA_INPUT));
                powerImage.setVisibility(View.VISIBLE);
                powerText.setVisibility(View.INVISIBLE);
                break;
            case USA:
                inputText.setText(context.getResources().getString(R.string.remoconBtn_US_INPUT));
                powerImage.setVisibility(View.VISIBLE);
                powerText.setVisibility(View.INVISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * ボタンレイアウトをセット（TVのラベル）
     */
    private void setupTvLabels() {
        // EU, TAIWAN and CHINA show only bsText, each with its own label, and USA hides both
        // labels; these four then fall through to hide cs12Text and apply the default weights. An
        // unknown region returns with the layout untouched.
        switch (regionFromCode(region)) {
            case EU:
                bsText.setText(context.getResources().getString(R.string.remoconBtn_EU_TV));
                aboveGroundText.setVisibility(View.INVISIBLE);
                bsText.setVisibility(View.VISIBLE);
                break;
            case TAIWAN:
                bsText.setText(context.getResources().getString(R.string.remoconBtn_TAIWAN_DTV_TV));
                aboveGroundText.setVisibility(View.INVISIBLE);
                bsText.setVisibility(View.VISIBLE);
                break;
            case CHINA:
                bsText.setText(context.getResources().getString(R.string.remoconBtn_CHINA_TV));
                aboveGroundText.setVisibility(View.INVISIBLE);
                bsText.setVisibility(View.VISIBLE);
                break;
            case USA:
                aboveGroundText.setVisibility(View.INVISIBLE);
                bsText.setVisibility(View.INVISIBLE);
                break;
            case JP: {
                bsText.setText(context.getResources().getString(R.string.remoconBtn_JP_DVBC));
                aboveGroundText.setVisibility(View.VISIBLE);
                aboveGroundText.setText(R.string.remoconBtn_JP_DVBS);
                bsText.setVisibility(View.VISIBLE);
                cs12Text.setVisibility(View.VISIBLE);
                cs12Text.setText(R.string.remoconBtn_JP_DVBT);
                // showFourKLayout makes the 4K button and spacers visible; returning here keeps
                // applyDefaultLayout below from hiding them again.
                showFourKLayout();
                return;
            }
            default:
                return;
        }
        // Reached only for EU, TAIWAN, CHINA and USA.
        cs12Text.setVisibility(View.INVISIBLE);
        applyDefaultLayout();
    }

    /**
     * ボタンレイアウトをセット(上ボタン)
     */
    private void setupUpperContainers() {
        // Clearing both slots first detaches whatever they currently hold before addView, which
        // throws IllegalStateException for a view that still has a parent.
        upLeftContainer.removeAllViewsInLayout();
        upRightContainer.removeAllViewsInLayout();

        // Example: for JP, upLeftContainer holds upChannelImage and upRightContainer holds
        // upVolumeImage, and for USA the two swap. There is no default case, so other regions
        // leave both slots empty.
        switch (regionFromCode(region)) {
            case EU:
            case TAIWAN:
            case CHINA: // 欧州のレイアウトと同一
            case USA:
                upLeftContainer.addView(upVolumeImage);
                upRightContainer.addView(upChannelImage);
                break;
            case JP:
                upLeftContainer.addView(upChannelImage);
                upRightContainer.addView(upVolumeImage);
                break;
        }
    }

    /**
     * ボタンレイアウトをセット(スピーカーラベル)
     */
    private void setupVolumeLabels() {

        // Outside JP the channelLabel field receives the volume string and volumeLabel the channel
        // string, matching the swapped image placement in the up and down containers. Mute is an
        // icon outside JP and a text button in JP; GONE rather than INVISIBLE lets the shown one
        // take the space.
        switch (regionFromCode(region)) {
            case EU:
            case USA: {
                channelLabel.setText(context.getResources().getString(R.string.remoconBtn_US_VOL));
                volumeLabel.setText(context.getResources().getString(R.string.remoconBtn_US_CH));
                silenceText.setVisibility(View.GONE);
                silenceImage.setVisibility(View.VISIBLE);
                break;
            }
            case TAIWAN: {
                channelLabel.setText(context.getResources().getString(R.string.remoconBtn_TAIWAN_VOLUME));
                volumeLabel.setText(context.getResources().getString(R.string.remoconBtn_TAIWAN_CHANNEL));
                silenceText.setVisibility(View.GONE);
                silenceImage.setVisibility(View.VISIBLE);
                break;
            }
            case CHINA: {
                channelLabel.setText(context.getResources().getString(R.string.remoconBtn_CHINA_VOLUME));
                volumeLabel.setText(context.getResources().getString(R.string.remoconBtn_CHINA_CHANNEL));
                silenceText.setVisibility(View.GONE);
                silenceImage.setVisibility(View.VISIBLE);
                break;
            }
            case JP: {
                channelLabel.setText(context.getResources().getString(R.string.remoconBtn_JP_CHANNEL));
                volumeLabel.setText(context.getResources().getString(R.string.remoconBtn_JP_VOLUME));
                silenceText.setVisibility(View.VISIBLE);
                silenceImage.setVisibility(View.GONE);
                break;
            }
            default:
                break;
        }
    }

    /**
     * ボタンレイアウトを変更(下ボタン)
     */
    private void setupLowerContainers() {
        // Mirrors setupUpperContainers. The lower slots use the same left/right choice, so each
        // column's up and down images belong to the same control.
        downLeftContainer.removeAllViewsInLayout();
        downRightContainer.removeAllViewsInLayout();
        switch (regionFromCode(region)) {
            case EU:
            case TAIWAN:
            case CHINA: // 欧州のレイアウトと同一
            case USA:
                downLeftContainer.addView(downVolumeImage);
                downRightContainer.addView(downChannelImage);
                break;
            case JP:
                downLeftContainer.addView(downChannelImage);
                downRightContainer.addView(downVolumeImage);
                break;
        }
    }

    /**
     * ナビボタンのレイアウトをセット
     */
    private void setupNavigationLabels() {
        // CHINA uses the TAIWAN apps string but its own home, exit and OK strings.
        switch (regionFromCode(region)) {
            case EU:
            case USA: {
                appsText.setText(context.getResources().getString(R.string.remoconBtn_EU_APPS));
                homeText.setText(context.getResources().getString(R.string.remoconBtn_EU_HOME));
                originalScreenText.setText(context.getResources().getString(R.string.remoconBtn_EU_EXIT));
                okText.setText(R.string.remoconBtn_EU_OK);
                break;
            }
            case TAIWAN: {
                appsText.setText(context.getResources().getString(R.string.remoconBtn_TAIWAN_APPS));
                homeText.setText(context.getResources().getString(R.string.remoconBtn_TAIWAN_HOME));
                originalScreenText.setText(context.getResources().getString(R.string.remoconBtn_TAIWAN_EXIT));
                okText.setText(R.string.remoconBtn_TAIWAN_OK);
                break;
            }
            case CHINA: {
                appsText.setText(context.getResources().getString(R.string.remoconBtn_TAIWAN_APPS));
                homeText.setText(context.getResources().getString(R.string.remoconBtn_CHINA_HOME));
                originalScreenText.setText(context.getResources().getString(R.string.remoconBtn_CHINA_EXIT));
                okText.setText(R.string.remoconBtn_CHINA_OK);
                break;
            }
            case JP:
            {
                appsText.setText(context.getResources().getString(R.string.remoconBtn_JP_APPS));
                homeText.setText(context.getResources().getString(R.string.remoconBtn_JP_HOME));
                originalScreenText.setText(context.getResources().getString(R.string.remoconBtn_JP_EXIT));
                okText.setText(R.string.remoconBtn_JP_OK);
                break;
            }
            default:
                break;
        }
    }

    /**
     * サブメニュー/戻るボタンのラベルをセット
     */
    private void setupSubmenuLabels() {
        // JP's submenu label is drawn at 14dip and the other regions at 16dip; COMPLEX_UNIT_DIP
        // makes the size density-independent.
        switch (regionFromCode(region)) {
            case EU:
            case USA:
                submenuText.setText(context.getResources().getString(R.string.remoconBtn_US_OPTION));
                submenuText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f);
                returnText.setText(context.getResources().getString(R.string.remoconBtn_US_RETURN));
                break;
            case JP:
                submenuText.setText(context.getResources().getString(R.string.remoconBtn_JP_SUBMENU));
                submenuText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f);
                returnText.setText(context.getResources().getString(R.string.remoconBtn_JP_RETURN));
                break;
            case TAIWAN:
                submenuText.setText(context.getResources().getString(R.string.remoconBtn_TAIWAN_OPTION));
                submenuText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f);
                returnText.setText(context.getResources().getString(R.string.remoconBtn_TAIWAN_RETURN));
                break;
            case CHINA:
                submenuText.setText(context.getResources().getString(R.string.remoconBtn_CHINA_OPTION));
                submenuText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f);
                returnText.setText(context.getResources().getString(R.string.remoconBtn_CHINA_RETURN));
                break;
            default:
                break;
        }
    }

    /**
     * リモコン右下の丸ボタンの背景をセット
     */
    private void setupColorBackgrounds() {
        // Example: JP colors positions 1 to 4 blue, red, green, yellow, and the other regions red,
        // green, yellow, blue. onClick sends the key matching the color drawn here.
        switch (regionFromCode(region)) {
            case EU:
            case TAIWAN:
            case CHINA:
            case USA:
                this.color1Image.setBackground(context.getResources().getDrawable(R.drawable.select_button_red));
                this.color2Image.setBackground(context.getResources().getDrawable(R.drawable.select_button_green));
                this.color3Image.setBackground(context.getResources().getDrawable(R.drawable.select_button_yellow));
                this.color4Image.setBackground(context.getResources().getDrawable(R.drawable.select_button_blue));
                break;
            case JP:
                this.color1Image.setBackground(context.getResources().getDrawable(R.drawable.select_button_blue));
                this.color2Image.setBackground(context.getResources().getDrawable(R.drawable.select_button_red));
                this.color3Image.setBackground(context.getResources().getDrawable(R.drawable.select_button_green));
                this.color4Image.setBackground(context.getResources().getDrawable(R.drawable.select_button_yellow));
                break;
            default:
                break;
        }
    }

    /**
     * 電源ボタンの表示設定
     *
     * @param status 0 : 電源ボタンを表示、接続状態/ 4 : 電源ボタンを非表示
     */
    private void setPowerButtonsVisible(int status) {
        // status is an Android visibility constant, View.VISIBLE (0) or View.INVISIBLE (4). Only
        // the region's own power control is toggled, so the alternative hidden by setupInputLabels
        // stays hidden, while the connection indicator follows status in every region.
        switch (regionFromCode(region)) {
            case JP:
                powerText.setVisibility(status);
                break;
            default:
                powerImage.setVisibility(status);
                break;
        }
        connectStatusImage.setVisibility(status);
    }

    /**
     * 右下テキストのデフォルト設定
     */
    private void applyDefaultLayout() {

        // Each label's LinearLayout weight is set to 0.5, and setLayoutParams is called again so
        // the changed params take effect in layout.
        LinearLayout.LayoutParams aboveGroundParams = (LinearLayout.LayoutParams) aboveGroundText.getLayoutParams();
        aboveGroundParams.weight = 0.5f;
        aboveGroundText.setLayoutParams(aboveGroundParams);

        LinearLayout.LayoutParams bsParams = (LinearLayout.LayoutParams) bsText.getLayoutParams();
        bsParams.weight = 0.5f;
        bsText.setLayoutParams(bsParams);

        LinearLayout.LayoutParams cs12Params = (LinearLayout.LayoutParams) cs12Text.getLayoutParams();
        cs12Params.weight = 0.5f;
        cs12Text.setLayoutParams(cs12Params);

        // Hiding the 4K button and all five spacers undoes showFourKLayout; GONE also removes them
        // from measurement.
        fourKText.setVisibility(View.GONE);

        space1.setVisibility(View.GONE);
        space2.setVisibility(View.GONE);
        space3.setVisibility(View.GONE);
        space4.setVisibility(View.GONE);
        space5.setVisibility(View.GONE);
    }

    /**
     * 4kボタンが有効時のボタン表示設定
     */
    private void showFourKLayout() {
        // Called only for JP. It changes visibility and text but not the weights that
        // applyDefaultLayout sets.
        fourKText.setVisibility(View.VISIBLE);
        fourKText.setText(R.string.remoconBtn_JP_DV4K);
        space1.setVisibility(View.VISIBLE);
        space2.setVisibility(View.VISIBLE);
        space3.setVisibility(View.VISIBLE);
        space4.setVisibility(View.VISIBLE);
        space5.setVisibility(View.VISIBLE);
    }


    /**
     * 接続状態 & 電源OFF 状態検知
     */
    private void updateConnectionStatus(NrcNotifyData nrcNotifyData) {

        // The TV information is reloaded on every update so that the checks below use the latest
        // stored UUID, version and Wake-on-LAN flags. infoData must already exist, because it is
        // created in onResume.
        app = ElreliaRemoteApplication.getInstance();
        app.getInfoLoader().load(infoData);

        // 接続先TVの情報が無い場合
        if (infoData.getUuid().isEmpty()) {
            // With no stored UUID the TV is treated as off: the power control and indicator show
            // and the LED is red. The method returns before firstUpdate is cleared, so the next
            // call still counts as the first.
            powerOn = false;
            // 電源ボタン表示/接続状態表示 ON
            setPowerButtonsVisible(View.VISIBLE);
            connectStatusImage.setImageResource(powerOn ? R.drawable.rmt_power_led_g : R.drawable.rmt_power_led_r);
            return;
        }


        // Example: an NRC version of 2.0 with isWol true keeps the power button visible when off
        // or disconnected. Version 1.5 with isWol true and isPower false hides it, and isPower
        // true alone keeps it visible.
        switch (nrcNotifyData.getScreenType()) {

            // 電源ON
            case SCREEN_ON: {
                // Only this branch sets powerOn true, which turns the LED green at the end of the
                // method.
                powerOn = true;

                // 電源ボタン表示/接続状態表示 ON
                setPowerButtonsVisible(View.VISIBLE);

                break;
            }

            // 電源OFF
            case SCREEN_OFF: {
                powerOn = false;

                // WoL対応機種及び機種判定失敗時は常に電源ボタンを表示
                if ((infoData.getNrcVersion() >= 2.0 && infoData.isWol()) || infoData.isPower()) {
                    // 電源ボタン表示ON
                    setPowerButtonsVisible(View.VISIBLE);
                } else {
                    // 電源ボタン非表示
                    setPowerButtonsVisible(View.INVISIBLE);
                }
                break;
            }

            // 切断
            case DISCONNECT: {

                // WoL対応機種及び機種判定失敗時は常に電源ボタンを表示
                if ((infoData.getNrcVersion() >= 2.0 && infoData.isWol()) || infoData.isPower()) {
                    // 電源ボタン表示ON
                    setPowerButtonsVisible(View.VISIBLE);
                } else {
                    // 電源ボタン非表示
                    setPowerButtonsVisible(View.INVISIBLE);
                }
                // This branch leaves powerOn as it was, so after a disconnect the LED keeps the
                // color of the last ON or OFF state.
                break;
            }

            // 電源ON、OFF、切断以外
            default: {
                // Screen types other than ON, OFF and DISCONNECT change visibility only on the
                // first update of this fragment instance; later ones keep whatever visibility the
                // previous state set.
                if (firstUpdate) {
                    // WoL対応機種及び機種判定失敗時は常に電源ボタンを表示
                    if ((infoData.getNrcVersion() >= 2.0 && infoData.isWol()) || infoData.isPower()) {
                        // 電源ボタン表示ON
                        setPowerButtonsVisible(View.VISIBLE);
                    } else {
                        // 電源ボタン非表示
                        setPowerButtonsVisible(View.INVISIBLE);
                    }
                }
                break;
            }
        }

        // Cleared on every path past the UUID check, so a first ON, OFF or DISCONNECT event also
        // ends the initial window.
        firstUpdate = false;

        // Green when powerOn is true, red otherwise.
        connectStatusImage.setImageResource(powerOn ? R.drawable.rmt_power_led_g : R.drawable.rmt_power_led_r);
    }

    /**
     * A new info object is created and loaded before updateConnectionStatus runs, which needs
     * infoData to be non-null. The NRC listener added here is paired with removeNrcListener in
     * onPause, and the dispatcher's current notify data is applied at once rather than waiting for
     * the next change.
     */
    @Override
    public void onResume() {
        super.onResume();
        app = ElreliaRemoteApplication.getInstance();
        infoData = new ElreliaInformationData();
        app.getInfoLoader().load(infoData);

        // Connect状態通知リスナ設定
        NotifyDispatcher.getInstance().addNrcListener(this);

        // 表示時NRCNotifyDataから接続状態, 電源状態を取得
        updateConnectionStatus(NotifyDispatcher.getInstance().getNrcNotifyData());
    }

    /**
     * onViewCreated
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // All views are bound here, before onActivityCreated calls setupLayout and sets listeners;
        // those calls dereference these fields and would throw NullPointerException if they were
        // still null.
        super.onViewCreated(view, savedInstanceState);
        row11Layout = (LinearLayout) view.findViewById(R.id.row_11);

        volumeLabel = (TextView) view.findViewById(R.id.txt_title_volume);
        channelLabel = (TextView) view.findViewById(R.id.txt_title_channel);

        powerText = (TextView) view.findViewById(R.id.txt_power);
        powerImage = (ImageView) view.findViewById(R.id.img_power);
        connectStatusImage = (ImageView) view.findViewById(R.id.img_tv_connect_status);
        inputText = (TextView) view.findViewById(R.id.txt_switch_input);
        aboveGroundText = (TextView) view.findViewById(R.id.txt_above_ground);
        bsText = (TextView) view.findViewById(R.id.txt_bs);
        cs12Text = (TextView) view.findViewById(R.id.txt_cs12);
        fourKText = (TextView) view.findViewById(R.id.txt_4k);

        // The spacers are plain Views, so no cast is needed.
        space1 = view.findViewById(R.id.space_1);
        space2 = view.findViewById(R.id.space_2);
        space3 = view.findViewById(R.id.space_3);
        space4 = view.findViewById(R.id.space_4);
        space5 = view.findViewById(R.id.space_5);

        upChannelImage = (ImageView) view.findViewById(R.id.img_up_channel);
        upVolumeImage = (ImageView) view.findViewById(R.id.img_up_volume);
        silenceText = (TextView) view.findViewById(R.id.txt_silence);
        silenceImage = (ImageView) view.findViewById(R.id.img_silence);
        downChannelImage = (ImageView) view.findViewById(R.id.img_down_channel);
        downVolumeImage = (ImageView) view.findViewById(R.id.img_down_volume);

        appsText = (TextView) view.findViewById(R.id.txt_apps);
        homeText = (TextView) view.findViewById(R.id.txt_home);
        originalScreenText = (TextView) view.findViewById(R.id.txt_original_screen);
        arrowUpImage = (ImageView) view.findViewById(R.id.img_arrow_up);
        arrowLeftImage = (ImageView) view.findViewById(R.id.img_arrow_left);
        okText = (TextView) view.findViewById(R.id.txt_ok);
        arrowRightImage = (ImageView) view.findViewById(R.id.img_arrow_right);
        arrowBottomImage = (ImageView) view.findViewById(R.id.img_arrow_bottom);

        color1Image = (ImageView) view.findViewById(R.id.v_color_1);
        color2Image = (ImageView) view.findViewById(R.id.v_color_2);
        color3Image = (ImageView) view.findViewById(R.id.v_color_3);
        color4Image = (ImageView) view.findViewById(R.id.v_color_4);
        submenuText = (TextView) view.findViewById(R.id.txt_submission);
        returnText = (TextView) view.findViewById(R.id.txt_return);

        // The slots that setupUpperContainers and setupLowerContainers fill.
        upLeftContainer = (FrameLayout) view.findViewById(R.id.container_up_left);
        upRightContainer = (FrameLayout) view.findViewById(R.id.container_up_right);
        downLeftContainer = (FrameLayout) view.findViewById(R.id.container_down_left);
        downRightContainer = (FrameLayout) view.findViewById(R.id.container_down_right);
    }

    /**
     * NRC Listener
     */
    @Override
    public void onNrcChanged(NrcNotifyData nrcNotifyData) {
        // infoData is reloaded even for screen types that are then ignored. It exists here because
        // this listener is registered only in onResume, after infoData is created.
        app = ElreliaRemoteApplication.getInstance();

        app.getInfoLoader().load(infoData);

        boolean isNrcChanged = false;

        // Only ON, OFF and DISCONNECT are passed on. The default branch of updateConnectionStatus
        // is therefore reached only from onResume, onConnectResult and onDisconnectResult.
        switch (nrcNotifyData.getScreenType()) {
            // 電源ON、OFF、切断
            case SCREEN_ON:
            case SCREEN_OFF:
            case DISCONNECT: {
                isNrcChanged = true;
                break;
            }
            default:
                break;
        }

        if (isNrcChanged) {
            updateConnectionStatus(nrcNotifyData);
        }
    }

    /**
     * ConnectionManager Listener
     */
    @Override
    public void onConnectResult(boolean connect) {
        // Only a successful connect refreshes the display. The callback carries only a boolean, so
        // the dispatcher's latest notify data is read instead.
        if (connect) {
            updateConnectionStatus(NotifyDispatcher.getInstance().getNrcNotifyData());
        }
    }

    @Override
    public void onDisconnectResult(boolean disconnect) {
        // Same pattern as onConnectResult: only a true result triggers a refresh from the
        // dispatcher's latest notify data.
        if (disconnect) {
            updateConnectionStatus(NotifyDispatcher.getInstance().getNrcNotifyData());
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // setupLayout runs after onViewCreated has bound the views and before any listener is set.
        // Every button, shown or hidden, then gets this fragment as its click listener, and
        // onClick routes each tap by view id.
        super.onActivityCreated(savedInstanceState);
        // ボタンレイアウトをセット
        setupLayout();
        // リスナをセット
        powerText.setOnClickListener(this);
        powerImage.setOnClickListener(this);
        aboveGroundText.setOnClickListener(this);
        inputText.setOnClickListener(this);
        bsText.setOnClickListener(this);
        cs12Text.setOnClickListener(this);
        fourKText.setOnClickListener(this);
        upChannelImage.setOnClickListener(this);
        upVolumeImage.setOnClickListener(this);
        silenceText.setOnClickListener(this);
        silenceImage.setOnClickListener(this);
        downChannelImage.setOnClickListener(this);
        downVolumeImage.setOnClickListener(this);
        appsText.setOnClickListener(this);
        homeText.setOnClickListener(this);
        originalScreenText.setOnClickListener(this);
        arrowUpImage.setOnClickListener(this);
        arrowLeftImage.setOnClickListener(this);
        okText.setOnClickListener(this);
        arrowRightImage.setOnClickListener(this);
        arrowBottomImage.setOnClickListener(this);
        color1Image.setOnClickListener(this);
        color2Image.setOnClickListener(this);
        color3Image.setOnClickListener(this);
        color4Image.setOnClickListener(this);
        submenuText.setOnClickListener(this);
        returnText.setOnClickListener(this);
    }

    /**
     * onAttach
     */
    @Override
    public void onAttach(Context context) {
        // The layout id and remote type are set in onAttach, which comes before onCreate and view
        // creation in the fragment lifecycle.
        super.onAttach(context);
        // レイアウトをセット
        setLayoutId(R.layout.fragment_remote_controller_first);
        // RemoteTypeをセット
        setRemoteType(DialogItem.RemoteType.FIRST_REMOTE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The connection listener stays registered from onCreate to onDestroy, longer than the NRC
        // listener, which is held only between onResume and onPause.
        super.onCreate(savedInstanceState);
        // Connectionリスナをセット
        ConnectionManager.getInstance().addListener(this);
    }

    @Override
    public void onDestroy() {
        // Connectionリスナをリムーブ
        ConnectionManager.getInstance().removeListener(this);
        // The listener is removed before super.onDestroy, so ConnectionManager stops calling this
        // fragment before teardown continues.
        super.onDestroy();
    }

    /**
     * ボタン押下時の処理
     */
    @Override
    public void onClick(View v) {
        // super.onClick runs first for every tap, including ids not handled here.
        super.onClick(v);
        // "NONE" marks that no key was chosen. It stays so when the power button sends Wake-on-LAN
        // or when txt_bs is tapped in a region without a case, and then nothing is sent.
        String command = "NONE";
        switch (v.getId()) {
            // 電源ボタン処理
            case R.id.img_power:
            // Wake-on-LAN is used only when the stored info reports isWol, an NRC version of 2.0
            // or above, and ConnectionManager is in DISCONNECT; otherwise a normal power key goes
            // over the connection.
            case R.id.txt_power: {
                // WoL対応機種 && 切断状態
                if (infoData.isWol() && (infoData.getNrcVersion() >= 2.0)
                        && (ConnectionManager.getInstance().getConnectState() == ConnectionManager.ConnectState.DISCONNECT)) {
                    // WakeOnLan送信用のためNrcIdを取得
                    String nrcId = infoData.getNrcId();
                    // 取得できない場合はUUIDの一部を使用する
                    if (nrcId == null || nrcId.equals("")) {
                        // The fallback takes substring(24, 36), twelve characters, which requires
                        // a stored UUID of at least 36 characters; a shorter one throws
                        // StringIndexOutOfBoundsException.
                        String uuid = infoData.getUuid();
                        nrcId = uuid.substring(24, 36);
                    }
                    // In this method vibrateFeedback is called only here, right after the
                    // Wake-on-LAN send; command stays NONE, so no key command follows.
                    WakeOnLan.getInstance().sendWakeOnLan(nrcId);
                    vibrateFeedback();
                } else {
                    // Otherwise the POWER_ON key label is chosen and sent in the step after the
                    // switch.
                    command = powerOn ? labelForKey(RemoteKey.POWER_ON) : labelForKey(RemoteKey.POWER_ON);
                }
                break;
            }
            case R.id.txt_switch_input:
                command = labelForKey(RemoteKey.BUTTON_INPUT);
                break;
            case R.id.txt_above_ground:
                command = labelForKey(RemoteKey.BUTTON_NET_TD);
                break;
            // JP sends BUTTON_NET_BS, and EU, TAIWAN and CHINA send BUTTON_NETWORK. USA has no
            // case and leaves command as NONE; setupTvLabels hides bsText there.
            case R.id.txt_bs: {
                switch(regionFromCode(region)){
                    case JP:
                        command = labelForKey(RemoteKey.BUTTON_NET_BS);
                        break;
                    case EU:
                    case TAIWAN:
                    case CHINA: { // 欧州と台湾、中国は同一
                        command = labelForKey(RemoteKey.BUTTON_NETWORK);
                        break;
                    }
                }
                break;
            }
            case R.id.txt_4k:
                command = labelForKey(RemoteKey.BUTTON_NET_4K);
                break;
            case R.id.txt_cs12:
                command = labelForKey(RemoteKey.BUTTON_NET_CS);
                break;
            case R.id.txt_silence:
            case R.id.img_silence:
                command = labelForKey(RemoteKey.BUTTON_MUTE);
                break;

            case R.id.img_up_channel:
                command = labelForKey(RemoteKey.BUTTON_CHANNEL_UP);
                break;
            case R.id.img_up_volume:
                command = labelForKey(RemoteKey.BUTTON_VOLUME_UP);
                break;
            case R.id.img_down_channel:
                command = labelForKey(RemoteKey.BUTTON_CHANNEL_DOWN);
                break;
            case R.id.img_down_volume:
                command = labelForKey(RemoteKey.BUTTON_VOLUME_DOWN);
                break;
            case R.id.txt_apps:
                command = labelForKey(RemoteKey.BUTTON_APPS);
                break;
            case R.id.txt_home:
                command = labelForKey(RemoteKey.BUTTON_HOME);
                break;
            case R.id.txt_original_screen:
                command = labelForKey(RemoteKey.BUTTON_BEFORE_DISPLAY);
                break;
            case R.id.img_arrow_up:
                command = labelForKey(RemoteKey.BUTTON_UP);
                break;
            case R.id.img_arrow_left:
                command = labelForKey(RemoteKey.BUTTON_LEFT);
                break;
            case R.id.txt_ok:
                command = labelForKey(RemoteKey.BUTTON_ENTER);
                break;
            case R.id.img_arrow_right:
                command = labelForKey(RemoteKey.BUTTON_RIGHT);
                break;
            case R.id.img_arrow_bottom:
                command = labelForKey(RemoteKey.BUTTON_DOWN);
                break;
            case R.id.txt_submission:
                command = labelForKey(RemoteKey.BUTTON_SUBMENU);
                break;
            case R.id.txt_return:
                command = labelForKey(RemoteKey.BUTTON_RETURN);
                break;
            // Example: in JP the first color slot is drawn blue by setupColorBackgrounds and sends
            // BUTTON_BLUE, and in other regions it is red and sends BUTTON_RED. The other three
            // slots follow the same table.
            case R.id.v_color_1:
                switch (regionFromCode(region)) {
                    case JP:
                        command = labelForKey(RemoteKey.BUTTON_BLUE);
                        break;
                    default:
                        command = labelForKey(RemoteKey.BUTTON_RED);
                        break;
                }
                break;
            case R.id.v_color_2:
                switch (regionFromCode(region)) {
                    case JP:
                        command = labelForKey(RemoteKey.BUTTON_RED);
                        break;
                    default:
                        command = labelForKey(RemoteKey.BUTTON_GREEN);
                        break;
                }
                break;
            case R.id.v_color_3:
                switch (regionFromCode(region)) {

                    case JP:
                        command = labelForKey(RemoteKey.BUTTON_GREEN);
                        break;
                    default:
                        command = labelForKey(RemoteKey.BUTTON_YELLOW);
                        break;
                }
                break;
            case R.id.v_color_4:
                switch (regionFromCode(region)) {
                    case JP:
                        command = labelForKey(RemoteKey.BUTTON_YELLOW);
                        break;
                    default:
                        command = labelForKey(RemoteKey.BUTTON_BLUE);
                        break;
                }
                break;
            default:
                // Unknown view ids return early and skip the send step.
                return;
        }

        // Keys are compared by label string. The apps key's label calls notifyCancelled instead of
        // sendCommand, and every other chosen label goes to sendCommand.
        if (!command.equals("NONE")) {
            if (command.equals(labelForKey(RemoteKey.BUTTON_APPS))) {
                notifyCancelled();
            } else {
                sendCommand(command);
            }
        }
    }

    @Override
    public void onPause() {
        // Removing the NRC listener here pairs with adding it in onResume, so NRC updates stop
        // while paused; connection callbacks keep arriving until onDestroy.
        super.onPause();
        // Connect状態通知リスナ解除
        NotifyDispatcher.getInstance().removeNrcListener(this);
    }
}
