/*
 * Shows the stored bookmarks in a RecyclerView and lets the user open, add or delete them.
 * Bookmarks are loaded from BookmarkStore when the view is created. Every add or delete rewrites
 * the whole list through the store and then refreshes the adapter. Edit mode, switched by the
 * toolbar buttons, changes item taps from opening a URL to selecting items for deletion. Choosing
 * a bookmark, or backing out in normal mode, reports to the BookmarkListener, where a null URL
 * means the screen closed with no choice.
 */
package app.webbrowser;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennolor.ais_pfdc_tvremote3_gbl.R;

import java.util.ArrayList;

import app.bookmarks.BookmarkStore;
import app.bookmarks.adapter.BookmarkAdapter;
import app.bookmarks.model.Bookmark;

public class BookmarkFragment extends Fragment implements View.OnClickListener,
        DialogInterface.OnClickListener, BookmarkAdapter.ItemClickListener {

    /**
     * Receives the chosen URL, or null when the user leaves without picking one.
     */
    public interface BookmarkListener {
        void onUrlSelected(String url);
    }

    /**
     * Static, so it outlives fragment instances; once the first setupViews in the process has run,
     * a user who later deletes every bookmark does not get the default back.
     */
    private static boolean defaultsSeeded;
    /**
     * Prefill values for the add dialog, supplied through setInitialValues; null leaves the
     * matching field empty, because TextView.setText treats null as empty text.
     */
    private String url = null;
    private String title = null;

    private ImageView addButton;
    private ImageView editButton;
    private TextView deleteButton;

    /**
     * Set each time the add dialog is built and read back when its OK button is pressed.
     */
    private EditText titleEdit = null;
    private EditText urlEdit = null;

    private BookmarkStore bookmarkStore = new BookmarkStore();
    /**
     * Mutated in place and saved in full after each change.
     */
    private ArrayList<Bookmark> bookmarks;
    private BookmarkAdapter adapter;

    /**
     * When true, item taps no longer open URLs and the back action leaves edit mode instead of
     * closing.
     */
    private boolean editMode = false;

    private void setupViews(View view) {
        view.findViewById(R.id.back).setOnClickListener(this);

        addButton = view.findViewById(R.id.add_bookmark);
        addButton.setOnClickListener(this);

        editButton = view.findViewById(R.id.edit_bookmark);
        editButton.setOnClickListener(this);

        deleteButton = view.findViewById(R.id.delete_bookmark);
        deleteButton.setOnClickListener(this);

        RecyclerView recyclerView = view.findViewById(R.id.recycler_view_bookmark);

        // The list must be loaded before the adapter is built and before the seed check reads its
        // size.
        bookmarks = bookmarkStore.loadBookmarks(getActivity());

        adapter = new BookmarkAdapter(getActivity(), bookmarks);
        adapter.setItemClickListener(this);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        // Seed a default bookmark once per process when the list is empty
        if (bookmarks.size() == 0 && !defaultsSeeded) {
            addBookmark("Google", "https://google.com");
        }
        // Set unconditionally, so seeding is decided only on the first view creation in the
        // process, whether or not the list was empty then.
        defaultsSeeded = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater
                .inflate(R.layout.fragment_web_browser_bookmark, container, false);

        // Back presses reach this listener only while the root view holds focus, which the two
        // calls below arrange; back is handled on ACTION_DOWN, and every other event, including
        // the matching ACTION_UP, returns false.
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        handleBack();
                    }
                    return true;
                }
                return false;
            }
        });
        view.setFocusableInTouchMode(true);
        view.requestFocus();

        setupViews(view);
        return view;
    }

    /**
     * Selected items are gathered first and removed in one removeAll, because removing from the
     * list while the for-each loop walks it would throw ConcurrentModificationException. The
     * reduced list is saved before the adapter is told to redraw.
     */
    private void deleteSelected() {
        ArrayList<Bookmark> toBeRemoved = new ArrayList<>();
        for (Bookmark bookmark : bookmarks) {
            if (bookmark.isSelected()) {
                toBeRemoved.add(bookmark);
            }
        }
        bookmarks.removeAll(toBeRemoved);
        bookmarkStore.saveBookmarks(getActivity(), bookmarks);
        adapter.notifyDataSetChanged();
    }

    /**
     * Add becomes INVISIBLE and keeps its space, while edit and delete swap using GONE, so only
     * one of those two takes up room in the toolbar at a time.
     */
    private void setEditMode(boolean editMode) {
        this.editMode = editMode;
        addButton.setVisibility(editMode?View.INVISIBLE:View.VISIBLE);
        editButton.setVisibility(this.editMode?View.GONE:View.VISIBLE);
        deleteButton.setVisibility(this.editMode?View.VISIBLE:View.GONE);
        adapter.setEditMode(this.editMode);
        adapter.notifyDataSetChanged();
    }

    /**
     * Builds a fresh dialog view on each call and prefills it from the initial url and title, not
     * from text typed into an earlier dialog.
     */
    private void showAddDialog() {
        View dialogView = LayoutInflater.from(getActivity())
                .inflate(R.layout.dialog_bookmark_add, null);
        titleEdit = dialogView.findViewById(R.id.edit_txt_add_bookmark_name);
        titleEdit.setText(title);
        urlEdit = dialogView.findViewById(R.id.edit_txt_add_bookmark_url);
        urlEdit.setText(url);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),
                android.R.style.Theme_DeviceDefault_Light_Dialog_MinWidth);
        builder.setTitle(R.string.browser_save_bookmark2app);
        builder.setView(dialogView);
        builder.setPositiveButton(R.string.sc_ok, this);
        builder.setNegativeButton(R.string.cancel, this);
        builder.show();
    }

    /**
     * An empty name or URL leaves the list and storage untouched; otherwise the new bookmark goes
     * to the end of the list and the whole list is saved.
     */
    private void addBookmark(String name, String url) {
        if (name.isEmpty() || url.isEmpty()) {
            return;
        } else {
            bookmarks.add(new Bookmark(name, url));
            bookmarkStore.saveBookmarks(getActivity(), bookmarks);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemSelected(Bookmark bookmark) {
        // Taps in edit mode are ignored here.
        if (!editMode) {
            if (bookmark != null) {
                notifyUrlSelected(bookmark.getUrl());
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                handleBack();
                break;
            case R.id.add_bookmark:
                // Adding is refused silently once the adapter holds 500 items.
                if (adapter.getItemCount() < 500) {
                    showAddDialog();
                }
                break;
            case R.id.edit_bookmark:
                setEditMode(true);
                break;
            case R.id.delete_bookmark:
                deleteSelected();
                setEditMode(false);
                break;
            default:
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            // Pressing OK with either field empty opens a new dialog prefilled from the initial
            // values, so text typed into the rejected dialog is not carried over; the negative
            // button needs no action.
            if (titleEdit != null && urlEdit != null && !titleEdit.getText().toString().isEmpty() && !urlEdit.getText().toString().isEmpty()) {
                addBookmark(titleEdit.getText().toString(),urlEdit.getText().toString());
            }else{
                showAddDialog();
            }
        }
    }

    /**
     * In edit mode back only clears the selection and leaves edit mode; in normal mode it reports
     * null, which WebBrowserFragment treats as closing without a choice.
     */
    private void handleBack() {
        if (editMode) {
            adapter.clearSelection();
            setEditMode(false);
        } else {
            notifyUrlSelected(null);
        }
    }

    private void notifyUrlSelected(String url) {
        if (listener != null) {
            listener.onUrlSelected(url);
        }
    }

    private BookmarkListener listener;

    public void setListener(BookmarkListener listener) {
        this.listener = listener;
    }

    /**
     * Takes effect only if called before the add dialog opens, since showAddDialog reads these
     * fields each time it builds the dialog.
     */
    public void setInitialValues(String url, String title) {
        this.url = url;
        this.title = title;
    }

}
