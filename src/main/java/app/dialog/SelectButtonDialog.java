/*
 * Shows a four-column grid of remote buttons and lets the user assign one of them to selectedSlot
 * for remoteType. The same change is written to the dialog's list and to
 * RemoteControlFragment.buttons, where each position is shifted by offset. onCreate builds the
 * views and records which item held the slot when the dialog opened. Each tap that selects an item
 * marks it ADDED and clears every other holder of the slot in both lists. Back calls
 * applySelection to return to the recorded state and then dismisses. OK calls the listener, then
 * cancels and keeps the current assignments.
 */
package app.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennolor.ais_pfdc_tvremote3_gbl.R;

import remote.model.DialogItem;
import remote.model.DialogItem.ButtonSlot;
import remote.model.DialogItem.ButtonState;
import remote.model.DialogItem.RemoteType;
import remote.RemoteControlFragment;

import java.util.ArrayList;

/**
 * Full-screen picker that assigns one item to selectedSlot, keeping this dialog's list and
 * RemoteControlFragment.buttons in step.
 */
public class SelectButtonDialog extends Dialog implements View.OnClickListener {
    private ConfirmListener listener;
    private Context context;
    private RecyclerView recyclerView;
    private RelativeLayout backButton;
    private TextView okButton;
    private ItemAdapter adapter;
    /**
     * This is the same list object that the adapter holds, so resetOthers can test a list by
     * reference to know whether visible rows need redrawing.
     */
    private ArrayList<DialogItem> items;
    /**
     * This is fixed when the dialog opens and is never updated by taps, so applySelection always
     * returns to the state found at open time.
     */
    private int selectedIndex;
    private ButtonSlot selectedSlot;
    private RemoteType remoteType;
    /**
     * Added to a position in items to reach the matching entry in RemoteControlFragment.buttons;
     * for example, offset 8 and position 2 give shared index 10.
     */
    private int offset;

    /**
     * Because setCancelable(false) is set, the back key and outside touches do not close the
     * dialog; only the two buttons in onClick do.
     */
    public SelectButtonDialog(Context context, ArrayList<DialogItem> items, RemoteType remoteType, ButtonSlot selectedSlot, int offset) {
        super(context);
        this.context = context;
        this.remoteType = remoteType;
        this.selectedSlot = selectedSlot;
        // Window features must be requested before any content is set, and content is set later in
        // onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawableResource(R.color.colorBackgroundDialog);
        this.items = items;
        setCancelable(false);
        // -1 means no item holds selectedSlot; onCreate then sets it through findSelected.
        selectedIndex = -1;
        this.offset = offset;
    }

    /**
     * The first item whose slot matches wins; if none matches, selectedIndex keeps its constructor
     * value.
     */
    private void findSelected() {
        for (int i = 0; i < items.size(); i++) {
            if(items.get(i).getSlot() == selectedSlot) {
                selectedIndex = i;
                return;
            }
        }
    }

    private void setupRecycler() {
        adapter = new ItemAdapter(items);
        // Four columns, so for example position 5 appears in the second row, second column.
        GridLayoutManager layoutManager = new GridLayoutManager(context, 4);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }

    /**
     * The order is: mark the local item, redraw it, mark the shared entry at offset + position,
     * then clear the other holders; resetOthers skips this position, so the item just marked is
     * not undone. For example, position 3 with offset 8 sets items[3] and buttons[11], and every
     * other entry with selectedSlot in either list goes back to WAITING.
     */
    private void selectItem(int position) {
        markAdded(items, position);
        adapter.notifyItemChanged(position);
        markAdded(RemoteControlFragment.buttons, offset + position);
        resetSelection(position);
    }

    /**
     * The position must be valid for this list, otherwise ArrayList.get throws
     * IndexOutOfBoundsException.
     */
    private void markAdded(ArrayList<DialogItem> buttons, int position) {
        buttons.get(position).setState(ButtonState.ADDED);
        buttons.get(position).setSlot(selectedSlot);
        buttons.get(position).setRemoteType(remoteType);
    }

    /**
     * An entry is cleared when it holds selectedSlot and is not at the skipped position; it
     * becomes WAITING with slot and remote type NONE.
     */
    private void resetOthers(ArrayList<DialogItem> buttons, int position) {
        for (int i = 0; i < buttons.size(); i++) {
            if ((i != position) && buttons.get(i).getSlot() == selectedSlot) {
                buttons.get(i).setState(ButtonState.WAITING);
                buttons.get(i).setSlot(ButtonSlot.NONE);
                buttons.get(i).setRemoteType(RemoteType.NONE);
                // Only the local list backs the grid, so only its rows need a redraw.
                if(buttons == items) adapter.notifyItemChanged(i);
            }
        }
    }

