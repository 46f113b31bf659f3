/*
 * Turns a list of Bookmark objects into rows showing each name and url, plus a checkbox that is
 * visible only in edit mode. The adapter keeps the caller's list itself, so the selection flags it
 * flips live on those same Bookmark objects, and the caller can read them back to act on the
 * chosen rows. A tap on a row either toggles that flag (edit mode) or hands the bookmark to the
 * ItemClickListener. clearSelection resets every flag and redraws the rows.
 */
package app.bookmarks.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.zennolor.ais_pfdc_tvremote3_gbl.R;

import java.util.ArrayList;

import app.bookmarks.model.Bookmark;

/**
 * Rows of bookmarks. A tap opens the bookmark; in edit mode each row shows a selection mark and a
 * tap toggles it instead.
 */
public class BookmarkAdapter extends RecyclerView.Adapter<BookmarkAdapter.ViewHolder> {

    private Context context;
    private ArrayList<Bookmark> bookmarks;
    private ItemClickListener itemClickListener;
    private boolean editMode = false;

    public BookmarkAdapter(Context context, ArrayList<Bookmark> bookmarks) {
        this.context = context;
        this.bookmarks = bookmarks;
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Only stores the flag; rows already on screen keep their old checkbox visibility until they
     * are bound again, for example after notifyDataSetChanged.
     */
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    /**
     * Works on the same list passed to the constructor, so the caller's Bookmark objects lose
     * their marks too.
     */
    public void clearSelection() {
        for (Bookmark bookmark : bookmarks) {
            bookmark.setSelected(false);
        }
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_bookmark, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The listener below is replaced on every bind, so a recycled row always acts on the
        // bookmark it currently shows.
        final Bookmark bookmark = bookmarks.get(position);
        holder.name.setText(bookmark.getName());
        holder.url.setText(bookmark.getUrl());
        holder.selected.setVisibility(editMode ? View.VISIBLE : View.GONE);
        // Set even while the checkbox is hidden, so a recycled row never carries another
        // bookmark's mark.
        holder.selected.setChecked(bookmark.isSelected());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Edit mode is read at tap time, not at bind time.
                if (editMode) {
                    bookmark.setSelected(!bookmark.isSelected());
                    // Rebinds every row to redraw the toggled checkbox.
                    notifyDataSetChanged();
                } else if (itemClickListener != null) {
                    itemClickListener.onItemSelected(bookmark);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return bookmarks.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView name;
        private TextView url;
        private CheckBox selected;

        ViewHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.txt_bookmark_name);
            url = (TextView) itemView.findViewById(R.id.txt_bookmark_url);
            selected = (CheckBox) itemView.findViewById(R.id.chk_bookmark_selected);
        }
    }

    public interface ItemClickListener {
        void onItemSelected(Bookmark bookmark);
    }
}
