/*
 * Feeds a RecyclerView with one row per song followed by a single footer row. Each song row gets a
 * thumbnail from ThumbnailLoader, sized to the aspect ratio of the embedded album art, plus a
 * title and click, long-press and touch handlers. The handlers pass shallow clones of the item
 * list to the ItemActionListener. The touch handler records the raw down point that the long-press
 * handler then reports, and it forwards cancels to the DragCancelListener. Recycled rows cancel
 * their pending thumbnail load by position.
 */
package app.media.adapter;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennolor.ais_pfdc_tvremote3_gbl.R;
import com.zennolor.ap.tv.view.bubble.BubbleView;

import java.util.ArrayList;

import app.media2.MediaItem;
import thumbnail.ThumbnailLoader;

public class SongListAdapter extends BaseFooterAdapter implements ThumbnailLoader.ThumbnailCallback {
	public interface ItemActionListener {
		void onItemClick(final ArrayList<MediaItem> a_items, final Bitmap a_bitmap, final int a_position);

		void onItemLongPress(final Bitmap a_bitmap, final Bitmap a_albumArt, final int a_width, final int a_height, final float a_touchX,
				final float a_touchY, final ArrayList<MediaItem> a_item, final int a_position);
	}

	public interface DragCancelListener {
		void onDragCancel();
	}

	private ArrayList<MediaItem> items;

	private ItemActionListener itemListener;

	private DragCancelListener dragCancelListener;

	/**
	 * Pixel length from R.dimen.song_thumbnail; it caps both thumbnail sides, and the longer side
	 * of the album art gets the full length.
	 */
	private int thumbnailSize;

	/**
	 * Raw screen coordinates of the last ACTION_DOWN, read later by the long-press handler.
	 */
	private float touchX;

	private float touchY;

	private boolean footerVisible;

	private Bitmap placeholderBitmap;

	private ThumbnailLoader bitmapLoader;

