package app.audio;

import android.app.SearchManager;
import android.content.SearchRecentSuggestionsProvider;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.SearchRecentSuggestions;
import android.util.Xml;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.zennolor.ais_pfdc_tvremote3_gbl.R;
import com.zennolor.ap.tv.vieraremote3.ElreliaRemoteApplication;
import com.zennolor.ap.tv.vieraremote3.MainActivity;
import com.zennolor.ap.tv.vieraremote3.data.ElreliaInformationData;
import com.zennolor.ap.tv.vieraremote3.swipeshare.display.view.VodContentDetailView;
import com.zennolor.ap.tv.vieraremote3.swipeshare.model.VodContentItem;
import com.zennolor.ap.tv.vieraremote3.swipeshare.widget.TvrSearchRecentSuggestionsView;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import app.dlna.control.DlnaManager;
import app.launcher.fetch.LauncherRequester;
import app.log.Logger;
import app.media.adapter.RecentSearchAdapter;
import app.media.adapter.VodContentAdapter;
import elrelia.support.XmlMapParser;

/**
 * The tab of one of the TV's internet-video services: the service's contents as the TV lists
 * them, a search box (opened from the controller board when the service can be searched) that
 * remembers its searches, and the detail of a tapped item, from which "more" asks the TV for the
 * whole description and "send" launches the item on the TV.
 */
public class VodContentListFragment extends BaseFragment implements VodContentDetailView.DetailListener {
    private static final String TAG = VodContentListFragment.class.getSimpleName();
    private static final String KEY_KIND_NAME = "KEY_KIND_NAME";
    private static final String KEY_KIND_ID = "KEY_KIND_ID";
    /**
     * This is the suggestions provider's authority. Saved searches are written to the provider
     * under this name.
     */
    private static final String SUGGEST_AUTHORITY =
            "com.zennolor.ais_pfdc_tvremote3_gbl.swipeshare.provider.TvrSearchRecentSuggestionsProvider";
    /** How many contents one request asks the TV for. */
    private static final int CONTENT_COUNT = 50;

    private boolean enabled;
    private String kindName;
    private String kindId;
    /** The id the TV gave the current list; "more" asks for a description under it. */
    private String sourceId;
    /**
     * The adapter is built over this very list, so the list is changed in place (showItems) and
     * never replaced.
     */
    private final List<VodContentItem> items = new ArrayList<>();
    private VodContentAdapter adapter;
    private VodContentDetailView detailView;
    private TextView notSupportedView;
    private TvrSearchRecentSuggestionsView searchView;

