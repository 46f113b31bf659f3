/*
 * Shows photos and videos grouped by date in a RecyclerView. addMedia or setRows fill a flat list
 * of MediaRow entries, in which each group contributes a date row followed by one row per item,
 * with one footer row after them. View types come straight from MediaRow.type (1 photo, 2 video, 3
 * date), and 0 marks the footer. Thumbnails come from the ThumbnailLoader, which this adapter
 * registers itself on in the constructor and detaches from in release. ACTION_DOWN stores the
 * touch point that a later long press forwards, and clicks pass through isTooFrequent.
 */
package app.media.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.media.group.MediaGroup;
import app.media2.MediaItem;
import com.zennolor.ais_pfdc_tvremote3_gbl.R;
import com.zennolor.ap.tv.view.bubble.BubbleView;
import thumbnail.DateTimeUtil;
import thumbnail.ThumbnailLoader;

import java.util.ArrayList;

public class SwipeShareAdapter
		extends BaseFooterAdapter
		implements ThumbnailLoader.ThumbnailCallback {
	/**
	 * Fixed at 384 and passed to the loader as both the target width and height.
	 */
	private int thumbnailSize;
	private ArrayList<MediaGroup> mediaList;
	private ArrayList<MediaRow> rows;
	private OnMediaLongClickListener mediaLongClickListener;
	private OnMediaClickListener mediaClickListener;
	private OnSwipeCancelListener swipeCancelListener;
	private float touchX;
	private float touchY;
	private ThumbnailLoader loader;
	private Bitmap placeholderBitmap;
	private int itemCount;
	private boolean footerVisible;

	public SwipeShareAdapter(Context context, ArrayList<MediaGroup> mediaList, ThumbnailLoader loader) {
		this.context = context;
		this.mediaList = mediaList;
		this.loader = loader;
		this.rows = new ArrayList<>();
		loader.setListener(this);
		this.thumbnailSize = 384;
		this.placeholderBitmap = ((BitmapDrawable) context.getResources().getDrawable(R.drawable.pic_image_pending)).getBitmap();
	}

	/**
	 * After release the adapter holds no loader or context, so onBindViewHolder returns at once
	 * and onViewRecycled skips cancelling.
	 */
	public void release() {
		if (this.rows != null) {
			this.rows.clear();
		}
		this.rows = null;
		this.mediaList = null;
		this.loader.setListener(null);
		this.loader = null;
		this.mediaLongClickListener = null;
		this.mediaClickListener = null;
		this.swipeCancelListener = null;
		this.context = null;
	}

	/**
	 * Returns the live list, not a copy; changes made through it bypass notifyDataSetChanged.
	 */
	public ArrayList<MediaRow> getRows() {
		return this.rows;
	}

	public MediaRow getRow(int position) {
		return this.rows.get(position);
	}

	// each group becomes a date row (type 3) followed by photo (1) or video (2) rows
	public void addMedia(ArrayList<MediaGroup> mediaGroups, MediaGroup mediaGroup, boolean isAddListChange) {
		// A non-null mediaGroup wins and mediaGroups is ignored; that branch appends one group and
		// updates itemCount without notifying the RecyclerView. With mediaGroup null and
		// isAddListChange false, nothing happens. Rows are only appended, so adding the same group
		// twice repeats it.
		if (mediaGroup != null) {
			this.rows.add(new MediaRow(3, mediaGroup.getTimestamp(), null));
			for (MediaItem mediaItem : mediaGroup.getMediaItems()) {
				// A content type containing "image/" gives 1 and anything else gives 2:
				// "image/jpeg" makes a photo row and "video/mp4" a video row. Example: a group of
				// two items adds three rows, the date row then both items, all sharing the group's
				// timestamp.
				this.rows.add(new MediaRow(mediaItem.getContentType().contains("image/") ? 1 : 2, mediaGroup.getTimestamp(), mediaItem));
			}
			this.itemCount = this.rows.size();
		} else if (isAddListChange) {
			for (MediaGroup group : mediaGroups) {
				this.rows.add(new MediaRow(3, group.getTimestamp(), null));
				for(MediaItem item : group.getMediaItems()){
					this.rows.add(new MediaRow(item.getContentType().contains("image/") ? 1 : 2, group.getTimestamp(), item));
				}
			}
			// Notifies once, after all groups are appended.
			notifyDataSetChanged();
		}
	}

	/**
	 * Copies into the adapter's own list so the field keeps its identity; passing getRows() itself
	 * clears the list before addAll and leaves it empty.
	 */
	public void setRows(ArrayList<MediaRow> rows) {
		this.rows.clear();
		this.rows.addAll(rows);
		notifyDataSetChanged();
	}

	public void setFooterVisible(boolean visible) {
		this.footerVisible = visible;
		notifyDataSetChanged();
	}

	public void setSwipeCancelListener(OnSwipeCancelListener listener) {
		this.swipeCancelListener = listener;
	}

	public void setMediaClickListener(OnMediaClickListener listener) {
		this.mediaClickListener = listener;
	}

	public void setMediaLongClickListener(OnMediaLongClickListener listener) {
		this.mediaLongClickListener = listener;
	}

	@Override
	public void onLoaded(int position) {}

	@Override
	public int getItemCount() {
		// Rows plus the footer, so the footer sits at index rows.size().
		return this.rows.size() + 1;
	}

	@Override
	public int getItemViewType(int position) {
		if (position == this.rows.size()) {
			return 0;
		}
		return this.rows.get(position).getType();
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
		// Guards binds that arrive after release has cleared the loader.
		if (this.loader == null) {
			return;
		}
		// Photo rows pass true and video rows pass false as the seventh loadInto argument,
		// matching the isPhoto flag sent on long press. The bitmap loadInto returns is shown at
		// once. The adapter position passed here is the same value onViewRecycled later gives to
		// cancelLoad.
		if (holder instanceof PhotoViewHolder) {
			((PhotoViewHolder)holder).photoView.setImageBitmap(this.loader.loadInto(((PhotoViewHolder)holder).photoView, this.rows.get(position).getMedia().getFileName(), (int)this.rows.get(position).getMedia().getMediaStoreId(), this.thumbnailSize, this.thumbnailSize, holder.getAdapterPosition(), true, false, this.placeholderBitmap));
			((PhotoViewHolder)holder).photoView.setOnLongClickListener(new View.OnLongClickListener() {
				public boolean onLongClick(View v) {
					Point dimension = new Point(v.getWidth(), v.getHeight());
					// Path comes from holder.getAdapterPosition() but the id and position use the bound position,
					// so they can disagree if rows move after binding.
					SwipeShareAdapter.this.mediaLongClickListener.onMediaLongClick(SwipeShareAdapter.this.rows.get(holder.getAdapterPosition()).getMedia().getFileName(), (int)SwipeShareAdapter.this.rows.get(position).getMedia().getMediaStoreId(), true, SwipeShareAdapter.this.touchX, SwipeShareAdapter.this.touchY, dimension, SwipeShareAdapter.this.rows, position);
					return false;
				}
			});
			((PhotoViewHolder)holder).photoView.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
						// Stores the touch point, shifted by BubbleView.touchOffset,
						// for the long-click callback.
						case MotionEvent.ACTION_DOWN:
							SwipeShareAdapter.this.touchX = event.getRawX();
							SwipeShareAdapter.this.touchY = (event.getRawY() - BubbleView.touchOffset);
							break;
						case MotionEvent.ACTION_CANCEL:
							if (SwipeShareAdapter.this.swipeCancelListener != null) {
								// ACTION_CANCEL arrives when a parent intercepts the gesture, for
								// example when the list starts scrolling.
								SwipeShareAdapter.this.swipeCancelListener.onSwipeCancel();
							}
							break;
					}
					return false;
				}
			});
			((PhotoViewHolder)holder).photoView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The position is taken at click time; the rows and the bitmap currently shown
					// go to the listener.
					int clickedPosition = holder.getAdapterPosition();
					// The throttle is checked first, so a click it accepts still starts the
					// one-second window even when there is no bitmap.
					if ((!SwipeShareAdapter.this.isTooFrequent()) && (((BitmapDrawable) ((PhotoViewHolder)holder).photoView.getDrawable()).getBitmap() != null)) {
						SwipeShareAdapter.this.mediaClickListener.onMediaClick(SwipeShareAdapter.this.rows, ((BitmapDrawable) ((PhotoViewHolder)holder).photoView.getDrawable()).getBitmap(), clickedPosition);
					}
				}
			});
		} else if (holder instanceof VideoViewHolder) {
			((VideoViewHolder)holder).thumbnail.setImageBitmap(this.loader.loadInto(((VideoViewHolder)holder).thumbnail, this.rows.get(position).getMedia().getFileName(), (int)this.rows.get(position).getMedia().getMediaStoreId(), this.thumbnailSize, this.thumbnailSize, holder.getAdapterPosition(), false, false, this.placeholderBitmap));
			((VideoViewHolder)holder).durationText.setText(this.rows.get(position).getMedia().getFilePath());
			((VideoViewHolder)holder).containerLayout.setOnLongClickListener(new View.OnLongClickListener() {
				public boolean onLongClick(View v) {
					Point dimension = new Point(v.getWidth(), v.getHeight());
					SwipeShareAdapter.this.mediaLongClickListener.onMediaLongClick(SwipeShareAdapter.this.rows.get(holder.getAdapterPosition()).getMedia().getFileName(), (int)SwipeShareAdapter.this.rows.get(position).getMedia().getMediaStoreId(), false, SwipeShareAdapter.this.touchX, SwipeShareAdapter.this.touchY, dimension, SwipeShareAdapter.this.rows, position);
					return false;
				}
			});
			((VideoViewHolder)holder).containerLayout.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Unlike photo clicks, video clicks do not check for a bitmap before calling
					// the listener.
					if (SwipeShareAdapter.this.isTooFrequent()) {
						return;
					}
					int clickedPosition = holder.getAdapterPosition();
					SwipeShareAdapter.this.mediaClickListener.onMediaClick(SwipeShareAdapter.this.rows, ((BitmapDrawable) ((VideoViewHolder)holder).thumbnail.getDrawable()).getBitmap(), clickedPosition);
				}
			});
			((VideoViewHolder)holder).containerLayout.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
						// Photo and video cells write to the same touchX/touchY pair.
						case MotionEvent.ACTION_DOWN:
							SwipeShareAdapter.this.touchX = event.getRawX();
							SwipeShareAdapter.this.touchY = (event.getRawY() - BubbleView.touchOffset);
							break;
						case MotionEvent.ACTION_CANCEL:
							if (SwipeShareAdapter.this.swipeCancelListener != null) {
								SwipeShareAdapter.this.swipeCancelListener.onSwipeCancel();
							}
							break;
					}
					return false;
				}
			});
		} else if (holder instanceof FooterViewHolder) {
			updateFooter(holder, this.footerVisible);
		} else if (holder instanceof DateViewHolder) {
			// Formatting needs the context, so the date text is left unchanged while the context
			// is null.
			if (this.context != null) {
				((DateViewHolder)holder).dateText.setText(DateTimeUtil.formatRelativeDate(this.context, this.rows.get(position).getTimestamp()));
			}
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Types 3, 1 and 0 map to date, photo and footer; any other type, which addMedia only
		// produces as 2, gets a video holder.
		if (viewType == 3) {
			return new DateViewHolder(LayoutInflater.from(this.context).inflate(R.layout.item_swipe_and_share_date_recycler, parent, false));
		}
		if (viewType == 1) {
			return new PhotoViewHolder(LayoutInflater.from(this.context).inflate(R.layout.item_swipe_and_share_photo_recycler, parent, false));
		}
		if (viewType == 0) {
			return new FooterViewHolder(LayoutInflater.from(this.context).inflate(R.layout.list_item_footer, parent, false));
		}
		return new VideoViewHolder(LayoutInflater.from(this.context).inflate(R.layout.item_video_swipe_and_share_recycler, parent, false));
	}

	@Override
	public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
		super.onDetachedFromRecyclerView(recyclerView);
	}

	@Override
	public void onViewRecycled(RecyclerView.ViewHolder holder) {
		super.onViewRecycled(holder);
		if (this.loader != null) {
			// Cancels the load that onBindViewHolder started under the same adapter position.
			this.loader.cancelLoad(holder.getAdapterPosition());
		}
	}

	/**
	 * A non-static inner class, so each instance belongs to an adapter. Date rows carry null media
	 * and the group's timestamp, and item rows repeat that timestamp.
	 */
	public class MediaRow {
		private int type;
		private long timestamp;
		private MediaItem media;

		public MediaRow(int type, long timestamp, MediaItem media) {
			this.type = type;
			this.timestamp = timestamp;
			this.media = media;
		}

		public long getTimestamp() {
			return this.timestamp;
		}

		public MediaItem getMedia() {
			return this.media;
		}

		public int getType() {
			return this.type;
		}
	}

	private class PhotoViewHolder extends RecyclerView.ViewHolder {
		private ImageView photoView;

		public PhotoViewHolder(View itemView) {
			super(itemView);
			this.photoView = itemView.findViewById(R.id.img_item);
		}
	}

	private class VideoViewHolder extends RecyclerView.ViewHolder {
		private ImageView thumbnail;
		private TextView durationText;
		private RelativeLayout containerLayout;

		public VideoViewHolder(View itemView) {
			super(itemView);
			this.thumbnail = itemView.findViewById(R.id.img_item);
			this.durationText = itemView.findViewById(R.id.txt_duration);
			this.containerLayout = itemView.findViewById(R.id.relative_contain);
		}
	}

	private class DateViewHolder extends RecyclerView.ViewHolder {
		private TextView dateText;

		public DateViewHolder(View itemView) {
			super(itemView);
			this.dateText = itemView.findViewById(R.id.txt_date);
		}
	}

	public interface OnSwipeCancelListener {
		void onSwipeCancel();
	}

	/**
	 * isPhoto is true from photo rows and false from video rows; id is the item's MediaStore id
	 * narrowed to int.
	 */
	public interface OnMediaLongClickListener {
		void onMediaLongClick(String filePath, int id, boolean isPhoto, float x, float y, Point dimension, ArrayList<MediaRow> rows, int position);
	}

	/**
	 * bitmap is whatever the clicked cell's ImageView currently shows.
	 */
	public interface OnMediaClickListener {
		void onMediaClick(ArrayList<MediaRow> rows, Bitmap bitmap, int position);
	}
}
