/*
 * Binds a list of MediaItem records into a RecyclerView of album cells followed by one footer row,
 * using view type 4 for cells and 0 for the footer at position items.size(). Each cell shows a
 * thumbnail, decoded and scaled by loadThumbnail, and a title; its container gets click,
 * long-click and touch listeners. The touch listener records the latest ACTION_DOWN point in
 * touchX/touchY. The long-click listener later passes that point to OnAlbumClickListener together
 * with a snapshot of the cell. Clicks are throttled by the isTooFrequent check from
 * BaseFooterAdapter.
 */
package app.media.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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

public class AlbumAdapter extends BaseFooterAdapter {
	private ArrayList<MediaItem> items;
	private OnAlbumClickListener itemClickListener;
	private OnAlbumSwipeCancelListener touchCancelListener;
	/**
	 * These are shared by all rows: they hold the last ACTION_DOWN point, and whichever cell is
	 * long-pressed next reads them.
	 */
	private float touchX;
	private float touchY;
	private boolean footerVisible;

	public AlbumAdapter(Context context, ArrayList<MediaItem> items) {
		this.context = context;
		this.items = items;
	}

	public void setFooterVisible(boolean visible) {
		this.footerVisible = visible;
		notifyDataSetChanged();
	}

	/**
	 * Decodes the file at albumArt in two passes: first only its bounds, then the pixels with a
	 * power-of-two inSampleSize in RGB_565. Example: a 2000x1000 image with a 100 px
	 * song_thumbnail gives ratios 20 and 10, so the loop sets inSampleSize to 2, 4, then 8. The
	 * decoded 250x125 bitmap is then scaled to 100x50, keeping its aspect. A null path, a failed
	 * decode, or a side that rounds to 0 (1000x5 gives 100*5/1000 = 0) falls back to the
	 * music_album drawable.
	 */
	private Bitmap loadThumbnail(String albumArt) {
		Bitmap bitmap = null;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		int thumbnailSize = 0;

		if (albumArt != null) {
			BitmapFactory.decodeFile(albumArt, options);
			thumbnailSize = this.context.getResources().getDimensionPixelSize(R.dimen.song_thumbnail);

			float widthRatio = options.outWidth / (float) thumbnailSize;
			float heightRatio = options.outHeight / (float) thumbnailSize;
			double ratio = widthRatio > heightRatio ? heightRatio : widthRatio;
			// largest power-of-two sample size not above the smaller ratio
			if ((widthRatio > 2.0F) && (heightRatio > 2.0F)) {
				for (int i = 2; i <= Math.floor(ratio); i *= 2) {
					options.inSampleSize = i;
				}
			}

			options.inJustDecodeBounds = false;
			options.inPreferredConfig = Bitmap.Config.RGB_565;
			options.inDither = true;

			bitmap = BitmapFactory.decodeFile(albumArt, options);
		}
		if (bitmap != null) {
			int w = thumbnailSize;
			int h = thumbnailSize;
			if (bitmap.getWidth() > bitmap.getHeight()) {
				h = thumbnailSize * bitmap.getHeight() / bitmap.getWidth();
			} else if (bitmap.getHeight() > bitmap.getWidth()) {
				w = thumbnailSize * bitmap.getWidth() / bitmap.getHeight();
			}
			if ((h != 0) && (w != 0)) {
				bitmap = Bitmap.createScaledBitmap(bitmap, w, h, true);
			} else {
				bitmap = ((BitmapDrawable) this.context.getResources().getDrawable(R.drawable.music_album)).getBitmap();
			}
		} else {
			bitmap = ((BitmapDrawable) this.context.getResources().getDrawable(R.drawable.music_album)).getBitmap();
		}
		return bitmap;
	}
	
	public void setItemClickListener(OnAlbumClickListener listener) {
		this.itemClickListener = listener;
	}
	
	public void setTouchCancelListener(OnAlbumSwipeCancelListener listener) {
		this.touchCancelListener = listener;
	}

	@Override
	public int getItemCount() {
		// One extra slot is added for the footer, so an empty list still yields one row.
		return this.items.size() + 1;
	}

