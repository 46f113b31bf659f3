/*
 * Runs a remote-control board that slides vertically between a collapsed offset, taken from
 * MainActivity.computeBoardOffset, and an expanded position at padding_small. A drag on the handle
 * or the base layout moves the base directly, and on release animateControlBoard animates it to
 * whichever state the gesture chose. Button taps and the direction and color-button callbacks all
 * end in dispatchKey, which sends key strings through a KeySender that exists only between
 * onResume and onPause. The power button's image and visibility follow screen-state notifications
 * from NotifyDispatcher and results from ConnectionManager, checked against freshly loaded
 * ElreliaInformationData. The expanded flag is the shared state that the slide animator, the fade
 * animations and the keep-screen-on window flag all read.
 */
package app.controlboard;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zennolor.ais_pfdc_tvremote3_gbl.R;
import com.zennolor.ap.tv.vieraremote3.MainActivity;
import com.zennolor.ap.tv.vieraremote3.ElreliaRemoteApplication;
import com.zennolor.ap.tv.vieraremote3.controllerboard.display.view.ControllerBoardDirectionButtonsView;
import com.zennolor.ap.tv.vieraremote3.data.ElreliaInformationData;
import com.zennolor.ap.tv.vieraremote3.dlna.nrc.NrcNotifyData;
import com.zennolor.ap.tv.vieraremote3.jni.WakeOnLan;

import app.media2.NotifyDispatcher;
import app.media2.ScreenEvent;
import app.pin.ConnectionManager;
import app.remote.KeySender;
import app.timer.DelayScheduler;

/**
 * Registers itself as the color-button, direction-button and connection-state listener, so those
 * callbacks end in dispatchKey or updatePowerState.
 */
public class ControlBoardFragment extends Fragment implements ColorButtonsFragment.ColorButtonsListener, ControllerBoardDirectionButtonsView.DirectionListener, ConnectionManager.ConnectionStateListener {

    private static final String TAG = "ControlBoardFragment";
    /**
     * Replaced by a new instance in onResume, then reloaded in place through the info loader
     * before each read.
     */
    private ElreliaInformationData informationData;
    /**
     * Built in onResume from the DLNA manager and the loaded UUID.
     */
    private KeySender keySender;
    private ElreliaRemoteApplication application;
    private SearchListener searchListener = null;
    /**
     * Must be set through setUiTimer before any slide, because animateControlBoard calls onExpand
     * or onCollapse on it with no null check.
     */
    private DelayScheduler uiTimer;
    private RelativeLayout layoutBase = null;
    private RelativeLayout controllerBoard = null;
    private RelativeLayout touchPad = null;
    private ImageView tabAreaImage = null;
    private ImageView collapseButton = null;
    private ImageView searchButton = null;
    private ImageView powerButton = null;
    private ImageView returnButton = null;
    private ControllerBoardDirectionButtonsView directionButtons;
    private View colorButtonsContainer = null;
    private boolean searchAvailable = false;
    private boolean colorButtonsShown = false;
    /**
     * The current button fade; any running fade is cancelled before a new one is loaded, so only
     * one runs at a time.
     */
    private Animation fadeAnimation = null;
    private Animation waveAnimation = null;
    private boolean powerOn = false;
    /**
     * Holds the current slide; isAnimating reads it, and the cancel handler sets it back to null.
     */
    private ObjectAnimator slideAnimator = null;
    private boolean waveRunning = false;
    /**
     * Reset to false in onCreateView so the global layout listener sizes the tab area once for
     * each created view.
     */
    private boolean layoutMeasured = false;
    private boolean expanded = false;
    /**
     * True only when the current gesture began inside the handle area; later events of a gesture
     * that began outside are consumed and ignored.
     */
    private boolean touchStarted = false;
    /**
     * Set by the search button and cleared by resetSearch; while it is true the search button
     * stays hidden.
     */
    private boolean searchMode = false;
    /**
     * Lets the default branch of the expanded power-state switch set visibility on the first
     * expanded update only.
     */
    private boolean firstStateUpdate = true;


