/*
 * Builds one page of the remote: it inflates the layout id set before onCreateView and sizes its
 * fixed panel to the largest 3:4 box that fits the screen. On the
 * fragment_remote_controller_second layout it also wires six slots, each with a frame, an add icon
 * and a label. A tap in edit mode opens a selection dialog over a region-specific slice of the
 * shared RemoteControlFragment.buttons list; outside edit mode, a tap on a label sends that slot's
 * string with a short vibration. refreshButtons walks the same shared list, writes each slot's
 * value to SettingsStore and shows either the label or the add icon. Edit mode, the open dialog
 * and its slot survive recreation through the saved-state bundle and are restored in onCreate.
 */
package remote;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.transition.TransitionManager;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.dialog.SelectButtonDialog;
import prefs.SettingsStore;
import com.zennolor.ais_pfdc_tvremote3_gbl.R;
import com.zennolor.ap.tv.vieraremote3.Destinations;
import com.zennolor.ap.tv.vieraremote3.ElreliaRemoteApplication;
import remote.command.ButtonCommandSender;
import remote.model.DialogItem;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Base of both remote pages: reads the region, sends a page's keys with a short vibration, and
 * holds the six user-assignable key slots with their edit mode and add-key dialog.
 */
public class SecondRemoteFragment extends Fragment implements View.OnClickListener, SelectButtonDialog.ConfirmListener, RemoconButtons {
	/**
	 * The dialog opened by showAddDialog. onSaveInstanceState checks whether it is still showing,
	 * and onDetach applies its selection and then dismisses it.
	 */
	SelectButtonDialog selectDialog;

	/**
	 * Host hooks reached through notifyEditModeChanged and notifyCancelled. Both calls do nothing
	 * while no callback is set.
	 */
	public interface ButtonCallback {
		void onEditModeChanged(boolean isEditMode);
		void onCancelled();
	}

	/**
	 * Coarse region groups. regionFromCode folds the finer destination codes into these values.
	 */
	protected enum RegionCode {
		NONE,
		JP, // 日本向け
		EU, // 欧州向け
		USA, // 米国向け
		TAIWAN, // 台湾向け
		CHINA // 中国向け
	}

    /**
     * Receives the slot that was being edited when the selection dialog confirms; see onConfirm.
     */
    public interface SlotListener {
        void onSlotSelected(DialogItem.ButtonSlot slot);
    }

	protected ButtonCallback callback;
	/**
	 * Read once in the constructor. showAddDialog asks destinations for the region again and does
	 * not read this field.
	 */
	protected String region;
	/**
	 * Must be set through setLayoutId before onCreateView, which inflates it. It also decides
	 * whether the six slot views are looked up and wired.
	 */
	int layoutId;
	/**
	 * Stored in onAttach and cleared in onDetach. The selection dialog and the label text colours
	 * depend on it.
	 */
	Context context;

	/**
	 * The panel that fitLayoutToDisplay resizes. Its layout params are cast to
	 * RelativeLayout.LayoutParams, so its parent must be a RelativeLayout.
	 */
	LinearLayout fixedModeLayout;
	/**
	 * The six slot frames, icons and labels are looked up only for
	 * fragment_remote_controller_second. On any other layout they stay null, so methods that touch
	 * them belong to that layout only.
	 */
	FrameLayout addFrame1;
	FrameLayout addFrame2;
	FrameLayout addFrame3;
	FrameLayout addFrame4;
	FrameLayout addFrame5;
	FrameLayout addFrame6;
	/**
	 * An add icon is VISIBLE in edit mode and INVISIBLE outside it. It is GONE wherever its slot's
	 * label is showing.
	 */
	ImageView addIcon1;
	ImageView addIcon2;
	ImageView addIcon3;
	ImageView addIcon4;
	ImageView addIcon5;
	ImageView addIcon6;
	/**
	 * A label shows the name of the key assigned to its slot. It is GONE for an empty slot, and
	 * after activity creation it is INVISIBLE when its text is empty.
	 */
	TextView addText1;
	TextView addText2;
	TextView addText3;
	TextView addText4;
	TextView addText5;
	TextView addText6;
	/**
	 * The inflated root view. It is cast to ViewGroup so that visibility changes can be animated
	 * with TransitionManager.
	 */
	View rootView;