	public SongListAdapter(final Context a_context, final ArrayList<MediaItem> a_items) {
		super();
		this.context = a_context;
		this.items = a_items;
		// The loader receives the device memory class in megabytes and reports back to this
		// adapter through setListener.
		this.bitmapLoader =
			new ThumbnailLoader(
				this.context,
				((ActivityManager)this.context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass(),
				true);
		this.bitmapLoader.setListener(this);
		this.thumbnailSize = this.context.getResources().getDimensionPixelSize(R.dimen.song_thumbnail);
		// Requires music_song to resolve to a BitmapDrawable; any other drawable type throws
		// ClassCastException here.
		this.placeholderBitmap =
			((BitmapDrawable)this.context.getResources().getDrawable(R.drawable.music_song)).getBitmap();
	}

	@Override
	public int getItemCount() {
		// The extra slot is the footer, so an empty song list still yields one row.
		return this.items.size() + 1;
	}

	@Override
	public int getItemViewType(
		final int a_position) {
		// The slot just past the last song is the footer (type 0); every other row is a song (type
		// 4), matching the check in onCreateViewHolder.
		if (a_position == this.items.size()) {
			return 0;
		}
		return 4;
	}

	public void setFooterVisible(
		final boolean a_visible) {
		// Rebinding everything is what carries the new flag into the footer's updateFooter call.
		this.footerVisible = a_visible;
		notifyDataSetChanged();
	}

	@Override
	public void onLoaded(
		final int a_position) {
	}

	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder a_holder, final int a_position) {
		if (a_holder instanceof SongViewHolder) {
			final SongViewHolder l_holder = (SongViewHolder)a_holder;
			final MediaItem l_item = this.items.get(a_position);
			int l_pictureWidth = this.thumbnailSize;
			int l_pictureHeight = this.thumbnailSize;
			// The retriever is used only to read the embedded art's dimensions for sizing.
			final MediaMetadataRetriever l_mmr = new MediaMetadataRetriever();
			try {
				l_mmr.setDataSource(l_item.getFileName());
				final byte[] l_albumImageByte = l_mmr.getEmbeddedPicture();
				if (l_albumImageByte != null) {
					final BitmapFactory.Options l_bmpOptions = new BitmapFactory.Options();
					// Decoding with inJustDecodeBounds fills only outWidth and outHeight, without
					// allocating pixels.
					l_bmpOptions.inJustDecodeBounds = true;
					BitmapFactory.decodeByteArray(
						l_albumImageByte, 0, l_albumImageByte.length, l_bmpOptions);
					final int l_orgImgWidth = l_bmpOptions.outWidth;
					final int l_orgImgHeight = l_bmpOptions.outHeight;
					// Example with size 120: art that is 600x300 gives a height of 120*300/600=60,
					// and art that is 300x600 gives a width of 60. Square art, or no art at all,
					// stays 120x120; integer division truncates.
					if (l_orgImgWidth > l_orgImgHeight) {
						l_pictureHeight = l_pictureWidth * l_orgImgHeight / l_orgImgWidth;
					} else if (l_orgImgHeight > l_orgImgWidth) {
						l_pictureWidth = l_pictureHeight * l_orgImgWidth / l_orgImgHeight;
					}
				}

			} catch (final Exception e) {
			} finally {
				try {
					l_mmr.release();
				} catch (final Exception e) {
				}
			}
			// The load is keyed by adapter position, the same key onViewRecycled cancels, and the
			// returned bitmap is set on the view at once.
			final Bitmap l_thumbnail =
				this.bitmapLoader.loadInto(
					l_holder.thumbnailView,
					this.items.get(a_position).getFileName(),
					0,
					l_pictureWidth,
					l_pictureHeight,
					a_holder.getAdapterPosition(),
					false,
					true,
					this.placeholderBitmap);
			l_holder.thumbnailView.setImageBitmap(l_thumbnail);
			// The title text is the item's content URI string.
			l_holder.titleView.setText(l_item.getContentUri());
			l_holder.containerView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(
					final View a_view) {
					// Clicks are ignored when no listener is set or when isTooFrequent throttles
					// them. The clone gives the listener a shallow copy that later list changes
					// won't affect.
					if (SongListAdapter.this.itemListener == null || isTooFrequent()) {
						return;
					}
					SongListAdapter.this.itemListener.onItemClick(
						(ArrayList<MediaItem>)SongListAdapter.this.items.clone(),
						((BitmapDrawable)l_holder.thumbnailView.getDrawable()).getBitmap(),
						a_holder.getAdapterPosition());
				}
			});
			l_holder.containerView.setOnLongClickListener(new OnLongClickListener() {
				@Override
				public boolean onLongClick(
					final View a_view) {
					// Renders the row into the drawing cache and copies it to ARGB_8888, so the
					// bitmap outlives destroyDrawingCache.
					a_view.setDrawingCacheEnabled(true);
					final Bitmap l_bmp = a_view.getDrawingCache(true).copy(Bitmap.Config.ARGB_8888, false);
					a_view.destroyDrawingCache();
					if (SongListAdapter.this.itemListener != null) {
						SongListAdapter.this.itemListener.onItemLongPress(
							l_bmp, ((BitmapDrawable)l_holder.thumbnailView.getDrawable()).getBitmap(),
							a_view.getWidth(), a_view.getHeight(), SongListAdapter.this.touchX,
							SongListAdapter.this.touchY, (ArrayList<MediaItem>)SongListAdapter.this.items.clone(),
							a_holder.getAdapterPosition());
					}
					// Returning false leaves the long press unconsumed.
					return false;
				}
			});
			l_holder.containerView.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(
					final View a_view,
					final MotionEvent a_motionEvent) {
					switch (a_motionEvent.getAction()) {
					case MotionEvent.ACTION_DOWN:
						SongListAdapter.this.touchX = a_motionEvent.getRawX();
						// The y value is shifted by BubbleView.touchOffset before the long-press
						// handler reports it.
						SongListAdapter.this.touchY = a_motionEvent.getRawY() - BubbleView.touchOffset;
						break;
					case MotionEvent.ACTION_CANCEL:
						if (SongListAdapter.this.dragCancelListener != null) {
							SongListAdapter.this.dragCancelListener.onDragCancel();
						}
						break;
					}
					// Returning false lets click and long-click handling still receive the event.
					return false;
				}
			});
		} else if (a_holder instanceof FooterViewHolder) {
			updateFooter(a_holder, this.footerVisible);
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(
		final ViewGroup a_parent, final int a_viewType) {
		// Type 4 is a song row; any other type, in practice 0, gets the footer.
		if (a_viewType == 4) {
			return new SongViewHolder(
				LayoutInflater.from(this.context).inflate(R.layout.item_song_fragment, a_parent, false));
		}
		return new FooterViewHolder(
			LayoutInflater.from(this.context).inflate(R.layout.list_item_footer, a_parent, false));
	}

	@Override
	public void onViewRecycled(
		final RecyclerView.ViewHolder a_holder) {
		super.onViewRecycled(a_holder);
		// Cancels the thumbnail load keyed by this holder's position, so it cannot land in a
		// reused row.
		this.bitmapLoader.cancelLoad(a_holder.getAdapterPosition());
	}

	private static class SongViewHolder extends RecyclerView.ViewHolder {
		private ImageView thumbnailView;

		private TextView titleView;

		private RelativeLayout containerView;

		public SongViewHolder(
			final View a_itemView) {
			super(a_itemView);
			this.thumbnailView = a_itemView.findViewById(R.id.img_jacket_image);
			this.titleView = a_itemView.findViewById(R.id.txt_song_name);
			this.containerView = a_itemView.findViewById(R.id.relative_contain);
		}
	}

	public void setDragCancelListener(
		final DragCancelListener a_listener) {
		this.dragCancelListener = a_listener;
	}

	public void setItemListener(
		final ItemActionListener a_itemListener) {
		this.itemListener = a_itemListener;
	}
}