    /**
     * All three buttons share clickListener, which tells them apart by view id.
     */
    private void bindButtons(View view) {
        searchButton = (ImageView) view.findViewById(R.id.btn_search);
        searchButton.setOnClickListener(clickListener);
        powerButton = (ImageView) view.findViewById(R.id.img_btn_power);
        powerButton.setOnClickListener(clickListener);
        returnButton = (ImageView) view.findViewById(R.id.img_btn_return);
        returnButton.setOnClickListener(clickListener);
    }



    /**
     * Replaces only the top margin of the touch pad, keeps the left and right margins, and sets
     * the bottom margin to bottom_margin.
     */
    private void setTouchAreaMargin(int margin){
        ViewGroup.MarginLayoutParams touchLayout = (ViewGroup.MarginLayoutParams) touchPad.getLayoutParams();
        touchLayout.setMargins(touchLayout.leftMargin, margin, touchLayout.rightMargin, (int) getResources().getDimension(R.dimen.bottom_margin));
        touchPad.setLayoutParams(touchLayout);
    }

    /**
     * true gives a transparent background and false gives white; before the view exists it does
     * nothing.
     */
    private void setBackgroundVisible(boolean visible) {
        if (getView() != null) {
            getView().setBackgroundColor(visible ? Color.TRANSPARENT : Color.WHITE);
        }
    }

    /**
     * Called on touch-down: fades the buttons out and hides the board at once, so the board shows
     * again only when a later animateButtons(true, ...) starts.
     */
    private void updateExpandState() {
        if (isExpanded()) {
            setBackgroundVisible(true);
        } else {
            dimLayout();
        }
        animateButtons(false, isExpanded());
        hideControllerBoard();
    }

    /**
     * When shown, loads a new info object and replaces the container's content with a
     * ColorButtonsFragment for its destination; when hidden, removes the current child, or returns
     * if there is none. Does nothing while detached.
     */
    private void updateColorButtons() {
        if (getActivity() != null) {
            FragmentTransaction transaction;
            if (colorButtonsShown) {
                ElreliaRemoteApplication application = ElreliaRemoteApplication.getInstance();
                ElreliaInformationData informationData = new ElreliaInformationData();
                application.getInfoLoader().load(informationData);
                ColorButtonsFragment colorButtonFragment = ColorButtonsFragment.newInstance(informationData.getDestination());
                colorButtonFragment.setListener(this);
                transaction = getChildFragmentManager().beginTransaction().replace(R.id.color_buttons_container, colorButtonFragment);
            } else {
                Fragment fragment = getChildFragmentManager().findFragmentById(R.id.color_buttons_container);
                if (fragment == null) return;
                transaction = getChildFragmentManager().beginTransaction().remove(fragment);
            }
            transaction.commit();
        }
    }

