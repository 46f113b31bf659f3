package app.audio;

import android.os.Bundle;

/**
 * The tab of one of the TV's internet-video services. Only what the tab pager calls is here so
 * far; the list, the detail and the search come with the TV-content screens.
 */
public class VodContentListFragment extends BaseFragment {
    private static final String KEY_KIND_NAME = "KEY_KIND_NAME";
    private static final String KEY_KIND_ID = "KEY_KIND_ID";
    private boolean enabled;

    /**
     * @param kindName the name the TV gives the service
     * @param kindId   the TV's kind id of the service
     */
    public static VodContentListFragment newInstance(String kindName, String kindId) {
        VodContentListFragment fragment = new VodContentListFragment();
        Bundle args = new Bundle();
        args.putString(KEY_KIND_NAME, kindName);
        args.putString(KEY_KIND_ID, kindId);
        fragment.setArguments(args);
        return fragment;
    }

    public void setEnabled2(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    void showNotSupported(String msg) {
    }

    @Override
    void hideNotSupported() {
    }
}