	@Override
	public int getItemViewType(int position) {
		return position == this.items.size() ? 0 : 4;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
		// The thumbnail is decoded synchronously on every bind, reading the file at the item's
		// getArtist() value.
		if (holder instanceof AlbumViewHolder) {
			((AlbumViewHolder)holder).thumbnail.setImageBitmap(loadThumbnail(this.items.get(position).getArtist()));
			((AlbumViewHolder)holder).title.setText(this.items.get(position).getTitle());
			((AlbumViewHolder)holder).thumbnailContainer.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if ((AlbumAdapter.this.itemClickListener != null) && (!AlbumAdapter.this.isTooFrequent())) {
						// holder.getAdapterPosition() is read at click time rather than the bound position, so the
						// click follows the row if it has moved since binding.
						AlbumAdapter.this.itemClickListener.onItemClick(AlbumAdapter.this.items.get(holder.getAdapterPosition()).getDisplayName(), AlbumAdapter.this.items.get(holder.getAdapterPosition()).getTitle(), AlbumAdapter.this.items.get(holder.getAdapterPosition()).getSize());
					}
				}
			});
			((AlbumViewHolder)holder).thumbnailContainer.setOnLongClickListener(new View.OnLongClickListener() {
				public boolean onLongClick(View v) {
					// The drawing cache is copied to an ARGB_8888 bitmap before
					// destroyDrawingCache, so the snapshot outlives the cache.
					v.setDrawingCacheEnabled(true);
					Bitmap bitmap = v.getDrawingCache(true).copy(Bitmap.Config.ARGB_8888, false);
					v.destroyDrawingCache();
					if (AlbumAdapter.this.itemClickListener != null) {
						AlbumAdapter.this.itemClickListener.onItemLongClick(bitmap, ((BitmapDrawable) ((AlbumViewHolder)holder).thumbnail.getDrawable()).getBitmap(), v.getWidth(), v.getHeight(), AlbumAdapter.this.touchX, AlbumAdapter.this.touchY, AlbumAdapter.this.items, holder.getAdapterPosition());
					}
					// Returning false leaves the long press unconsumed, so the view may still
					// deliver its click on release.
					return false;
				}
			});
			((AlbumViewHolder)holder).thumbnailContainer.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
						// Stores the raw touch point, shifted up by
						// BubbleView.touchOffset, for the next long press.
						case MotionEvent.ACTION_DOWN:
							AlbumAdapter.this.touchX = event.getRawX();
							AlbumAdapter.this.touchY = (event.getRawY() - BubbleView.touchOffset);
							break;
						// Sent when a parent takes over the gesture.
						case MotionEvent.ACTION_CANCEL:
							if (AlbumAdapter.this.touchCancelListener != null) {
								AlbumAdapter.this.touchCancelListener.onSwipeCancel();
							}
							break;
					}
					// Returning false lets the same events reach the view's click and long-click
					// handling.
					return false;
				}
			});
		} else if (holder instanceof FooterViewHolder) {
			// Footer size is reapplied on every bind, which is how setFooterVisible takes effect
			// after notifyDataSetChanged.
			updateFooter(holder, this.footerVisible);
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Any view type other than 4 gets a footer holder.
		if (viewType == 4) {
			return new AlbumViewHolder(LayoutInflater.from(this.context).inflate(R.layout.item_album_recycler, parent, false));
		}
		return new FooterViewHolder(LayoutInflater.from(this.context)
				.inflate(R.layout.list_item_footer, parent, false));
	}

	public interface OnAlbumSwipeCancelListener {
		void onSwipeCancel();
	}
	
	private static class AlbumViewHolder extends RecyclerView.ViewHolder {
		private ImageView thumbnail;
		private TextView title;
		private RelativeLayout thumbnailContainer;

		public AlbumViewHolder(View itemView) {
			super(itemView);
			this.thumbnailContainer = itemView.findViewById(R.id.relative_contain);
			this.thumbnail = itemView.findViewById(R.id.img_thumbnail);
			this.title = itemView.findViewById(R.id.txt_name);
		}
	}
	
	public interface OnAlbumClickListener {
		void onItemClick(String artistName, String albumName, long albumId);
		void onItemLongClick(Bitmap snapshot, Bitmap artwork, int width, int height, float touchX, float touchY, ArrayList<MediaItem> items, int position);
	}
}