    /**
     * Example: an expanded board gets SCREEN_OFF with NRC version 2.0 and WOL set, so the button
     * is visible and red; with version 1.0 and isPower false it becomes invisible. The image is
     * green only while powerOn is true.
     */
    private void updatePowerState(NrcNotifyData nrcNotifyData) {
        application.getInfoLoader().load(informationData);
        // Without a UUID, just show the red power button.
        if (informationData.getUuid().isEmpty()) {
            powerOn=false;
            powerButton.setVisibility(View.VISIBLE);
            powerButton.setImageResource(powerOn ? R.drawable.select_ctrl_board_btn_power_green: R.drawable.select_ctrl_board_btn_power_red);
            return;
        }

        // else update according to data received from NRC
        ScreenEvent screenType = nrcNotifyData.getScreenType();

        // DISCONNECT and every other screen type leave powerOn at its last value.
        switch (screenType) {
            case SCREEN_ON:
                powerOn = true;
                break;
            case SCREEN_OFF:
                powerOn = false;
                break;
            case DISCONNECT:
            default:
                break;
        }

        // Visibility changes only while expanded; in the collapsed state animateButtons sets the
        // button to GONE.
        if (isExpanded()) {
            switch (screenType) {
                case SCREEN_ON:
                    powerButton.setVisibility(View.VISIBLE);
                    break;
                case SCREEN_OFF:
                    // The button stays visible while the TV can still be woken (WOL with NRC
                    // version at least 2.0) or it reports power control.
                    if ((informationData.getNrcVersion() >= 2.0 && informationData.isWol()) || informationData.isPower()) {
                        powerButton.setVisibility(View.VISIBLE);
                    } else {
                        powerButton.setVisibility(View.INVISIBLE);
                    }
                    break;
                case DISCONNECT:
                    if ((informationData.getNrcVersion() >= 2.0 && informationData.isWol()) || informationData.isPower()) {
                        powerButton.setVisibility(View.VISIBLE);
                    } else {
                        powerButton.setVisibility(View.INVISIBLE);
                    }
                    break;
                default:
                    // For other screen types, visibility is set only on the first expanded update,
                    // because firstStateUpdate turns false right after.
                    if (firstStateUpdate) {
                        if ((informationData.getNrcVersion() >= 2.0 && informationData.isWol()) || informationData.isPower()) {
                            powerButton.setVisibility(View.VISIBLE);
                        } else {
                            powerButton.setVisibility(View.INVISIBLE);
                        }
                    }
                    break;
            }
            firstStateUpdate=false;
        }
        if (powerButton != null) {
            powerButton.setImageResource(powerOn ? R.drawable.select_ctrl_board_btn_power_green : R.drawable.select_ctrl_board_btn_power_red);
        }
    }

    /**
     * Visible only when search is available, the color buttons are not shown and search mode is
     * off; otherwise GONE. When dispatch is true the listener receives the current searchMode.
     */
    private void updateSearchButton(boolean dispatch) {
        if(searchButton!=null) searchButton.setVisibility(searchAvailable && !colorButtonsShown && !searchMode? View.VISIBLE: View.GONE);
        if(dispatch && searchListener!=null){
            searchListener.onSearchChanged(searchMode);
        }
    }

    private void startWaveAnimation() {
        tabAreaImage.startAnimation(waveAnimation);
    }

    /**
     * Returns true, consuming Back, only when expanded; it then collapses the board, runs the tab
     * wave and fades the buttons out. When collapsed it returns false so Back passes on.
     */
    private boolean handleBackPress() {
        boolean result = false;
        if (isExpanded()) {
            setExpanded(false);
            animateControlBoard(isExpanded());
            if (!isExpanded()) {
                setBackgroundVisible(true);
                animateTabArea(true);
            }
            animateButtons(false,false);
            result = true;
        }
        return result;
    }

    /**
     * Used after a release or cancel to animate to the expanded state the gesture left; the tab
     * wave plays only when collapsing.
     */
    private void refreshControlBoard() {
        boolean controllerVisible = isExpanded();

        if (!controllerVisible) {
            animateTabArea(true);
        }

        animateControlBoard(controllerVisible);


    }

    private MainActivity getMainActivity() {
        return (MainActivity) getActivity();
    }

    public void setUiTimer(DelayScheduler uiTimer) {
        this.uiTimer = uiTimer;
    }

    private void hideControllerBoard() {
        controllerBoard.setVisibility(View.INVISIBLE);
    }

    public boolean isExpanded() {
        return expanded;

    }