    private void resetSelection(int position) {
        resetOthers(items, position);
        // -1 (no item) stays -1 in the shared list, so no entry there is skipped.
        resetOthers(RemoteControlFragment.buttons, position < 0 ? position : position + offset);
    }

    /**
     * Restores the assignment found at open time; with none, every item in the slot is cleared,
     * because no index can equal -1.
     */
    public void applySelection() {
        if (selectedIndex >= 0) {
            selectItem(selectedIndex);
        } else {
            resetSelection(selectedIndex);
        }
    }

    public void setListener(ConfirmListener listener) {
        this.listener = listener;
    }

    public void showFullScreen() {
        // The guard stops a second show and avoids showing over a finishing activity; context must
        // be an Activity or the cast throws ClassCastException.
        if (!isShowing() && !((Activity) context).isFinishing()) {
            show();
            WindowManager.LayoutParams lpWindow = new  WindowManager.LayoutParams();
            Window dialogWindow = getWindow();
            // The existing attributes are copied first so that only width and height change when
            // the window is stretched to fill the screen.
            lpWindow.copyFrom(dialogWindow.getAttributes());
            lpWindow.width = WindowManager.LayoutParams.FILL_PARENT;
            lpWindow.height = WindowManager.LayoutParams.FILL_PARENT;
            dialogWindow.setAttributes(lpWindow);
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.r_back: {
                applySelection();
                dismiss();
            }
            break;

            case R.id.txt_ok: {
                if (listener != null) {
                    // The listener runs before cancel(), so it sees the assignments as they stand
                    // when OK is pressed.
                    listener.onConfirm();
                }
                cancel();
            }
            break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_select_button);
        // The views must be looked up before setupRecycler, which uses recyclerView.
        backButton = (RelativeLayout) findViewById(R.id.r_back);
        okButton = (TextView) findViewById(R.id.txt_ok);
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        backButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
        setupRecycler();
        // This runs once, before any tap can change a slot, so it records the assignment as the
        // dialog opened.
        findSelected();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    public interface ConfirmListener {
        public void onConfirm();
    }

    private class ItemAdapter extends RecyclerView.Adapter<ItemAdapter.ItemHolder> {
        private ArrayList<DialogItem> items;

        public ItemAdapter(ArrayList<DialogItem> items) {
            this.items = items;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        @SuppressLint("ClickableViewAccessibility")
        public void onBindViewHolder(final ItemAdapter.ItemHolder viewHolder, final int position) {
            viewHolder.label.setText(context.getResources().getString(items.get(position).getLabelResId()));
            if (items.get(position).getState() == ButtonState.ADDED) {
                viewHolder.label.setTextColor(context.getResources().getColor(R.color.colorBlack));
                // An item held by another slot is hidden rather than offered for selection.
                if (items.get(position).getSlot() != selectedSlot) {
                    viewHolder.label.setBackgroundColor(context.getResources().getColor(R.color.colorGray));
                    viewHolder.itemLayout.setVisibility(View.GONE);
                } else {
                    viewHolder.label.setBackgroundColor(context.getResources().getColor(R.color.colorWhite));
                    viewHolder.itemLayout.setVisibility(View.VISIBLE);
                }
            } else {
                if (items.get(position).getKey().equals("NONE"))
                    viewHolder.label.setTextColor(context.getResources().getColor(R.color.colorGray));
                else {
                    viewHolder.label.setTextColor(context.getResources().getColor(R.color.colorWhite));
                }

                viewHolder.label.setBackground(null);
                viewHolder.itemLayout.setVisibility(View.VISIBLE);
            }

            // The position is read when the click happens, not when the row was bound.
            viewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClick(viewHolder.getAdapterPosition());
                }
            });
        }

        /**
         * WAITING or NONE items are selected. An ADDED item already in this slot is set back to
         * WAITING in the local list only, and its slot and remote type stay as they are. Items
         * ADDED to another slot are hidden, so their rows cannot be clicked.
         */
        private void onItemClick(int position) {
            if (items.get(position).getState() == ButtonState.WAITING || items.get(position).getState() == ButtonState.NONE) {
                selectItem(position);
            } else if (items.get(position).getState() == ButtonState.ADDED && items.get(position).getSlot() == selectedSlot) {
                SelectButtonDialog.this.items.get(position).setState(ButtonState.WAITING);
                adapter.notifyItemChanged(position);
            }
        }

        @Override
        public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ItemHolder(LayoutInflater.from(context).inflate(R.layout.item_recycler_dialog_select, parent, false));
        }

        private class ItemHolder extends RecyclerView.ViewHolder {
            private TextView label;
            private RelativeLayout itemLayout;

            public ItemHolder(View itemView) {
                super(itemView);
                label = (TextView) itemView.findViewById(R.id.txt_item);
                // Labels wrap to at most two lines.
                label.setMaxLines(2);
                itemLayout = (RelativeLayout) itemView.findViewById(R.id.layout_item);

            }
        }
    }
}