	private Destinations destinations;
	/**
	 * Obtained in onActivityCreated. refreshButtons writes to it, so a refresh needs that callback
	 * to have run first.
	 */
	SettingsStore buttonStorage;
	/**
	 * Passed to refreshButtons. The editMode argument is true only when this is SECOND_REMOTE.
	 */
	DialogItem.RemoteType remoteType;

	private RemoteLabelResolver labelResolver;
	private ButtonCommandSender commandSender;

    /**
     * refreshButtons sets this to true when it sees any ADDED item. It is cleared only in the
     * WAITING branch.
     */
    boolean hasAddedButtons; // 項目が追加されたかどうか
	private SlotListener selectionListener;
	/**
	 * The slot whose dialog is open, or NONE. It is saved in the bundle only while the dialog is
	 * showing.
	 */
	private DialogItem.ButtonSlot addingSlot;
	boolean editMode;
	/**
	 * Read only in onCreate, to reopen the dialog after the fragment is recreated.
	 */
	private boolean showDialog;

	/**
	 * Everything here runs before the fragment is attached, so only objects that need no Context
	 * are created.
	 */
	public SecondRemoteFragment() {
		labelResolver = new RemoteLabelResolver();
		addingSlot = DialogItem.ButtonSlot.NONE;
		// ターゲットの設定（地域）を読む
		destinations = Destinations.getInstance();
		region = destinations.getRegion();
	}

