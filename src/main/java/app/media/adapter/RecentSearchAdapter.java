/*
 * Lists recent search suggestions from the searchable's suggestion content provider, each row
 * showing a title and a delete button. runQueryOnBackgroundThread filters on the typed text and
 * stores it in the shared queryArgs array. A delete removes the row by _ID, queries again with
 * those same stored args, and swaps in the new cursor. Both paths build their URI through
 * buildSuggestionsUri. newView must attach the view holder that bindView later reads from the view
 * tag.
 */
package app.media.adapter;

import android.app.Activity;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.zennolor.ais_pfdc_tvremote3_gbl.R;

public class RecentSearchAdapter extends SimpleCursorAdapter {
	private String tag = RecentSearchAdapter.class.getSimpleName();

	private SearchableInfo searchableInfo;

	private Activity activity;

	/**
	 * These single-element selection args are shared by filtering and by the refresh after a
	 * delete, so the refresh repeats the last constraint typed.
	 */
	private String[] queryArgs = new String[] { "" };

	public RecentSearchAdapter(final Activity a_activity, final SearchableInfo a_searchable, final Cursor a_c) {
		// Maps SUGGEST_COLUMN_TEXT_1 to text1; flags 0 registers no auto-requery or content
		// observer, so the list changes only through changeCursor or filtering.
		super(a_activity, R.layout.item_recent_search_suggestion, a_c,
				new String[] { SearchManager.SUGGEST_COLUMN_TEXT_1 }, new int[] { android.R.id.text1 }, 0);
		this.activity = a_activity;
		this.searchableInfo = a_searchable;
	}

	private static final class SuggestionViewHolder {
		public final TextView titleView;

		public final ImageView deleteButton;

		public SuggestionViewHolder(
			final View a_view) {
			this.titleView = a_view.findViewById(android.R.id.text1);
			this.deleteButton = a_view.findViewById(R.id.history_item_delete);
		}
	}

	private void deleteSuggestion(
		final String a_id) {
		final Uri l_baseUri = buildSuggestionsUri(this.searchableInfo);
		// Without a suggestion authority, nothing is deleted or refreshed.
		if (l_baseUri == null) {
			return;
		}
		final String[] l_selectionArgs = { a_id };
		this.activity.getContentResolver().delete(l_baseUri, BaseColumns._ID + " = ?", l_selectionArgs);
		Cursor l_updatedCursor =
			this.activity.getContentResolver().query(l_baseUri, null, null, this.queryArgs, null);
		// An empty result is closed and replaced by null, so the list shows no rows; changeCursor
		// also closes the previous cursor.
		if (l_updatedCursor != null && l_updatedCursor.getCount() <= 0) {
			l_updatedCursor.close();
			l_updatedCursor = null;
		}

		changeCursor(l_updatedCursor);
	}

	private String getStringColumn(
		final Cursor a_cursor, final int a_columnIndex) {
		// -1 is what getColumnIndex returns for a missing column; the null returned here makes
		// bindView hide the title.
		if (a_cursor == null || a_columnIndex == -1) {
			return null;
		}
		return a_cursor.getString(a_columnIndex);
	}

	@Override
	public void bindView(
		final View a_view, final Context a_context, final Cursor a_cursor) {
		final int columnIndex = a_cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1);
		// Setting the conversion column makes converting a selected row to text use its suggestion
		// text.
		super.setStringConversionColumn(columnIndex);

		final SuggestionViewHolder l_holder = (SuggestionViewHolder)a_view.getTag();
		if (l_holder.titleView != null) {
			final String l_titleText = getStringColumn(a_cursor, columnIndex);
			l_holder.titleView.setText(l_titleText);
			// A null or empty title is removed from the layout instead of leaving a blank line.
			l_holder.titleView.setVisibility(TextUtils.isEmpty(l_titleText) ? View.GONE : View.VISIBLE);
		}

		if (l_holder.deleteButton != null) {
			// The row's _ID is kept on the button's tag and read when the button is clicked, so a
			// recycled view deletes the row it is currently bound to.
			final String l_deleteId = getStringColumn(a_cursor, a_cursor.getColumnIndex(BaseColumns._ID));
			l_holder.deleteButton.setTag(l_deleteId);
			l_holder.deleteButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(
					final View a_view) {
					deleteSuggestion((String)a_view.getTag());
				}
			});
		}
	}

	public Uri buildSuggestionsUri(
		final SearchableInfo a_searchable) {
		if (a_searchable == null) {
			return null;
		}
		final String authority = a_searchable.getSuggestAuthority();
		if (authority == null) {
			return null;
		}
		// The result is a content-scheme URI made from the searchable's suggest authority plus the
		// single path segment "suggestions".
		final Uri.Builder uriBuilder =
			new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT).authority(authority);
		uriBuilder.appendPath("suggestions");
		return uriBuilder.build();
	}

	@Override
	public View newView(
		final Context a_context, final Cursor cursor, final ViewGroup parent) {
		final LayoutInflater inflater =
			(LayoutInflater)a_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View l_view = inflater.inflate(R.layout.item_recent_search_suggestion, null, true);
		final SuggestionViewHolder l_holder = new SuggestionViewHolder(l_view);
		// bindView casts this tag back to a SuggestionViewHolder, so every row must come from
		// here.
		l_view.setTag(l_holder);
		return l_view;
	}

	@Override
	public Cursor runQueryOnBackgroundThread(
		final CharSequence a_constraint) {
		// A null constraint resets the stored args and yields no cursor.
		if (a_constraint == null) {
			this.queryArgs[0] = "";
			return null;
		}
		final Uri l_baseUri = buildSuggestionsUri(this.searchableInfo);
		if (l_baseUri == null) {
			return null;
		}
		final String query = a_constraint.toString();
		if (query.length() > 0) {
			this.queryArgs[0] = query;
		} else {
			this.queryArgs[0] = "";
		}
		// The selection is null, so the provider sees the constraint only as selectionArgs[0].
		return this.activity.getContentResolver().query(l_baseUri, null, null, this.queryArgs, null);
	}

}