    /**
     * True only while a slide animator exists and is running; touch-down then keeps the old start
     * point.
     */
    private boolean isAnimating() {
        return slideAnimator != null && slideAnimator.isRunning();
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public boolean isSearchMode() {
        return searchMode;
    }

    /**
     * Vibrates for 50 ms and needs an attached activity.
     */
    private void vibrate() {
        Vibrator vibrator = (Vibrator) getActivity().getSystemService(android.content.Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
            vibrator.vibrate(50);
        }
    }

    /**
     * Final expanded layout: white background, base at padding_small, and return-button margins
     * for the expanded state.
     */
    private void prepareExpanded(){
        setBackgroundVisible(false);
        setLayoutBaseY(getResources().getDimension(R.dimen.padding_small));
        applyReturnMargins(returnButton,isExpanded());
    }

    /**
     * Final collapsed layout: transparent background and base at the activity's current board
     * offset.
     */
    public void resetPosition() {
        setBackgroundVisible(true);
        setLayoutBaseY(getMainActivity().computeBoardOffset());
    }

    /**
     * Shared by the collapse handle and the base layout; the anonymous object's fields carry the
     * start point and delta from one event to the next within a gesture.
     */
    private View.OnTouchListener controlBoardTouchListener = new View.OnTouchListener() {
        private float startTouchY = 0;
        private float deltaY = 0;
        private float startLayoutY;
        private float layoutOffset = 0;


        @Override
        public boolean onTouch(View view, MotionEvent event) {
            boolean result = false;

            final MainActivity activity = getMainActivity();
            // Returns false so the event passes on when no activity is attached or the controller
            // is disabled; during debounce it returns true so the event is swallowed.
            if (activity == null) return false;
            if (!activity.isControllerEnabled()) return false;
            if (!activity.isDebounceElapsed()) return true;
            activity.updateLastInteraction();
            // Recomputed on every event, so the clamp and the halfway test use the current offset.
            layoutOffset = activity.computeBoardOffset();
            final float touchY = event.getY();
            if (Float.isNaN(touchY)) return false;

            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN: {
                    // Example: layout height 1800, offset 1500 and an extra margin of 40 give a
                    // limit of 340; a touch at y 400 is ignored for the whole gesture, and one at
                    // y 300 starts it.
                    float touchLimitY = activity.getMainLayoutHeight() - layoutOffset + getResources().getDimension(R.dimen.open_close_touch_area_add_margin);
                    if (touchLimitY < touchY) {
                        touchStarted = false;
                        return true;
                    } else {
                        touchStarted = true;
                    }
                    // While a slide runs, the start values are kept and result stays false.
                    if (!isAnimating()) {
                        startTouchY = touchY;
                        startLayoutY = layoutBase.getY();
                        result = true;
                        deltaY = 0f;
                        updateExpandState();
                    }
                    setBackgroundVisible(true);
                    break;
                }
                case MotionEvent.ACTION_MOVE: {

                    if (!touchStarted) return true;
                    // Measured from the touch-down point, then added to the base's current Y and
                    // clamped to 0..layoutOffset; with offset 1500, Y 1490 and delta 30, Y becomes
                    // 1500.
                    deltaY = touchY - startTouchY;

                    result = true;
                    float nextLayoutY = layoutBase.getY();
                    nextLayoutY += deltaY;
                    if (nextLayoutY < 0) {
                        nextLayoutY = 0;
                    } else if (nextLayoutY > layoutOffset) {
                        nextLayoutY = layoutOffset;
                    }
                    layoutBase.setY(nextLayoutY);
                    break;
                }

                case MotionEvent.ACTION_UP: {
                    if (!touchStarted) return true;
                    // A press on the handle that moves the base less than 4 dp counts as a tap; it
                    // asks the activity to toggle the controller and skips refreshControlBoard.
                    if (view.getId() == R.id.btn_collapse_expand_ctrl_board) {
                        float distance = Math.abs(startLayoutY - layoutBase.getY());
                        if (distance < activity.dpToPx(4)) {
                            if (!isExpanded()) {
                                activity.setControllerShown(true);
                                return true;
                            } else {
                                activity.setControllerShown(false);
                                return true;
                            }
                        }
                    }
                    // Decide by a decisive movement direction; otherwise by the base's Y position.
                    if (deltaY > 40) {
                        setExpanded(false);
                    } else if (deltaY < -40) {
                        setExpanded(true);
                    } else {
                        // Example with offset 1500 and deltaY 10: a release at Y 800 is over 750
                        // and collapses, and one at Y 700 expands; a deltaY of 50 collapses
                        // whatever the Y.
                        if (layoutBase.getY() > layoutOffset / 2) {
                            setExpanded(false);
                        } else if (layoutBase.getY() <= layoutOffset / 2) {
                            setExpanded(true);
                        }
                    }
                    result = true;
                    refreshControlBoard();
                    break;
                }
                // A cancelled gesture animates back to the unchanged expanded state.
                case MotionEvent.ACTION_CANCEL:
                    if (!touchStarted) return true;
                    result = true;
                    refreshControlBoard();
                    break;
                default:
                    // Once a gesture has started, other actions return false.
                    if (!touchStarted) return true;
                    break;
            }
            return result;
        }
    };

