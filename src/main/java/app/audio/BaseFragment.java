package app.audio;

import android.support.v4.app.Fragment;

/**
 * Host fragment that tracks whether its page can be searched and can show or hide a not-supported
 * notice.
 */
public abstract class BaseFragment extends Fragment {
    protected boolean searchEnabled = false;

    public boolean isSearchEnabled() {
        return searchEnabled;
    }

    abstract void showNotSupported(String msg);
    abstract void hideNotSupported();

    public void setSearchEnabled(boolean searchEnabled) {
        this.searchEnabled = searchEnabled;
    }



}