	/**
	 * Sizes the panel to the largest box with a 3:4 width-to-height ratio that fits the screen. It
	 * needs getActivity(), so it can run only while the fragment is attached.
	 */
	void fitLayoutToDisplay() { // 画面のサイズにレイアウトを合わせる
		Display display = getActivity().getWindowManager().getDefaultDisplay();
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)fixedModeLayout.getLayoutParams();
		Point outSize = new Point();
		display.getSize(outSize);
		int partWidth = outSize.x;
		int partHeight = outSize.y;
		// Portrait 1080x1920: 1080 < 1440, so the height becomes 1440 and the box is 1080x1440.
		// Landscape 1920x1080: 1920 >= 810, so the width becomes 810 and the box is 810x1080.
		if(partWidth < partHeight * .75f) {
			partHeight = (int)(partWidth / .75F);
		} else {
			partWidth = (int)(partHeight * .75f);
		}
		params.width = partWidth;
		params.height = partHeight;
		fixedModeLayout.setLayoutParams(params);
	}

    /**
     * Returns the RegionButton at the given position in declaration order, or null when the index
     * is negative or past the last constant. Index 0 gives the first constant.
     */
    private RegionButton optionAt(int index) {
        RegionButton[] options = RegionButton.values();
        int currentIndex = 0;
        for (RegionButton option : options) {
            if (index == currentIndex) {
                return option;
            }
            currentIndex++;
        }
        return null;
    }

    /**
     * Finds the first ADDED item in the given slot and maps its index to a RegionButton. The
     * returned string is the resolver's edit label for that button. It returns "NONE" when the
     * list is null, no item matches, or the index is out of range, and onClick sends nothing for
     * "NONE".
     */
    private String commandForSlot(DialogItem.ButtonSlot slot) {
        if (RemoteControlFragment.buttons != null) {
            for (DialogItem button : RemoteControlFragment.buttons) {
                if (button.getState() == DialogItem.ButtonState.ADDED && button.getSlot() == slot) {
                    RegionButton option = optionAt(button.getIndex());
                    if (option != null) {
                        return labelResolver.getEditLabel(option);
                    }
                    return "NONE";
                }
            }
        }
        return "NONE";
    }

    /**
     * Delegates to the resolver's category label for the key.
     */
    protected String labelForKey(RemoteKey key) {
        return labelResolver.getCategoryLabel(key);
    }

    /**
     * A switch on a String throws NullPointerException when code is null. Examples: "MEXICO" gives
     * USA, "LATIN_BRAZIL" gives EU, and any unlisted code gives NONE.
     */
    protected RegionCode regionFromCode(String code) {
        switch (code) {
            case "US":
            case "MEXICO":
                return RegionCode.USA;
            case "ASIA":
            case "EU_CIS":
            case "EU_CIS_ASIA":
            case "IRAN":
            case "LATIN_BRAZIL":
                return RegionCode.EU;
            case "TAIWAN":
                return RegionCode.TAIWAN;
            case "JP":
                return RegionCode.JP;
            case "CHINA":
                return RegionCode.CHINA;
            default:
                return RegionCode.NONE;
        }
    }

	/**
	 * Picks one contiguous window of the shared list for the current region. The windows lie back
	 * to back: JP 0-23, EU_CIS_ASIA 24-39, EU_CIS 40-53, ASIA 54-65, TAIWAN 66-76, US 77-90,
	 * MEXICO 91-101, LATIN_BRAZIL 102-117, CHINA 118-128, IRAN 129-141. For IRAN the list
	 * therefore needs at least 142 items. The offset is also handed to the dialog.
	 */
	void showAddDialog(DialogItem.ButtonSlot slot) {
		ArrayList<DialogItem> dialogItems = new ArrayList();
		int offset = 0;
		int length = 0;
		if(destinations.getRegion().equals("JP")) { // 日本向け
			offset = 0;
			length = 24; // 24個ぐらい
		} else if(destinations.getRegion().equals("EU_CIS_ASIA")) { // 欧州向け
			offset = 24;
			length = 16; // 16個ぐらい
		}

		else if(destinations.getRegion().equals("EU_CIS")) { // 欧州向け
			offset = 40;
			length = 14; // 14個ぐらい
		}

		else if(destinations.getRegion().equals("ASIA")) { // アジア向け
			offset = 54;
			length = 12; // 12個ぐらい
		} else if(destinations.getRegion().equals("TAIWAN")) { // 台湾向け
			offset = 66;
			length = 11; // 11個ぐらい
		} else if(destinations.getRegion().equals("US")) { // 米国向け
			offset = 77;
			length = 14; // 14個ぐらい
		} else if(destinations.getRegion().equals("MEXICO")) { // メキシコ向け
			offset = 91;
			length = 11; // 11個ぐらい
		} else if(destinations.getRegion().equals("LATIN_BRAZIL")) { // 中南米向け
			offset = 102;
			length = 16; // 16個ぐらい
		} else if(destinations.getRegion().equals("CHINA")) { // 中国向け
			offset = 118;
			length = 11;
		} else if(destinations.getRegion().equals("IRAN")) { // イラン向け
			offset = 129;
			length = 13;
		} else {
			// An unmatched region falls back to the JP window in debug builds and to the EU_CIS
			// window otherwise.
			if(ElreliaRemoteApplication.isDebugBuild()) { offset = 0; length = 24; }
			else { ElreliaRemoteApplication.isReleaseBuild(); offset = 40; length = 14; }
		}
		// Fills the new empty list, which is also the list returned.
		ArrayList<DialogItem> selectableItems = collectButtons(offset, length, dialogItems);
		selectDialog = new SelectButtonDialog(context, selectableItems, DialogItem.RemoteType.SECOND_REMOTE, slot, offset);
		// Registers this fragment so that confirming the dialog calls onConfirm.
		selectDialog.setListener(this);
		selectDialog.showFullScreen();
		// Cancelling leaves edit mode first and then reports the change. notifyEditModeChanged
		// therefore receives false.
		selectDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				exitEditMode();
				notifyEditModeChanged(editMode);
			}
		});
	}

    /**
     * Sends the string and then vibrates for 50 ms. The vibration needs an attached activity, and
     * the sender exists only after onActivityCreated.
     */
    protected void sendCommand(String command) {
		commandSender.send(command);
		vibrateFeedback();
    }

	public void setCallback(ButtonCallback callback) {
		this.callback = callback;
	}

	void setLayoutId(int layoutId) {
		this.layoutId = layoutId;
	}

	public void setSelectionListener(SlotListener listener) {
		selectionListener = listener;
	}

    @Override
    public void onResume() {
        super.onResume();
	}

    /**
     * Reports addingSlot, which is set in onClick or restored in onCreate. After a restore without
     * an open dialog it can be null.
     */
    @Override
	public void onConfirm() {
        if (selectionListener != null) {
		// The slot being edited is reported.
		selectionListener.onSlotSelected(addingSlot);
		}
	}

	void setRemoteType(DialogItem.RemoteType remoteType) {
		this.remoteType = remoteType;
	}

    /**
     * Each frame and label id pair maps to one slot. In edit mode a tap on either view opens the
     * add dialog. Outside edit mode only a label tap sends; a frame tap does nothing. Example:
     * tapping txt_add_3 outside edit mode calls commandForSlot(THIRD) and sends the result unless
     * it is "NONE".
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        String command = "NONE";
        DialogItem.ButtonSlot slot;
        // 編集モードでは追加ダイアログを開き、通常時はラベルのタップでコマンドを送る
        switch (id) {
            case R.id.frame_add_1:
            case R.id.txt_add_1:
                slot = DialogItem.ButtonSlot.FIRST;
                if (editMode) {
                    addingSlot = slot;
                    showAddDialog(slot);
                } else if (id == R.id.txt_add_1) {
                    command = commandForSlot(slot);
                }
                break;
            case R.id.frame_add_2:
            case R.id.txt_add_2:
                slot = DialogItem.ButtonSlot.SECOND;
                if (editMode) {
                    addingSlot = slot;
                    showAddDialog(slot);
                } else if (id == R.id.txt_add_2) {
                    command = commandForSlot(slot);
                }
                break;
            case R.id.frame_add_3:
            case R.id.txt_add_3:
                slot = DialogItem.ButtonSlot.THIRD;
                if (editMode) {
                    addingSlot = slot;
                    showAddDialog(slot);
                } else if (id == R.id.txt_add_3) {
                    command = commandForSlot(slot);
                }
                break;
            case R.id.frame_add_4:
            case R.id.txt_add_4:
                slot = DialogItem.ButtonSlot.FOURTH;
                if (editMode) {
                    addingSlot = slot;
                    showAddDialog(slot);
                } else if (id == R.id.txt_add_4) {
                    command = commandForSlot(slot);
                }
                break;
            case R.id.frame_add_5:
            case R.id.txt_add_5:
                slot = DialogItem.ButtonSlot.FIFTH;
                if (editMode) {
                    addingSlot = slot;
                    showAddDialog(slot);
                } else if (id == R.id.txt_add_5) {
                    command = commandForSlot(slot);
                }
                break;
            case R.id.frame_add_6:
            case R.id.txt_add_6:
                slot = DialogItem.ButtonSlot.SIXTH;
                if (editMode) {
                    addingSlot = slot;
                    showAddDialog(slot);
                } else if (id == R.id.txt_add_6) {
                    command = commandForSlot(slot);
                }
                break;
            default:
                break;
        }
        if (!command.equals("NONE")) {
            sendCommand(command);
        }
    }

	// 編集モードを終了する
	void exitEditMode() {
		// Does not notify the host. The dialog's cancel listener calls notifyEditModeChanged
		// itself.
		editMode = false;
		updateEditControls(false);
	}

	/**
	 * Sets the flag and shows the add icons with an animated transition. As with exitEditMode,
	 * callers must report the change to the host.
	 */
	void enterEditMode() { // 編集モードになるメソッド
		editMode = true;
		TransitionManager.beginDelayedTransition((ViewGroup) rootView);
		updateEditControls(true);
	}

    /**
     * First sets every icon VISIBLE or INVISIBLE by mode. Then styleAddSlot sets the icon GONE for
     * each slot whose label is VISIBLE. As a result, an assigned slot shows only its label, while
     * an empty slot shows the icon in edit mode and a blank space that keeps its size otherwise.
     */
    void updateEditControls(boolean enabled) {
        TransitionManager.beginDelayedTransition((ViewGroup) rootView);
        // Icons are hidden but keep their space outside edit mode.
        addIcon1.setVisibility(enabled ? View.VISIBLE : View.INVISIBLE);
        addIcon2.setVisibility(enabled ? View.VISIBLE : View.INVISIBLE);
        addIcon3.setVisibility(enabled ? View.VISIBLE : View.INVISIBLE);
        addIcon4.setVisibility(enabled ? View.VISIBLE : View.INVISIBLE);
        addIcon5.setVisibility(enabled ? View.VISIBLE : View.INVISIBLE);
        addIcon6.setVisibility(enabled ? View.VISIBLE : View.INVISIBLE);
        if (addText1.getVisibility() == View.VISIBLE) {
            styleAddSlot(enabled, addIcon1, addText1);
        }
        if (addText2.getVisibility() == View.VISIBLE) {
            styleAddSlot(enabled, addIcon2, addText2);
        }
        if (addText3.getVisibility() == View.VISIBLE) {
            styleAddSlot(enabled, addIcon3, addText3);
        }
        if (addText4.getVisibility() == View.VISIBLE) {
            styleAddSlot(enabled, addIcon4, addText4);
        }
        if (addText5.getVisibility() == View.VISIBLE) {
            styleAddSlot(enabled, addIcon5, addText5);
        }
        if (addText6.getVisibility() == View.VISIBLE) {
            styleAddSlot(enabled, addIcon6, addText6);
        }
    }

	/**
	 * A 50 ms pulse. It is skipped when the service is unavailable, and the platform requires the
	 * VIBRATE permission for it.
	 */
	protected void vibrateFeedback() {
		Vibrator vibrator = (Vibrator)getActivity().getSystemService(Context.VIBRATOR_SERVICE);
		if(vibrator != null) vibrator.vibrate(50L);
	}

	/**
	 * Does nothing without a callback, for example after onDetach has cleared it.
	 */
	protected void notifyEditModeChanged(boolean isEditMode) {
		if (callback != null) {
			callback.onEditModeChanged(isEditMode);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// The sender and the store are created here, so sendCommand and refreshButtons depend on
		// this callback having run.
		super.onActivityCreated(savedInstanceState);
		commandSender = new ButtonCommandSender();
		buttonStorage = SettingsStore.getInstance(getActivity());
		if(layoutId == R.layout.fragment_remote_controller_second) {
			addFrame1.setOnClickListener(this);
			addFrame2.setOnClickListener(this);
			addFrame3.setOnClickListener(this);
			addFrame4.setOnClickListener(this);
			addFrame5.setOnClickListener(this);
			addFrame6.setOnClickListener(this);
			addText1.setOnClickListener(this);
			addText2.setOnClickListener(this);
			addText3.setOnClickListener(this);
			addText4.setOnClickListener(this);
			addText5.setOnClickListener(this);
			addText6.setOnClickListener(this);

			// Passes true only for SECOND_REMOTE. That argument selects the DOWN save keys, while
			// label backgrounds follow the editMode field.
			refreshButtons(remoteType, remoteType == DialogItem.RemoteType.SECOND_REMOTE);
            TypedValue typedValue = new TypedValue();
            context.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, typedValue, true);

            // Runs only if some ADDED item was seen. Each label with empty text becomes INVISIBLE,
            // including labels that refreshButtons set to GONE, so those slots keep their space.
            if (hasAddedButtons) {
                if (addText1.getText() == null || addText1.getText().length() == 0) {
                    addText1.setVisibility(View.INVISIBLE);
                }
                if (addText2.getText() == null || addText2.getText().length() == 0) {
                    addText2.setVisibility(View.INVISIBLE);
                }
                if (addText3.getText() == null || addText3.getText().length() == 0) {
                    addText3.setVisibility(View.INVISIBLE);
                }
                if (addText4.getText() == null || addText4.getText().length() == 0) {
                    addText4.setVisibility(View.INVISIBLE);
                }
                if (addText5.getText() == null || addText5.getText().length() == 0) {
                    addText5.setVisibility(View.INVISIBLE);
                }
                if (addText6.getText() == null || addText6.getText().length() == 0) {
                    addText6.setVisibility(View.INVISIBLE);
                }
            }
			// Applies the mode restored in onCreate, or taken from the arguments, to the icons and
			// labels.
			updateEditControls(editMode);
		}
	}

	/**
	 * Does nothing when no callback is set.
	 */
	protected void notifyCancelled() {
		if (callback != null) {
			callback.onCancelled();
		}
	}

    @Override
	public void onSaveInstanceState(Bundle outState) {
		// The slot key is written only while the dialog is showing. Otherwise getSerializable
		// returns null in onCreate and addingSlot becomes null.
		boolean showDialogState = false;
		if (selectDialog != null && selectDialog.isShowing()) {
			outState.putSerializable("KEY_ADDING_BUTTON_INDEX", addingSlot);
			showDialogState = true;
		}

		outState.putBoolean("KEY_SHOW_DIALOG", showDialogState);
		outState.putBoolean("KEY_EDIT_MODE", editMode);
		super.onSaveInstanceState(outState);
	}

    @Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Kept so that the dialog and text colours can use it until onDetach clears it.
		this.context = context;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Saved state takes precedence over the arguments. The argument key "KEY_IS_EDIT_MODE"
		// differs from the saved key "KEY_EDIT_MODE".
		if(savedInstanceState != null) {
			addingSlot = (DialogItem.ButtonSlot) savedInstanceState.getSerializable("KEY_ADDING_BUTTON_INDEX");
			showDialog = savedInstanceState.getBoolean("KEY_SHOW_DIALOG");
			editMode = savedInstanceState.getBoolean("KEY_EDIT_MODE");
		} else if(getArguments() != null) {
			editMode = getArguments().getBoolean("KEY_IS_EDIT_MODE");
		}
		// Reopens the dialog before the view exists. showAddDialog needs only the context from
		// onAttach and the destinations object.
		if(showDialog && addingSlot != DialogItem.ButtonSlot.NONE) {
			showAddDialog(addingSlot);
		}
	}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates whatever setLayoutId set. fitLayoutToDisplay runs for every layout, so every
        // layout used here must contain linear_fixed_mode.
        rootView = inflater.inflate(layoutId, container, false);
        fixedModeLayout = (LinearLayout) (rootView.findViewById(R.id.linear_fixed_mode));
        if (layoutId == R.layout.fragment_remote_controller_second) {
                addFrame1 = (FrameLayout) rootView.findViewById(R.id.frame_add_1);
                addFrame2 = (FrameLayout) rootView.findViewById(R.id.frame_add_2);
                addFrame3 = (FrameLayout) rootView.findViewById(R.id.frame_add_3);
                addFrame4 = (FrameLayout) rootView.findViewById(R.id.frame_add_4);
                addFrame5 = (FrameLayout) rootView.findViewById(R.id.frame_add_5);
                addFrame6 = (FrameLayout) rootView.findViewById(R.id.frame_add_6);
                addIcon1 = (ImageView) rootView.findViewById(R.id.add_1);
                addIcon2 = (ImageView) rootView.findViewById(R.id.add_2);
                addIcon3 = (ImageView) rootView.findViewById(R.id.add_3);
                addIcon4 = (ImageView) rootView.findViewById(R.id.add_4);
                addIcon5 = (ImageView) rootView.findViewById(R.id.add_5);
                addIcon6 = (ImageView) rootView.findViewById(R.id.add_6);
                addText1 = (TextView) rootView.findViewById(R.id.txt_add_1);
                addText2 = (TextView) rootView.findViewById(R.id.txt_add_2);
                addText3 = (TextView) rootView.findViewById(R.id.txt_add_3);
                addText4 = (TextView) rootView.findViewById(R.id.txt_add_4);
                addText5 = (TextView) rootView.findViewById(R.id.txt_add_5);
                addText6 = (TextView) rootView.findViewById(R.id.txt_add_6);
            }
            fitLayoutToDisplay();
            return rootView;
    }

    @SuppressLint({"ResourceType"})
    public void refreshButtons(DialogItem.RemoteType remoteType, boolean editMode) {
        if (RemoteControlFragment.buttons != null) {
            Iterator<DialogItem> it = RemoteControlFragment.buttons.iterator();
            while (true) {
                if (!it.hasNext()) {
                    break;
                }
                DialogItem item = it.next();
                String waitingKey = null;
                String addedKey;
                // hasAddedButtons goes true as soon as any ADDED item appears, whichever slot it
                // names.
                if (item.getState() == DialogItem.ButtonState.ADDED) {
                    this.hasAddedButtons = true;
                    if (item.getSlot() == DialogItem.ButtonSlot.FIRST) {
                        if (editMode) {
                            addedKey = "KEY_SAVE_BUTTON_OVER_DOWN_ONE";
                        } else {
                            addedKey = "KEY_SAVE_BUTTON_OVER_UP_ONE";
                        }
                        bindButton(item, addedKey, this.addIcon1, this.addText1);
                    } else if (item.getSlot() == DialogItem.ButtonSlot.SECOND) {
                        if (editMode) {
                            addedKey = "KEY_SAVE_BUTTON_OVER_DOWN_TWO";
                        } else {
                            addedKey = "KEY_SAVE_BUTTON_OVER_UP_TWO";
                        }
                        bindButton(item, addedKey, this.addIcon2, this.addText2);
                    } else if (item.getSlot() == DialogItem.ButtonSlot.THIRD) {
                        if (editMode) {
                            addedKey = "KEY_SAVE_BUTTON_OVER_DOWN_THREE";
                        } else {
                            addedKey = "KEY_SAVE_BUTTON_OVER_UP_THREE";
                        }
                        bindButton(item, addedKey, this.addIcon3, this.addText3);
                    } else if (item.getSlot() == DialogItem.ButtonSlot.FOURTH) {
                        if (editMode) {
                            addedKey = "KEY_SAVE_BUTTON_ADDED_DOWN_FOUR";
                        } else {
                            addedKey = "KEY_SAVE_BUTTON_ADDED_UP_FOUR";
                        }
                        bindButton(item, addedKey, this.addIcon4, this.addText4);
                    } else if (item.getSlot() == DialogItem.ButtonSlot.FIFTH) {
                        if (editMode) {
                            addedKey = "KEY_SAVE_BUTTON_ADDED_DOWN_FIVE";
                        } else {
                            addedKey = "KEY_SAVE_BUTTON_ADDED_UP_FIVE";
                        }
                        bindButton(item, addedKey, this.addIcon5, this.addText5);
                    } else if (item.getSlot() == DialogItem.ButtonSlot.SIXTH) {
                        if (editMode) {
                            addedKey = "KEY_SAVE_BUTTON_ADDED_DOWN_SIX";
                        } else {
                            addedKey = "KEY_SAVE_BUTTON_ADDED_UP_SIX";
                        }
                        bindButton(item, addedKey, this.addIcon6, this.addText6);
                    }
                } else if (item.getState() == DialogItem.ButtonState.WAITING) {
                    if (item.getSlot() == DialogItem.ButtonSlot.FIRST) {
                        if (editMode) {
                            waitingKey = "KEY_SAVE_BUTTON_OVER_DOWN_ONE";
                        } else {
                            waitingKey = "KEY_SAVE_BUTTON_OVER_UP_ONE";
                        }
                        showEmptySlot(waitingKey, this.addIcon1, this.addText1);
                    } else if (item.getSlot() == DialogItem.ButtonSlot.SECOND) {
                        if (editMode) {
                            waitingKey = "KEY_SAVE_BUTTON_OVER_DOWN_TWO";
                        } else {
                            waitingKey = "KEY_SAVE_BUTTON_OVER_UP_TWO";
                        }
                        showEmptySlot(waitingKey, this.addIcon2, this.addText2);
                    } else if (item.getSlot() == DialogItem.ButtonSlot.THIRD) {
                        if (editMode) {
                            waitingKey = "KEY_SAVE_BUTTON_OVER_DOWN_THREE";
                        } else {
                            waitingKey = "KEY_SAVE_BUTTON_OVER_UP_THREE";
                        }
                        showEmptySlot(waitingKey, this.addIcon3, this.addText3);
                    } else if (item.getSlot() == DialogItem.ButtonSlot.FOURTH) {
                        if (editMode) {
                            waitingKey = "KEY_SAVE_BUTTON_ADDED_DOWN_FOUR";
                        } else {
                            waitingKey = "KEY_SAVE_BUTTON_ADDED_UP_FOUR";
                        }
                        showEmptySlot(waitingKey, this.addIcon4, this.addText4);
                    } else if (item.getSlot() == DialogItem.ButtonSlot.FIFTH) {
                        if (editMode) {
                            waitingKey = "KEY_SAVE_BUTTON_ADDED_DOWN_FIVE";
                        } else {
                            waitingKey = "KEY_SAVE_BUTTON_ADDED_UP_FIVE";
                        }
                        showEmptySlot(waitingKey, this.addIcon5, this.addText5);
                    } else if (item.getSlot() == DialogItem.ButtonSlot.SIXTH) {
                        if (editMode) {
                            waitingKey = "KEY_SAVE_BUTTON_ADDED_DOWN_SIX";
                        } else {
                            waitingKey = "KEY_SAVE_BUTTON_ADDED_UP_SIX";
                        }
                        showEmptySlot(waitingKey, this.addIcon6, this.addText6);
                    }
                    // In edit mode, a WAITING item is detached from its slot and remote type after
                    // its slot has been cleared.
                    if (editMode) {
                        item.setSlot(DialogItem.ButtonSlot.NONE);
                        item.setRemoteType(DialogItem.RemoteType.NONE);
                    }
                    // Only when all six labels are gone is hasAddedButtons
                    // cleared, so one remaining label keeps it true.
                    if (this.addText1.getVisibility() == View.GONE && this.addText2.getVisibility() == View.GONE && this.addText3.getVisibility() == View.GONE && this.addText4.getVisibility() == View.GONE && this.addText5.getVisibility() == View.GONE && this.addText6.getVisibility() == View.GONE) {
                        this.hasAddedButtons = false;
                    }
                }
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The selection is applied before the dialog is dismissed, so the user's choice is kept
        // when the fragment detaches.
        if (this.selectDialog != null && this.selectDialog.isShowing()) {
            this.selectDialog.applySelection();
            this.selectDialog.dismiss();
        }
        // After these are cleared, the notify methods do nothing, and showAddDialog must not run
        // because it reads destinations.
        this.destinations = null;
        this.buttonStorage = null;
        this.callback = null;
        this.context = null;
    }

	/**
	 * Fragment.getString throws IllegalStateException when the fragment is not attached.
	 */
	private String labelOf(DialogItem item) {
        return getString(item.getNameResId());
    }

	private ArrayList<DialogItem> collectButtons(int offset, int length, ArrayList<DialogItem> target) {
		// Copies buttons[offset .. offset+length-1] into target, in order, and returns the same
		// list. Example: offset 24, length 16 copies indexes 24 to 39. An
		// IndexOutOfBoundsException is thrown if buttons is shorter than offset+length, and a
		// NullPointerException if buttons is null.
		for (int i = offset; i < offset + length; i++) {
			target.add(RemoteControlFragment.buttons.get(i));
		}
		return target;
	}

	/**
	 * Used for slots whose label shows. It removes the icon's space and gives the label the add
	 * background only in edit mode.
	 */
	private void styleAddSlot(boolean editMode, ImageView icon, TextView label) {
		icon.setVisibility(View.GONE);
		label.setBackgroundResource(editMode ? R.drawable.bg_button_add : 0);
	}

	/**
	 * Clears the stored value for the slot to an empty string. The label is set to GONE, which
	 * frees its space, and the icon is shown instead.
	 */
	private void showEmptySlot(String saveKey, ImageView icon, TextView label) {
		buttonStorage.putString(saveKey, "");
		label.setVisibility(View.GONE);
		icon.setVisibility(View.VISIBLE);
		label.setBackgroundResource(editMode ? R.drawable.bg_button_add : 0);
	}

	/**
	 * Stores the item's value under the slot key and shows its name. The text colour depends on
	 * whether the item's command is "NONE", and resolving the colour needs the context set in
	 * onAttach.
	 */
	private void bindButton(DialogItem item, String saveKey, ImageView icon, TextView label) {
		buttonStorage.putString(saveKey, item.getValue());
		icon.setVisibility(View.GONE);
		label.setText(labelOf(item));
		label.setVisibility(View.VISIBLE);
		label.setBackgroundResource(editMode ? R.drawable.bg_button_add : 0);
		if (item.getCommand().equals("NONE")) {
			label.setTextColor(context.getResources().getColorStateList(R.color.select_button_nocommand_text));
		} else {
			label.setTextColor(context.getResources().getColorStateList(R.color.select_button_text));
		}
	}

}