    /**
     * Cancels any running slide first, then animates translationY from the current Y to
     * padding_small when expanding or to the board offset when collapsing, over 500 ms with
     * deceleration. uiTimer gets 333 on expand and 1000 on collapse.
     */
    public void animateControlBoard(final boolean expand) {

        final MainActivity activity = getMainActivity();
        if (activity != null) {
            if (slideAnimator != null) {
                slideAnimator.cancel();
                slideAnimator = null;
            }
            float layoutOffset = activity.computeBoardOffset();

            float layoutTargetY;
            layoutTargetY = getResources().getDimension(R.dimen.padding_small);
            float nextY = expand ? layoutTargetY : layoutOffset;
            slideAnimator = ObjectAnimator.ofFloat(layoutBase, "translationY", layoutBase.getY(), nextY);
            slideAnimator.setDuration(500);
            slideAnimator.setInterpolator(new DecelerateInterpolator());
            slideAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // The tab wave starts with an expanding slide only.
                    if (expand) {
                        startWaveAnimation();
                    }
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Android also calls onAnimationEnd after onAnimationCancel, so a cancelled
                    // slide runs this handler as well when it is still added.
                    if (isAdded()) {

                        MainActivity activity = getMainActivity();
                        if (expand) {
                            prepareExpanded();
                            // Same boundary formula as the touch-down limit, so the touch pad's
                            // top margin matches the handle area.
                            float boundary = activity.getMainLayoutHeight() - activity.computeBoardOffset() + getResources().getDimension(R.dimen.open_close_touch_area_add_margin);
                            setTouchAreaMargin((int) boundary);
                            // Focus on the base lets keyListener receive Back while expanded;
                            // collapsing clears focus.
                            layoutBase.requestFocus();
                        } else {
                            resetPosition();
                            layoutBase.clearFocus();
                        }
                        animateButtons(true, expand);
                        // The screen is kept on only when the activity's selected tab position is
                        // 1 and the board is expanded.
                        if (getMainActivity().getSelectedTabPosition() == 1 && expand){
                            getMainActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                        } else {
                            getMainActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                        }

                    } else {
                        slideAnimator.cancel();
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    // Puts the interrupted slide's final layout and window flag in place at once
                    // and nulls the field, so isAnimating reports false afterwards.
                    if (isAdded()) {
                        MainActivity activity = getMainActivity();
                        if (activity == null) return;
                        if (expand) {
                            prepareExpanded();
                            int position = getMainActivity().getSelectedTabPosition();
                            Window window=activity.getWindow();
                            if (position==1) {
                                window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                            } else {
                                window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                            }
                        } else {
                            resetPosition();
                            Window window = activity.getWindow();
                            window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                        }
                        slideAnimator = null;
                    }

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            // The timer is told about the change just after the animator starts.
            slideAnimator.start();
            if (expand) {
                uiTimer.onExpand(333);
            } else {
                uiTimer.onCollapse(1000);
            }
        }
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String key;
            switch (v.getId()) {
                case R.id.btn_search:
                    // Enters search mode, which hides the search button and tells the listener
                    // true.
                    searchMode = true;
                    updateSearchButton(true);
                    break;
                case R.id.img_btn_power:
                    // With WOL and NRC version at least 2.0, a press while ConnectionManager
                    // reports DISCONNECT sends a wake request instead of a key, vibrates and
                    // returns; otherwise the power key is sent.
                    if (informationData.isWol() && (informationData.getNrcVersion() >= 2.0)) {
                        if (ConnectionManager.getInstance().getConnectState() == ConnectionManager.ConnectState.DISCONNECT) {
                            WakeOnLan wake = WakeOnLan.getInstance();
                            String macAddress = informationData.getNrcId();
                            if (macAddress == null || macAddress.equals("")) {
                                // With an empty or null NRC id it uses characters 24 to 35 of the
                                // UUID, 12 characters, which in a 36-character UUID string is its
                                // last group; the UUID must be at least 36 characters long.
                                macAddress = informationData.getUuid().substring(24, 36);
                            }
                            wake.sendWakeOnLan(macAddress);
                            vibrate();
                            return;
                        }
                    }
                    key = "NRC_POWER-ONOFF";
                    dispatchKey(key, true);
                    break;
                case R.id.img_btn_return:
                    key = "NRC_RETURN-ONOFF";
                    dispatchKey(key, true);
                    break;
            }
        }
    };



