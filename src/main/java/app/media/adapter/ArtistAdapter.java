/*
 * Binds MediaItem records into a RecyclerView of artist cells followed by one footer row, with
 * view type 4 for cells and 0 for the footer at position items.size(). Each cell shows the item's
 * display name as its title. Clicks on a cell's container report that display name through
 * OnArtistClickListener, throttled by isTooFrequent. A long press passes a snapshot of the cell,
 * the music_artist bitmap, and the point saved by the touch listener's last ACTION_DOWN.
 */
package app.media.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.media2.MediaItem;
import com.zennolor.ais_pfdc_tvremote3_gbl.R;
import com.zennolor.ap.tv.view.bubble.BubbleView;

import java.util.ArrayList;

public class ArtistAdapter extends BaseFooterAdapter {
	private ArrayList<MediaItem> items;
	private OnArtistClickListener itemClickListener;
	private OnArtistSwipeCancelListener touchCancelListener;
	/**
	 * Holds the last ACTION_DOWN point from any cell; a long press reads whatever the most recent
	 * touch stored.
	 */
	private float touchX;
	private float touchY;
	private boolean footerVisible;

	public ArtistAdapter(Context context, ArrayList<MediaItem> items) {
		this.context = context;
		this.items = items;
	}

	public void setFooterVisible(boolean visible) {
		this.footerVisible = visible;
		notifyDataSetChanged();
	}

	public void setItemClickListener(OnArtistClickListener listener) {
		this.itemClickListener = listener;
	}
	
	public void setTouchCancelListener(OnArtistSwipeCancelListener listener) {
		this.touchCancelListener = listener;
	}
	
	@Override
	public int getItemCount() {
		// Items plus one footer slot, so an empty list still shows the footer.
		return this.items.size() + 1;
	}

	@Override
	public int getItemViewType(int position) {
		return position == this.items.size() ? 0 : 4;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
		if (holder instanceof ArtistViewHolder) {
			((ArtistViewHolder)holder).title.setText(this.items.get(position).getDisplayName());
			((ArtistViewHolder)holder).thumbnailContainer.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Both the listener check and the one-second throttle must pass; a click
					// rejected by the throttle does not restart its window.
					if ((ArtistAdapter.this.itemClickListener != null) && (!ArtistAdapter.this.isTooFrequent())) {
						// Position is read from holder.getAdapterPosition() at click time, not from the bound
						// position.
						ArtistAdapter.this.itemClickListener.onItemClick(ArtistAdapter.this.items.get(holder.getAdapterPosition()).getDisplayName());
					}
				}
			});
			((ArtistViewHolder)holder).thumbnailContainer.setOnLongClickListener(new View.OnLongClickListener() {
				public boolean onLongClick(View v) {
					// The snapshot is copied to ARGB_8888 before destroyDrawingCache, so it stays
					// valid after the cache is dropped.
					v.setDrawingCacheEnabled(true);
					Bitmap bitmap = v.getDrawingCache(true).copy(Bitmap.Config.ARGB_8888, false);
					v.destroyDrawingCache();
					if (ArtistAdapter.this.itemClickListener != null) {
						// The artwork is always the music_artist drawable, never anything taken
						// from the item.
						ArtistAdapter.this.itemClickListener.onItemLongClick(bitmap, ((BitmapDrawable)ArtistAdapter.this.context.getResources().getDrawable(R.drawable.music_artist)).getBitmap(), v.getWidth(), v.getHeight(), ArtistAdapter.this.touchX, ArtistAdapter.this.touchY, ArtistAdapter.this.items, holder.getAdapterPosition());
					}
					// False leaves the long press unconsumed, so a click can still follow on
					// release.
					return false;
				}
			});
			((ArtistViewHolder)holder).thumbnailContainer.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
						// Records the touch point for a later long press, with y
						// shifted by BubbleView.touchOffset.
						case MotionEvent.ACTION_DOWN:
							ArtistAdapter.this.touchX = event.getRawX();
							ArtistAdapter.this.touchY = (event.getRawY() - BubbleView.touchOffset);
							break;
						// Tells the listener the swipe was abandoned.
						case MotionEvent.ACTION_CANCEL:
							if (ArtistAdapter.this.touchCancelListener != null) {
								ArtistAdapter.this.touchCancelListener.onSwipeCancel();
							}
							break;
					}
					// Not consuming touches lets the click and long-click listeners still run.
					return false;
				}
			});
		} else if (holder instanceof ArtistAdapter.FooterViewHolder) {
			// Footer size is reapplied on each bind, which is how the notifyDataSetChanged in
			// setFooterVisible shows or hides it.
			updateFooter(holder, this.footerVisible);
		}
	}

	public interface OnArtistSwipeCancelListener {
		void onSwipeCancel();
	}
	
	public interface OnArtistClickListener {
		void onItemClick(String artistName);
		void onItemLongClick(Bitmap snapshot, Bitmap artwork, int width, int height, float touchX, float touchY, ArrayList<MediaItem> items, int position);
	}
	private static class ArtistViewHolder extends RecyclerView.ViewHolder {
		private ImageView thumbnail;
		private TextView title;
		private RelativeLayout thumbnailContainer;

		public ArtistViewHolder(View itemView) {
			super(itemView);
			this.thumbnailContainer = itemView.findViewById(R.id.relative_contain);
			this.thumbnail = itemView.findViewById(R.id.img_thumbnail);
			this.title = itemView.findViewById(R.id.txt_name);
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Every view type except 4 gets a footer holder.
		if (viewType == 4) {
			return new ArtistViewHolder(LayoutInflater.from(this.context).inflate(R.layout.item_artist_recycler, parent, false));
		}
		return new FooterViewHolder(LayoutInflater.from(this.context)
				.inflate(R.layout.list_item_footer, parent, false));
	}
}
