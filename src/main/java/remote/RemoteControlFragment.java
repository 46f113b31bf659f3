/*
 * Hosts two remote-control pages: in portrait they sit in a swipe pager switched by a toggle
 * button, and in landscape both are placed side by side in fixed containers. onCreate builds the
 * shared static button list from the region label tables and reapplies saved slot assignments.
 * onCreateView then creates the pages and looks up views, and onActivityCreated wires listeners
 * and starts the pager, so the views must exist before setupPager runs. The selected page is
 * stored in settings as a 1-based number. Edit mode is toggled from a text button, passed on to
 * the second page, and kept across recreation through the saved state bundle.
 */
package remote;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.zennolor.ais_pfdc_tvremote3_gbl.R;
import com.zennolor.ap.tv.vieraremote3.Destinations;
import com.zennolor.ap.tv.vieraremote3.MainActivity;
import com.zennolor.ap.tv.vieraremote3.ElreliaRemoteApplication;
import com.zennolor.ap.tv.view.ViewPagerIgnoreScrollView;
import remote.model.DialogItem;
import prefs.SettingsStore;

import java.util.ArrayList;

/**
 * Fragment to show remote swipe pager.
 * <p>
 * This fragment lets user switch between first and second remote page using swipe gesture.
 */
public class RemoteControlFragment extends Fragment implements View.OnClickListener,
        SecondRemoteFragment.SlotListener, RemoconButtons, SecondRemoteFragment.ButtonCallback {

    /**
     * ViewPager for Remote view.
     */
    private ViewPagerIgnoreScrollView pager;
    /**
     * Layout inflated in onCreateView; setupViews and onActivityCreated look up child views in it.
     */
    private View rootView;
    /**
     * Told through onDone when a page reports cancellation; cleared in onDetach.
     */
    private Callback callback;
    /**
     * The Edit/End text button, shown only while the second page is selected in portrait, and
     * always shown in landscape.
     */
    private TextView editText;

    private View toolbar;

    /**
     * Shared by every instance and rebuilt only when it is null or the destinations' applied
     * version differs from the current one, so a new fragment otherwise reuses the earlier list
     * and its button states.
     */
    public static ArrayList<DialogItem> buttons;

    private Context context;
    /**
     * 1-based page number; 0 means it has not been read yet, so setupPager loads it from settings.
     */
    private int savedPage = 0;

    /**
     * Toggle button to switch between first and second remote.
     */
    private ToggleButton remoteToggle;

    /**
     * Built by createPages each time views are created; getFirstPage and getSecondPage return the
     * adapter's entries instead once a pager adapter exists.
     */
    private SecondRemoteFragment firstPage;
    private SecondRemoteFragment secondPage;
    private Destinations destinations = Destinations.getInstance();
    /**
     * Obtained in onCreate and cleared in onDetach, so settings reads and writes need the fragment
     * to be attached.
     */
    private SettingsStore prefs;
    /**
     * Captured in onCreate; landscape selects the side-by-side layout, and any other value selects
     * the pager.
     */
    private int orientation;

    private int swipeCount = 0;
    /**
     * Set when a drag has moved more than 5 percent toward the other page; the settle or idle
     * handler then completes the switch to targetPage.
     */
    private boolean swipePending = false;
    private int targetPage = 0;
    /**
     * Currently selected page: 0 for the first page, 1 for the second.
     */
    private int pageIndex = 0;
    /**
     * Last state reported by the pager; onPageScrolled uses it to tell a drag from a settle.
     */
    private int scrollState = ViewPager.SCROLL_STATE_IDLE;

    private boolean editMode;

    /**
     * Maps a block's start index in the button table to that region's label getter; the start
     * values match the second argument of the addButtons calls in initButtons, and index is the
     * offset within the block. For example, start 24 with index 3 returns getEuCisAsiaLabel(3) for
     * button 27. Unknown starts return "NONE", which addButtons treats as an unlabelled button.
     */
    private String getLabel(int start, int index) {
        switch (start) {
            case 0:
                return destinations.getJpLabel(index);
            case 24:
                return destinations.getEuCisAsiaLabel(index);
            case 40:
                return destinations.getEuCisLabel(index);
            case 54:
                return destinations.getAsiaLabel(index);
            case 66:
                return destinations.getTaiwanLabel(index);
            case 77:
                return destinations.getUsLabel(index);
            case 91:
                return destinations.getMexicoLabel(index);
            case 102:
                return destinations.getLatinBrazilLabel(index);
            case 118:
                return destinations.getChinaLabel(index);
            case 129:
                return destinations.getIranLabel(index);
            default:
                return "NONE";
        }
    }

    /**
     * Builds a fresh adapter holding firstPage and then secondPage, installs the swipe logic, and
     * selects the saved page. savedPage is 1-based while pager items are 0-based, so page 2
     * becomes item 1. A saved value above the page count is clamped to the count: 3 with two pages
     * becomes 2 and selects item 1. The final value is written back to settings.
     */
    private void setupPager() {
        pagerAdapter = new RemotePagerAdapter(getChildFragmentManager());
        pager.setAdapter(pagerAdapter);
        pagerAdapter.addFragment(firstPage);
        pagerAdapter.addFragment(secondPage);

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {
                //ScrollState = 1 (User is Dragging) || ScrollState = 2(Settling animation after finger is up)
                //ScrollState = 0 (If there is not interaction)

                scrollState = state;

                // Once the pager is idle, a jump decided during the drag is carried out, and the
                // flag is cleared in either case.
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    if (swipePending) {
                        pager.setCurrentItem(targetPage);

                    }
                    swipePending = false;

                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // dragOffset is the percentage moved away from the current page. On page 0, an
                // offset of 0.25 gives 25. On page 1 the pager reports position 0 with an offset
                // counting down from 1, so 0.75 also gives 25. A reading of exactly 100 on page 1
                // means no movement and is reset to 0.
                int dragOffset = 0;
                // Only drag events measure the offset; settling events instead complete
                // a pending jump at once.
                if (scrollState == ViewPager.SCROLL_STATE_DRAGGING) {
                    if (position == 0 && pageIndex == 0) {
                        dragOffset = (int) (positionOffset * 100);
                    } else if (position == 0 && pageIndex == 1) {
                        dragOffset = 100 - (int) (positionOffset * 100);
                        if (dragOffset == 100)
                            dragOffset = 0;
                    }

                    // Anything past 5 percent arms a jump to the other page, so even a short drag
                    // switches pages; a smaller movement disarms it.
                    if (dragOffset > 5) {
                        swipePending = true;

                        if (pageIndex == 0) {
                            targetPage = 1;
                        } else {
                            targetPage = 0;
                        }
                    } else {
                        swipePending = false;
                    }

                    swipeCount++;
                } else if (swipePending) {
                    pager.setCurrentItem(targetPage);
                    swipePending = false;
                }
            }

            @Override
            public void onPageSelected(int position) {
                //Index 0 for Page# 1
                setToggleChecked((position == 0));
                // Stored 1-based, so item 0 is saved as 1.
                prefs.putInt("KEY_SAVE_REMOTE_PAGE_SELECTED", position + 1);

                // The edit button applies only to the second page; pageIndex feeds the
                // drag-direction logic above.
                if (position == 0) {
                    editText.setVisibility(View.INVISIBLE);
                    pageIndex = 0;
                } else {
                    editText.setVisibility(View.VISIBLE);
                    pageIndex = 1;
                }
            }
        });
        pagerAdapter.setListener(this);
        // Keeps a value already set by onOrientationChanged (2) and reads settings only while
        // savedPage is still 0.
        if (savedPage == 0) {
            savedPage = prefs.getInt("KEY_SAVE_REMOTE_PAGE_SELECTED", 1);
        }
        if (savedPage <= pagerAdapter.getCount()) {
            pager.setCurrentItem(savedPage - 1);
            // Page 1 also hides the edit button directly here, not only through onPageSelected.
            if (savedPage == 1) {
                editText.setVisibility(View.INVISIBLE);
            }
        } else {
            savedPage = pagerAdapter.getCount();
            pager.setCurrentItem(savedPage - 1);
        }
        prefs.putInt("KEY_SAVE_REMOTE_PAGE_SELECTED", savedPage);

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Edit mode survives recreation; onCreate reads it back from the same key.
        outState.putBoolean("KEY_IS_EDIT_MODE", editMode);
        super.onSaveInstanceState(outState);
    }

    /**
     * Reads the label stored under key and marks the matching buttons as placed in that slot of
     * that remote.
     */
    private void restoreButtonState(String key, DialogItem.ButtonSlot slot, DialogItem.RemoteType remote) {
        String restoreButton = prefs.getString(key);
        updateButtons(restoreButton, slot, remote);
    }

    /**
     * Appends size entries for one region block, giving entry i the global index start + i, which
     * also indexes remoconButtonIds and remoconButtonNames. A label of "NONE" yields state NONE
     * and any other label yields WAITING; all entries start with no slot and no remote. For
     * example, addButtons(16, 24) adds indices 24 to 39.
     */
    private void addButtons(int size, int start) {
        int i;
        for (i = 0; i < size; i++) {
            String editableName = getLabel(start, i);
            DialogItem.ButtonState state = editableName.equals("NONE") ? DialogItem.ButtonState.NONE
                    : DialogItem.ButtonState.WAITING;
            buttons.add(new DialogItem(start + i, remoconButtonIds[start + i], remoconButtonNames[start + i], state,
                    DialogItem.ButtonSlot.NONE, DialogItem.RemoteType.NONE, editableName));
        }

    }

    private void initButtons() {

        // The blocks are contiguous, each start being the previous start plus its size (0+24=24,
        // 24+16=40, up to 129+13=142 entries), and each start must match a case in getLabel.
        if (buttons == null || destinations.getAppliedVersion() != destinations.getCurrentVersion()) {
            buttons = new ArrayList<>();

            addButtons(24, 0);
            addButtons(16, 24);
            addButtons(14, 40);
            addButtons(12, 54);
            addButtons(11, 66);
            addButtons(14, 77);
            addButtons(11, 91);
            addButtons(16, 102);
            addButtons(11, 118);
            addButtons(13, 129);
            // Records the version so later creations reuse the list.
            destinations.markVersionApplied();
        }
        // Slot assignments are reapplied on every creation, even when the list is reused: six
        // slots on each of the two remotes, twelve keys in all.
        restoreButtonState("KEY_SAVE_BUTTON_OVER_UP_ONE", DialogItem.ButtonSlot.FIRST, DialogItem.RemoteType.FIRST_REMOTE);
        restoreButtonState("KEY_SAVE_BUTTON_OVER_DOWN_ONE", DialogItem.ButtonSlot.FIRST,
                DialogItem.RemoteType.SECOND_REMOTE);
        restoreButtonState("KEY_SAVE_BUTTON_OVER_UP_TWO", DialogItem.ButtonSlot.SECOND, DialogItem.RemoteType.FIRST_REMOTE);
        restoreButtonState("KEY_SAVE_BUTTON_OVER_DOWN_TWO", DialogItem.ButtonSlot.SECOND,
                DialogItem.RemoteType.SECOND_REMOTE);
        restoreButtonState("KEY_SAVE_BUTTON_OVER_UP_THREE", DialogItem.ButtonSlot.THIRD, DialogItem.RemoteType.FIRST_REMOTE);
        restoreButtonState("KEY_SAVE_BUTTON_OVER_DOWN_THREE", DialogItem.ButtonSlot.THIRD,
                DialogItem.RemoteType.SECOND_REMOTE);
        restoreButtonState("KEY_SAVE_BUTTON_ADDED_UP_FOUR", DialogItem.ButtonSlot.FOURTH, DialogItem.RemoteType.FIRST_REMOTE);
        restoreButtonState("KEY_SAVE_BUTTON_ADDED_DOWN_FOUR", DialogItem.ButtonSlot.FOURTH,
                DialogItem.RemoteType.SECOND_REMOTE);
        restoreButtonState("KEY_SAVE_BUTTON_ADDED_UP_FIVE", DialogItem.ButtonSlot.FIFTH, DialogItem.RemoteType.FIRST_REMOTE);
        restoreButtonState("KEY_SAVE_BUTTON_ADDED_DOWN_FIVE", DialogItem.ButtonSlot.FIFTH,
                DialogItem.RemoteType.SECOND_REMOTE);
        restoreButtonState("KEY_SAVE_BUTTON_ADDED_UP_SIX", DialogItem.ButtonSlot.SIXTH, DialogItem.RemoteType.FIRST_REMOTE);
        restoreButtonState("KEY_SAVE_BUTTON_ADDED_DOWN_SIX", DialogItem.ButtonSlot.SIXTH,
                DialogItem.RemoteType.SECOND_REMOTE);
    }

    /**
     * This fragment registers as both the slot listener and the button callback of each page;
     * onDetach removes both registrations.
     */
    private void createPages() {
        firstPage = new RemoteControllerFragment();

        secondPage = new SecondRemoteFragment2();
        firstPage.setSelectionListener(this);
        firstPage.setCallback(this);

        secondPage.setSelectionListener(this);
        secondPage.setCallback(this);
    }

    private SecondRemoteFragment getFirstPage() {
        if (pagerAdapter != null) {
            return pagerAdapter.getFirstFragment();
        }

        return firstPage;
    }

    private SecondRemoteFragment getSecondPage() {
        if (pagerAdapter != null) {
            return pagerAdapter.getSecondFragment();
        }

        return secondPage;
    }

    /**
     * Removes any page fragments left from a previous view from the child manager and creates new
     * ones, then lays them out by orientation. Landscape commits each page into its own container,
     * fr1 and fr2. Portrait looks up the pager, toggle and toolbar and leaves adding the pages to
     * setupPager. The edit text is looked up in both layouts.
     */
    private void setupViews() {

        FragmentManager fragmentManager = getChildFragmentManager();
        if (firstPage != null && fragmentManager.getFragments().contains(firstPage)) {
            fragmentManager.beginTransaction().remove(firstPage).commit();
        }
        if (secondPage != null && fragmentManager.getFragments().contains(secondPage)) {
            fragmentManager.beginTransaction().remove(secondPage).commit();
        }

        createPages();

        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            getChildFragmentManager().beginTransaction().replace(R.id.fr1, firstPage).commit();
            getChildFragmentManager().beginTransaction().replace(R.id.fr2, secondPage).commit();
        } else {
            pager = (ViewPagerIgnoreScrollView) rootView.findViewById(R.id.v_pager);
            remoteToggle = (ToggleButton) rootView.findViewById(R.id.toggle_button_remote);
            toolbar = rootView.findViewById(R.id.toolbar);
            // The toolbar's layout direction follows the current configuration, right-to-left or
            // left-to-right.
            int layoutDirection = getResources().getConfiguration().getLayoutDirection();
            if (layoutDirection == View.LAYOUT_DIRECTION_RTL) {
                toolbar.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            } else {
                toolbar.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            }

            // The toggle background is chosen by region string. An unrecognised region falls back
            // to the Japan image when the application class reports a Japan region, and to the EU
            // image otherwise.
            if (destinations.getRegion().equals("JP")) {
                remoteToggle.setBackgroundDrawable(getResources().getDrawable(R.drawable.toggle_remote_jp, null));
            } else if (destinations.getRegion().equals("EU_CIS_ASIA") || destinations.getRegion().equals("EU_CIS") || destinations.getRegion().equals("ASIA") || destinations.getRegion().equals("LATIN_BRAZIL") || destinations.getRegion().equals("IRAN")) {
                remoteToggle.setBackgroundDrawable(getResources().getDrawable(R.drawable.toggle_remote_eu, null));
            } else if (destinations.getRegion().equals("US") || destinations.getRegion().equals("MEXICO")) {
                remoteToggle.setBackgroundDrawable(getResources().getDrawable(R.drawable.toggle_remote_us, null));
            } else if (destinations.getRegion().equals("TAIWAN")) {
                remoteToggle.setBackgroundDrawable(getResources().getDrawable(R.drawable.toggle_remote_taiwan, null));
            } else if (destinations.getRegion().equals("CHINA")) {
                remoteToggle.setBackgroundDrawable(getResources().getDrawable(R.drawable.toggle_remote_china, null));
            } else {
                if (ElreliaRemoteApplication.isJapanRegion()) {
                    remoteToggle.setBackgroundDrawable(getResources().getDrawable(R.drawable.toggle_remote_jp, null));
                } else {
                    ElreliaRemoteApplication.checkEuRegion();
                    remoteToggle.setBackgroundDrawable(getResources().getDrawable(R.drawable.toggle_remote_eu, null));

                }
            }
        }
        editText = (TextView) rootView.findViewById(R.id.txt_edit);

    }

    /**
     * An empty stored label means the slot is unused, so nothing changes. Otherwise every button
     * whose label equals it, not just the first, is moved to that slot and remote and marked
     * ADDED.
     */
    private void updateButtons(String restoreButton, DialogItem.ButtonSlot slot, DialogItem.RemoteType remote) {

        if (restoreButton.length() == 0)
            return;

        for (DialogItem item : buttons) {
            if (item.getEditableName().equals(restoreButton)) {
                item.setSlot(slot);
                item.setRemoteType(remote);
                item.setState(DialogItem.ButtonState.ADDED);
            }
        }
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    private void setToggleChecked(boolean checked) {
        if (checked)
            remoteToggle.setChecked(true);
        else
            remoteToggle.setChecked(false);
    }

    public void onOrientationChanged(Configuration newConfig) {

        // Returning to portrait opens the second page, and the pager is rebuilt only while isAdded()
        // holds.
        if (Configuration.ORIENTATION_PORTRAIT == newConfig.orientation) {
            // A nonzero savedPage stops setupPager from reloading the stored page, so the second
            // page is selected.
            savedPage = 2;
            if (isAdded())
                setupPager();
        }
    }

    /**
     * Locks the activity to portrait when the fixed_portrait resource is true. In portrait it then
     * wires the toggle and starts the pager, which needs prefs from onCreate and views from
     * onCreateView. The edit button is shown when the stored page is 2 or in landscape, with its
     * text reflecting edit mode.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (getResources().getBoolean(R.bool.fixed_portrait)) {
            getActivity().setRequestedOrientation(
                    ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            getActivity().setRequestedOrientation(
                    ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
        if (orientation != Configuration.ORIENTATION_LANDSCAPE) {
            remoteToggle.setOnClickListener(this);
            setupPager();
        }
        editText.setOnClickListener(this);
        // Reads back the value setupPager just stored, so the visibility below matches the
        // selected page.
        savedPage = prefs.getInt("KEY_SAVE_REMOTE_PAGE_SELECTED", 1);
        if ((savedPage == 2) || (orientation == Configuration.ORIENTATION_LANDSCAPE)) {
            if (editMode) {
                editText.setText(R.string.END_End);
            } else {
                editText.setText(R.string.CL_Edit);
            }
            editText.setVisibility(View.VISIBLE);
        } else {
            editText.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Relayed to the owner only while a callback is set.
     */
    @Override
    public void onCancelled() {
        if (callback != null) {
            callback.onDone();
        }
    }

    /**
     * After a slot is chosen, the second page redraws its first-remote buttons.
     */
    @Override
    public void onSlotSelected(DialogItem.ButtonSlot slot) {
        getFirstPage();
        if (getSecondPage() != null) {
            getSecondPage().refreshButtons(DialogItem.RemoteType.FIRST_REMOTE, true);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        this.context = context;
    }

    /**
     * prefs must be set before initButtons, which reads the saved slot labels from it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = SettingsStore.getInstance(getActivity());
        initButtons();
        orientation = getResources().getConfiguration().orientation;
        if (savedInstanceState != null) {
            editMode = savedInstanceState.getBoolean("KEY_IS_EDIT_MODE");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_remote_controller_swipe, container, false);

        setupViews();

        ((MainActivity) getActivity()).hideControllerBoard();

        return rootView;
    }

    /**
     * Breaks the links between this fragment and its pages in both directions and drops the
     * settings store; onAttach and onCreate set them up again.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        prefs = null;
        callback = null;

        if (firstPage != null) {
            firstPage.setSelectionListener(null);
            firstPage.setCallback(null);
        }
        firstPage = null;

        if (secondPage != null) {
            secondPage.setSelectionListener(null);
            secondPage.setCallback(null);
        }
        secondPage = null;

        context = null;
    }

    /**
     * A checked toggle selects the first page and an unchecked one the second; the txt_edit branch
     * flips edit mode and passes it to the second page.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.toggle_button_remote:
                boolean isChecked;
                if (!editMode) {
                    isChecked = remoteToggle.isChecked();
                } else {
                    isChecked = remoteToggle.isChecked();
                }

                if (isChecked) {
                    // Toggle checked: show first page
                    pager.setCurrentItem(0);
                } else {
                    // Toggle unchecked: show second page
                    pager.setCurrentItem(1);
                }
                break;

            case R.id.txt_edit:

                // The button text shows End while editing and Edit otherwise.
                editMode = !editMode;
                if (editMode) {
                    editText.setText(R.string.END_End);
                    if (getSecondPage() != null)
                        getSecondPage().enterEditMode();
                } else {
                    editText.setText(R.string.CL_Edit);
                    if (getSecondPage() != null)
                        getSecondPage().exitEditMode();
                }
                break;

            default:
                break;
        }
    }

    /**
     * This adapter lets app to implement swipe for first and second remote.
     */
    private RemotePagerAdapter pagerAdapter;

    /**
     * Callback to report that the fragment is done.
     */
    public interface Callback {

        /**
         * Called when a page reports cancellation.
         */
        void onDone();
    }

    /**
     * A page reports a change of edit mode; the field takes the reported value and the button text
     * is set to Edit.
     */
    @Override
    public void onEditModeChanged(boolean isEditMode) {
        editMode = isEditMode;
        editText.setText(R.string.CL_Edit);

    }

}