    /**
     * @param kindName the name the TV gives the service
     * @param kindId   the TV's kind id of the service
     */
    public static VodContentListFragment newInstance(String kindName, String kindId) {
        VodContentListFragment fragment = new VodContentListFragment();
        // The names are kept in the arguments so they survive the fragment being recreated.
        // onCreateView reads them back.
        Bundle args = new Bundle();
        args.putString(KEY_KIND_NAME, kindName);
        args.putString(KEY_KIND_ID, kindId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * A tab that is not enabled asks the TV for nothing.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        kindName = getArguments().getString(KEY_KIND_NAME);
        kindId = getArguments().getString(KEY_KIND_ID);
        View view = inflater.inflate(R.layout.fragment_vod_content_list, container, false);
        notSupportedView = view.findViewById(R.id.screen_not_support);
        detailView = view.findViewById(R.id.vod_detail);
        detailView.setCallback(this);

        ListView listView = view.findViewById(R.id.vod_list);
        adapter = new VodContentAdapter(getContext(), R.layout.item_vod_content_list, items);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
                // sourceId belongs to the list now shown. It stays null until a list arrives, and
                // also when the answer names none.
                detailView.show(adapter.getItem(position), kindName, sourceId);
            }
        });

        // The search box shows while open (openSearch, from the board's search button).
        searchView = view.findViewById(R.id.vod_search);
        SearchManager searchManager = (SearchManager) getActivity().getSystemService(android.content.Context.SEARCH_SERVICE);
        searchView.setAdapter(new RecentSearchAdapter(getActivity(),
                searchManager.getSearchableInfo(getActivity().getComponentName()), null));
        searchView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Other editor actions are left to the default handling.
                if (actionId != EditorInfo.IME_ACTION_SEARCH) {
                    return false;
                }
                search(v.getText().toString());
                return true;
            }
        });
        searchView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
                search(searchView.getText().toString());
            }
        });
        searchView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key's release is acted on; the press goes on unhandled.
                if (keyCode != KeyEvent.KEYCODE_BACK || event.getAction() != KeyEvent.ACTION_UP) {
                    return false;
                }
                closeSearch();
                return true;
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The contents are fetched only while the list is empty, so a filled tab is not fetched
        // again on resume. An empty answer asks again on the next resume. "" means no search
        // words.
        if (enabled && items.isEmpty()) {
            new ListTask(this, "").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    @Override
    public void onDestroyView() {
        detailView.release();
        super.onDestroyView();
    }

    /**
     * Remembers the words for the search box's suggestions and lists what the TV finds for them.
     */
    private void search(String words) {
        // Blank words send nothing and leave the box open.
        if (words.trim().isEmpty()) {
            return;
        }
        // The words are saved before the request, so they appear among the suggestions even when
        // the TV's answer fails.
        new SearchRecentSuggestions(getContext(), SUGGEST_AUTHORITY, SearchRecentSuggestionsProvider.DATABASE_MODE_QUERIES)
                .saveRecentQuery(words, null);
        new ListTask(this, words).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        closeSearch();
    }

    /**
     * Opens the search box with the keyboard. MainActivity opens it only when the service can be
     * searched (searchEnabled, set in MenuBuilder.createKindItem).
     */
    public void openSearch() {
        searchView.setVisibility(View.VISIBLE);
        searchView.requestFocus();
        ((InputMethodManager) getActivity().getSystemService(android.content.Context.INPUT_METHOD_SERVICE))
                .showSoftInput(searchView, 0);
    }

    /**
     * Closes the search box (a search sent, or the back key) and gives the board back its search
     * button.
     */
    private void closeSearch() {
        ((InputMethodManager) getActivity().getSystemService(android.content.Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(searchView.getWindowToken(), 0);
        searchView.setVisibility(View.GONE);
        ((MainActivity) getActivity()).resetSearch();
    }

    private void showItems(String newSourceId, List<VodContentItem> newItems) {
        // A failed or unreadable answer still arrives here with no items and a null sourceId,
        // which empties the list.
        sourceId = newSourceId;
        items.clear();
        items.addAll(newItems);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClosed(VodContentDetailView videoDetailView) {
    }

    /**
     * Launches the item on the TV: the service's kind id and the item's product query.
     */
    @Override
    public void onSendRequested(String productQuery) {
        // The stored TV's uuid is read again on every send, so it follows a TV changed since the
        // tab was built.
        ElreliaInformationData data = new ElreliaInformationData();
        ElreliaRemoteApplication.getInstance().getInfoLoader().load(data);
        new LauncherRequester(ElreliaRemoteApplication.getInstance().getDlnaManager(), data.getUuid())
                .runIntRequest(new LauncherRequester.OnIntResultListener() {
                    @Override
                    public void onResult(int result) {
                        // The launch result is only logged; nothing is shown for it.
                        Logger.logInfo(TAG, "onSendRequested: " + result);
                    }
                }, kindId, productQuery);
    }

    @Override
    public void onMoreDetailRequested(String mediaKindId, String sourceId, String descriptionDetailId,
                                      String descriptionDetailExpireDate) {
        // The arguments are in the order DetailTask passes them on: kind, source, detail id,
        // expire date.
        new DetailTask(detailView).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                mediaKindId, sourceId, descriptionDetailId, descriptionDetailExpireDate);
    }

    @Override
    void showNotSupported(String msg) {
        notSupportedView.setText(msg);
        notSupportedView.setVisibility(View.VISIBLE);
    }

    @Override
    void hideNotSupported() {
        notSupportedView.setVisibility(View.GONE);
    }

    /** The control URL of the stored TV. */
    private static String controlUrl(DlnaManager dlnaManager) {
        // The TV is read again on each call rather than kept, so every request goes to the TV
        // stored at that moment.
        ElreliaInformationData data = new ElreliaInformationData();
        ElreliaRemoteApplication.getInstance().getInfoLoader().load(data);
        return dlnaManager.getControlUrl(data.getUuid());
    }

    /**
     * Asks the TV for the service's contents (those matching the search words, when given) and
     * shows them. The answer holds one "item" element a content, its attributes named as
     * VodContentItem's constructor parameters, under a root whose "sourceId" names the list.
     */
    private static class ListTask extends AsyncTask<Void, Void, String> {
        private final VodContentListFragment fragment;
        private final String kindId;
        private final String words;

        /**
         * kindId is copied here, on the UI thread, so doInBackground does not read the fragment's
         * field.
         */
        ListTask(VodContentListFragment fragment, String words) {
            this.fragment = fragment;
            this.kindId = fragment.kindId;
            this.words = words;
        }

        @Override
        protected String doInBackground(Void... params) {
            DlnaManager dlnaManager = ElreliaRemoteApplication.getInstance().getDlnaManager();
            return dlnaManager.getContentsList(controlUrl(dlnaManager), new int[]{0}, kindId, words, CONTENT_COUNT, null);
        }

        @Override
        protected void onPostExecute(String xml) {
            // The answer can arrive after the view is gone. The fragment then keeps its old list
            // untouched.
            if (fragment.getView() == null) {
                return;
            }
            List<VodContentItem> list = new ArrayList<>();
            String listId = null;
            if (xml != null) {
                XmlPullParser parser = Xml.newPullParser();
                try {
                    parser.setInput(new StringReader(xml));
                    for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                        if (event != XmlPullParser.START_TAG) {
                            continue;
                        }
                        // Only the root is at depth 1. "item" elements are matched at any deeper
                        // level.
                        if (parser.getDepth() == 1) {
                            listId = parser.getAttributeValue(null, "sourceId");
                        } else if (parser.getName().equals("item")) {
                            list.add(toItem(parser));
                        }
                    }
                } catch (XmlPullParserException | IOException e) {
                    // Items read before the error stay in the list, so a cut-off answer still
                    // shows its first contents.
                    Logger.logError(TAG, "ListTask: unreadable contents list", e);
                }
            }
            fragment.showItems(listId, list);
        }

        private static VodContentItem toItem(XmlPullParser p) {
            return new VodContentItem(p.getAttributeValue(null, "mediaKindId"), p.getAttributeValue(null, "title"),
                    p.getAttributeValue(null, "thumbnail1"), p.getAttributeValue(null, "productID"),
                    p.getAttributeValue(null, "appArg"), p.getAttributeValue(null, "date"),
                    p.getAttributeValue(null, "viewCount"), p.getAttributeValue(null, "description"),
                    p.getAttributeValue(null, "group"), number(p.getAttributeValue(null, "genreCode")),
                    number(p.getAttributeValue(null, "duration")), p.getAttributeValue(null, "serviceName"),
                    p.getAttributeValue(null, "serviceId"), p.getAttributeValue(null, "majorChannel"),
                    p.getAttributeValue(null, "descriptionDetailFlag"), p.getAttributeValue(null, "descriptionDetailId"),
                    p.getAttributeValue(null, "descriptionExpireTime"), p.getAttributeValue(null, "channelIconUrl"));
        }

        /** -1 when the attribute is absent. */
        private static int number(String text) {
            return text == null ? -1 : Integer.parseInt(text);
        }
    }

    /**
     * Asks the TV for an item's whole description (the "description" element of its answer) and
     * gives it to the detail view, null when the TV has none.
     */
    private static class DetailTask extends AsyncTask<String, Void, String> {
        private final VodContentDetailView detailView;

        DetailTask(VodContentDetailView detailView) {
            this.detailView = detailView;
        }

        @Override
        protected String doInBackground(String... params) {
            DlnaManager dlnaManager = ElreliaRemoteApplication.getInstance().getDlnaManager();
            String xml = dlnaManager.getContentDescriptionDetail(controlUrl(dlnaManager), params[0], params[1], params[2], params[3]);
            // An answer without a "description" element gives null, the same as no answer.
            return xml == null ? null : XmlMapParser.parseToMap(xml).get("description");
        }

        @Override
        protected void onPostExecute(String description) {
            detailView.setDetail(description);
        }
    }
}
