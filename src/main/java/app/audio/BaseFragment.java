package app.audio;

import android.support.v4.app.Fragment;

/**
 * Host fragment that tracks whether it is visible to the user and can show or hide a not-supported
 * notice.
 */
public abstract class BaseFragment extends Fragment {
    protected boolean visibleToUser = false;

    public boolean isVisibleToUser() {
        return visibleToUser;
    }

    abstract void showNotSupported(String msg);
    abstract void hideNotSupported();

    public void setVisibleToUser(boolean visible) {
        this.visibleToUser = visible;
    }



}