    /**
     * Reacts only to Back key-up on layout_base and returns handleBackPress's result.
     */
    private View.OnKeyListener keyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            boolean result = false;
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == (KeyEvent.ACTION_UP)) {
                switch (v.getId()) {
                    case R.id.layout_base:
                        result = handleBackPress();
                        break;
                }
            }
            return result;
        }
    };

    /**
     * Dims the whole fragment view to 70 % alpha; it needs the view to exist.
     */
    private void dimLayout(){
        getView().setAlpha(0.7f);
    }

    /**
     * Only SCREEN_ON, SCREEN_OFF and DISCONNECT reach updatePowerState; other screen types change
     * nothing.
     */
    private NotifyDispatcher.NrcListener nrcListener = new NotifyDispatcher.NrcListener() {
        @Override
        public void onNrcChanged(NrcNotifyData nrcNotifyData) {
            application = ElreliaRemoteApplication.getInstance();
            application.getInfoLoader().load(informationData);
            boolean shouldUpdate = false;
            switch (nrcNotifyData.getScreenType()){
                case SCREEN_ON:
                case SCREEN_OFF:
                case DISCONNECT:
                    shouldUpdate=true;
                    break;
                default:
                    break;
            }
            if (shouldUpdate) updatePowerState(nrcNotifyData);
        }
    };



    /**
     * Logs and sends the key through keySender, so it must run between onResume and onPause;
     * vibration is optional.
     */
    private void dispatchKey(final String key, boolean vibrate) {
        Log.d(TAG, "sendKey : " + key);
        keySender.sendKey(key);
        if (vibrate) {
            vibrate();
        }
    }

    private void setColorButtonsVisible(boolean visible) {
        colorButtonsContainer.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Lets the caller choose whether sending also vibrates.
     */
    @Override
    public void sendCommand(String key, boolean vibrate) {
        dispatchKey(key, vibrate);
    }

    /**
     * A collapsed board is dimmed, its buttons fade in with collapsed styling, and it returns to
     * the offset. The info object must be loaded before updatePowerState reads it, and the
     * KeySender is built afterwards so it uses the current UUID.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (!isExpanded()) {
            animateTabArea(false);
            animateButtons(true,false);
            resetPosition();
        }

        application = ElreliaRemoteApplication.getInstance();
        informationData = new ElreliaInformationData();
        application.getInfoLoader().load(informationData);
        // This listener is removed in onPause, so the add and the remove must stay paired to avoid
        // duplicate callbacks.
        NotifyDispatcher.getInstance().addNrcListener(nrcListener);
        updatePowerState(NotifyDispatcher.getInstance().getNrcNotifyData());
        keySender = new KeySender(application.getDlnaManager(), informationData.getUuid());
    }

    public void setSearchListener(SearchListener searchListener) {
        this.searchListener = searchListener;
    }

    public void setButtonsState(boolean searchAvailable, boolean colorButtonsShown) {
        this.searchAvailable = searchAvailable;
        this.colorButtonsShown = colorButtonsShown;
        // The new searchAvailable value doubles as the dispatch flag, so the search listener is
        // notified only when search becomes available.
        updateSearchButton(searchAvailable);
        // The container's contents follow colorButtonsShown through a child fragment transaction.
        updateColorButtons();
    }

    public interface SearchListener {

        void onSearchChanged(boolean activeState);

    }

    /**
     * Sizes the tab-area image to three display widths by one display height; a 1080x1920 display
     * gives 3240x1920.
     */
    public void updateLayoutSize(){
        if (getActivity()==null) return;
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        ViewGroup.LayoutParams params = tabAreaImage.getLayoutParams();
        params.width = size.x*3;
        params.height = size.y;
        tabAreaImage.setLayoutParams(params);
    }

    /**
     * Leaves search mode without notifying the listener.
     */
    public void resetSearch(){
        searchMode=false;
        updateSearchButton(false);
    }

    /**
     * false only dims the layout; true runs the wave animation inside a set that keeps its end
     * state.
     */
    public void animateTabArea(boolean show) {
        if (getActivity() != null) {
            AnimationSet set = new AnimationSet(true);
            set.setFillAfter(true);
            if (!show) {
                dimLayout();
            } else {
                set.addAnimation(waveAnimation);
                tabAreaImage.startAnimation(set);
            }
        }
    }


    /**
     * Callback that sends the key and vibrates.
     */
    @Override
    public void onCommand(String key) {
        dispatchKey(key, true);
    }


    /**
     * Only a successful result refreshes the power state from the latest notification data.
     */
    @Override
    public void onConnectResult(boolean connectResult) {
        if (connectResult) updatePowerState(NotifyDispatcher.getInstance().getNrcNotifyData());
    }

    @Override
    public void onDisconnectResult(boolean disconnectResult) {
        if (disconnectResult) updatePowerState(NotifyDispatcher.getInstance().getNrcNotifyData());
    }



    /**
     * The layout listener stays registered, but only its first call after view creation resizes
     * the tab area.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        tabAreaImage.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (!layoutMeasured) {
                    layoutMeasured = true;
                    updateLayoutSize();
                }
            }
        });
    }

    /**
     * show picks fade-in or fade-out, and full picks expanded or collapsed styling. Styling and
     * board visibility are applied at fade start only when showing, and at the end the alpha is
     * 1.0 for full and 0.7 otherwise.
     */
    public void animateButtons(final boolean show, final boolean full) {
        if (getActivity() == null) return;

        if (fadeAnimation != null) {
            fadeAnimation.cancel();
            fadeAnimation = null;
        }
        fadeAnimation = AnimationUtils.loadAnimation(getActivity(), show ? R.anim.simple_mode_buttons_fadein : R.anim.simple_mode_buttons_fadeout);

        fadeAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                if (show) {
                    if (full) {
                        collapseButton.setImageResource(R.drawable.select_ctrl_board_btn_arrow_down);
                        // Expanded buttons refresh the power state, which is where the power
                        // button's expanded visibility is set.
                        updatePowerState(NotifyDispatcher.getInstance().getNrcNotifyData());
                        touchPad.setVisibility(View.VISIBLE);
                        updateSearchButton(false);
                        setColorButtonsVisible(true);

                    } else {
                        collapseButton.setImageResource(R.drawable.select_ctrl_board_btn_arrow_up);
                        powerButton.setVisibility(View.GONE);
                        touchPad.setVisibility(View.GONE);
                        updateSearchButton(false);
                        setColorButtonsVisible(false);
                    }
                    // The collapse handle shows only while the activity reports the controller
                    // enabled.
                    if (getMainActivity().isControllerEnabled()) {
                        showCollapseButton();
                    } else {
                        hideCollapseButton();
                    }
                    controllerBoard.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (!show && !full) {
                    updateSearchButton(false);
                }
                if (!full) {
                    dimLayout();
                } else {
                    getView().setAlpha(1.0f);
                }
                fadeAnimation = null;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        controllerBoard.startAnimation(fadeAnimation);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // The host activity must be a MainActivity, because the offset and height lookups cast it.
        View view = inflater.inflate(R.layout.fragment_simple_controller_board, container, false);
        bindButtons(view);
        colorButtonsContainer = view.findViewById(R.id.color_buttons_container);
        collapseButton = (ImageView) view.findViewById(R.id.btn_collapse_expand_ctrl_board);
        collapseButton.setOnTouchListener(controlBoardTouchListener);
        touchPad = (RelativeLayout) view.findViewById(R.id.touch_pad);
        directionButtons = (ControllerBoardDirectionButtonsView) view.findViewById(R.id.direction_buttons);
        directionButtons.setCallback(this);
        layoutBase = (RelativeLayout) view.findViewById(R.id.layout_base);
        // The base gets the same touch listener as the handle, and the key listener for Back.
        layoutBase.setOnTouchListener(controlBoardTouchListener);
        layoutBase.setOnKeyListener(keyListener);
        controllerBoard = (RelativeLayout) view.findViewById(R.id.controller_board);
        // Starts hidden; a later fade-in makes it visible.
        controllerBoard.setVisibility(View.INVISIBLE);
        tabAreaImage = (ImageView) view.findViewById(R.id.img_tab_area);
        returnButton = (ImageView) view.findViewById(R.id.img_btn_return);
        applyReturnMargins(returnButton,isExpanded());
        waveAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.wave_image);
        waveAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                waveRunning = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                waveRunning = false;
                if (!expanded) {
                    dimLayout();
                } else {
                    getView().setAlpha(1.0f);
                }

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        layoutMeasured = false;

        // The view starts collapsed, at the offset, with the touch pad's top margin at the handle
        // boundary.
        float offset = getMainActivity().computeBoardOffset();
        setTouchAreaMargin((int) (getMainActivity().getMainLayoutHeight() - offset + getResources().getDimension(R.dimen.open_close_touch_area_add_margin)));
        setLayoutBaseY(offset);
        // The matching removeListener is in onDestroy, so the pair is bound to view creation and
        // teardown.
        ConnectionManager.getInstance().addListener(this);


        return view;
    }

    @Override
    public void onDestroy() {
        // Pairs with the addListener in onCreateView.
        ConnectionManager.getInstance().removeListener(this);
        super.onDestroy();
    }



    public void hideCollapseButton() {
        if(collapseButton!=null)collapseButton.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Resizes the tab area to the new display size.
        updateLayoutSize();
    }


    /**
     * Starts the same collapse or expand steps a drag ends in, with the buttons fading out at the
     * start.
     */
    public void expandOrCollapse(boolean expand) {
        setExpanded(expand);
        animateControlBoard(isExpanded());
        if (!isExpanded()) {
            setBackgroundVisible(true);
            animateTabArea(true);
        }
        animateButtons(false,expand);
    }

    public void showCollapseButton() {
        if(collapseButton!=null) collapseButton.setVisibility(View.VISIBLE);
    }

    /**
     * The bottom margin is padding_normal when expanded, or the tab layout height plus
     * padding_normal when collapsed; with 56 and 16 px that is 72. The top margin becomes 0, and
     * nothing changes while detached.
     */
    public void applyReturnMargins(final View layout, boolean expanded) {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) layout.getLayoutParams();
        if(isAdded()) {
            int margin = expanded ? (int) getResources().getDimension(R.dimen.padding_normal) : ((MainActivity) getActivity()).getTabLayoutHeight() + (int) getResources().getDimension(R.dimen.padding_normal);
            params.setMargins(params.leftMargin, 0, params.rightMargin, margin);
            returnButton.setLayoutParams(params);
        }
    }



    @Override
    public void onPause() {
        // Unset listeners
        super.onPause();
        // After this, keySender is null until onResume creates a new one, so any key dispatch in between
        // throws NullPointerException.
        keySender = null;
        NotifyDispatcher.getInstance().removeNrcListener(nrcListener);
    }

    /**
     * Sets the base's absolute Y; both the drag and the final layouts place the board through it.
     */
    public void setLayoutBaseY(float y) {
        layoutBase.setY(y);
    }

}
