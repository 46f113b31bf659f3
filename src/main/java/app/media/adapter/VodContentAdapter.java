package app.media.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.support.v4.content.ContextCompat;

import com.zennolor.ais_pfdc_tvremote3_gbl.R;
import com.zennolor.ap.tv.vieraremote3.swipeshare.model.VodContentItem;

import java.util.List;

import app.kind.MediaKind;
import app.monitor.AppLifecycleTracker;
import app.monitor.TvConnectionWatcher;
import app.monitor.ImagePreloader;

/**
 * List adapter for VOD items; ABEMATV items show a channel icon, others a text block.
 */
public class VodContentAdapter extends ArrayAdapter<VodContentItem> {
	/**
	 * Inner Layout Inflater.
	 */
	private LayoutInflater inflater;

	private boolean isAbemaTv(final String serviceId) {
		return MediaKind.ABEMATV == findServiceType(serviceId);
	}

	private boolean isNotAbemaTv(final String serviceId) {
		return MediaKind.ABEMATV != findServiceType(serviceId);
	}

	/**
	 * Returns the first kind whose matches accepts the id, so enum order decides ties; a null or
	 * unmatched id gives NONE.
	 */
	private MediaKind findServiceType(String serviceId) {
		if (null != serviceId) {
			for (MediaKind kind : MediaKind.values()) {
				if (kind.matches(serviceId)) {
					return kind;
				}
			}
		}
		return MediaKind.NONE;
	}

	/**
	 * Bind the content in the list item view.
	 * 
	 * @param position
	 *            Item position in adapter.
	 * @param convertView
	 *            Item view.
	 * @param item
	 *            Content item to present.
	 */
	private void bindContent(final int position, final View convertView, final VodContentItem item) {
		// Title
		final TextView tvTitle = convertView.findViewById(R.id.title);
		final RelativeLayout rlTextContent = convertView.findViewById(R.id.content_text);
		final RelativeLayout rlImageContent = convertView.findViewById(R.id.content_image);
		final String serviceId = item.getKindId();		
		if (this.isNotAbemaTv(serviceId)) {
			rlImageContent.setVisibility(View.GONE);
			rlTextContent.setVisibility(View.VISIBLE);
			
			String title = item.getTitle();
			if (title == null || title.isEmpty()) {
				title = "";
			}
			tvTitle.setText(title);
			
			// Hide items, calculate how much view is hiding
			final int hidden =
					hideServiceName(convertView, item) 
					+ hideDate(convertView, item) 
					+ bindViewCount(convertView, item);
			// Title lines are 4 minus shown extras, kept in 1..3; with nothing shown the title
			// gets 3 lines.
			int maxLines =  4 - hidden;
			if(maxLines < 1) {
				maxLines = 1;
			} else if(3 < maxLines) {
				maxLines = 3;
			}
			tvTitle.setMaxLines(maxLines);
		} else if(this.isAbemaTv(serviceId)) {
			rlImageContent.setVisibility(View.VISIBLE);
			rlTextContent.setVisibility(View.GONE);
			ImageView ivIcon = rlImageContent.findViewById(R.id.icon_image);
			
			String newTag = item.getChannelIconUrl();
			String oldTag = (String) ivIcon.getTag();
			// The tag holds the loaded URL so recycled views skip a reload when the URL is the
			// same.
			boolean isDifferent = (oldTag == null || !oldTag.equals(newTag));
			if(isDifferent) {
				ivIcon.setImageDrawable(null);
				ivIcon.setTag(null);
				if(newTag != null && !newTag.isEmpty()) {
					ivIcon.setTag(newTag);
					ImagePreloader.getInstance().load(newTag, position, ivIcon);
				}
			}
		}
	}

	private int hideDate(final View convertView, final VodContentItem item) {
		final TextView tvDate = convertView.findViewById(R.id.date);
		tvDate.setVisibility(View.GONE);
		return 0;
	}

	/**
	 * Bind the separator line in the list item view.
	 * 
	 * @param position
	 *            Item position in adapter.
	 * @param convertView
	 *            Item view.
	 * @param item
	 *            Content item to present.
	 */
	private void bindDivider(final int position, final View convertView, final VodContentItem item) {
		final View v = convertView.findViewById(R.id.contents_list_line);
		// The first row and separator rows get no divider line.
		boolean isDividerVisible = (position > 0 && ! isSeparatorItem(item) ); // Disable for separators
		v.setVisibility(isDividerVisible ? View.VISIBLE : View.GONE);
	}

	private int hideServiceName(final View convertView, final VodContentItem item) {
		TextView l_serviceNameTextView = convertView.findViewById(R.id.serviceName);
		l_serviceNameTextView.setVisibility(View.GONE);
		return 0;
	}

	/**
	 * Bind the content item thumbnail in the list item view.
	 * 
	 * @param position
	 *            Item position in adapter.
	 * @param convertView
	 *            Item view.
	 * @param item
	 *            Content item to present.
	 */
	private void bindThumbnail(final int position, final View convertView, final VodContentItem item) {
		final String serviceId = item.getKindId();
		final ImageView ivThumbnail = convertView.findViewById(R.id.thumbnailImage);
		ivThumbnail.setVisibility(View.VISIBLE);

		final String newTag = item.getThumbnailUrl();
		final String oldTag = (String)ivThumbnail.getTag();
		boolean isTagDifferent = (oldTag == null || ! oldTag.equals(newTag) );

		// Recycled views whose tag already matches keep their image untouched.
		if( isTagDifferent ) {
			MediaKind serviceType = findServiceType(serviceId);
			ivThumbnail.setTag(null);

			switch (serviceType) {
				case ABEMATV:
					ivThumbnail.setImageResource(R.drawable.no_thumbnail_abematv);
					if ( newTag!=null && !newTag.isEmpty() ) {
						ivThumbnail.setBackgroundColor(ContextCompat.getColor(this.getContext(), R.color.colorBlack));
						// For ABEMATV the tag is the service id, not the thumbnail URL, so the URL
						// comparison above fails on the next bind and it is reloaded.
						ivThumbnail.setTag( item.getServiceId() );
						// Use TvConnectionWatcher for thumbnails
						TvConnectionWatcher.getInstance().loadThumbnail( item, position, ivThumbnail );
					}
					break;
				case DTV:
				case YOUTUBE:
				case UNEXT:
					ivThumbnail.setImageResource(R.drawable.no_thumbnail);
					if ( newTag!=null && !newTag.isEmpty() ) {
						ivThumbnail.setTag(newTag);
						AppLifecycleTracker.getInstance().loadThumbnail(newTag, ivThumbnail);
					}
					break;				
				default:
					break;
			}
		}
	}

	private int bindViewCount(final View convertView, final VodContentItem item) {
		final TextView tvViewCount = convertView.findViewById(R.id.view_count);
		final MediaKind serviceType = findServiceType(item.getKindId());
		switch (serviceType) {		
		case YOUTUBE:
			final String viewCount = item.getViewCountText(this.getContext());
			String publishedTimeAgo = item.getTimeAgoText(this.getContext());
			// Format view count
			// If view count available then show prefix
			String viewCountLabel = this.getContext().getResources().getString(R.string.content_view_count) + " ";
			viewCountLabel += viewCount;
			
			// Hidden only when both view count and time-ago are empty.
			if( (viewCount == null || viewCount.isEmpty()) && (publishedTimeAgo == null || publishedTimeAgo.isEmpty()) ){
				tvViewCount.setVisibility(View.GONE);
				return 0;
			}
			tvViewCount.setVisibility(View.VISIBLE);
			if( publishedTimeAgo == null || publishedTimeAgo.isEmpty() ) {
				tvViewCount.setText(viewCountLabel);
			}else {
				if ( viewCount == null || viewCount.isEmpty() ) {
					tvViewCount.setText(publishedTimeAgo);
				}else {
					// Joins view count and time-ago with a middle dot.
					tvViewCount.setText(viewCountLabel + "\u30fb" + publishedTimeAgo);
				}
			}
			return 1;
		default:
			tvViewCount.setVisibility(View.GONE);
		}
		return 0;
	}

	private boolean isSeparatorItem(final VodContentItem item) {
		return (item != null && item.isOnlyKindIdSet());
	}

	/**
	 * Create or reuse and fill a list item view with content item data.
	 * 
	 * @param position
	 *            Item position in adapter.
	 * @param convertView
	 *            Item view.
	 * @param parent
	 *            Parent view.
	 * @return List item view.
	 */
	@Override
	public View getView(final int position, final View convertView, final ViewGroup parent) {
		View cv = convertView;
	    if (cv == null) {
	        cv = this.inflater.inflate(R.layout.item_vod_content_list, parent, false);
	    }

		final VodContentItem item = this.getItem(position);
		// Empty items keep their space but draw nothing.
		if (item == null || item.isEmpty()) {
			cv.setVisibility(View.INVISIBLE);
			return cv;
		}

		cv.setVisibility(View.VISIBLE);

		// Divider
		bindDivider(position, cv, item);

		// Thumbnail
		bindThumbnail(position, cv, item);

		// Content
		bindContent(position, cv, item);

		return cv;
	}

	/**
	 * Adapter use it to disable separators.
	 * 
	 * @param position
	 *            Current item position.
	 * @return Item enabled.
	 */
	@Override
	public boolean isEnabled(final int position) {
		boolean isEnabled = false;
		// Positions past the end are disabled rather than throwing.
		if(this.getCount() <= position)
		{
			return isEnabled;
		}
		
		final VodContentItem selectedItem = this.getItem(position);
		if (selectedItem != null && !selectedItem.isEmpty() && ! isSeparatorItem(selectedItem) ) {
			isEnabled = true;
		}

		return isEnabled;
	}

	/**
	 * @param context
	 *            The current context.
	 * @param resource
	 *            The resource ID for a layout file containing a TextView to use
	 *            when instantiating views.
	 * @param objects
	 *            The objects to represent in the ListView.
	 */
	public VodContentAdapter(final Context context, final int resource, final List<VodContentItem> objects) {
		super(context, resource, objects);
		this.inflater = LayoutInflater.from(context);
	}
}
