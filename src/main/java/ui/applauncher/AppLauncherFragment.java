/*
 * Shows the TV's app list and launches or installs the chosen app through LauncherRequester,
 * closing itself through CloseListener. onResume builds a fresh requester for the stored device
 * UUID and fetches the list, and onDestroyView drops it. Each asynchronous reply checks isAdded
 * first, and a failed request or an empty result shows an ErrorDialog. A released Back key, the
 * close label and a successful launch all call requestClose.
 */
package ui.applauncher;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.zennolor.ais_pfdc_tvremote3_gbl.R;
import com.zennolor.ap.tv.vieraremote3.ElreliaRemoteApplication;
import com.zennolor.ap.tv.vieraremote3.applauncher.model.AppLauncherData;
import com.zennolor.ap.tv.vieraremote3.data.ElreliaInformationData;

import java.util.ArrayList;

import adapter.AppLauncherAdapter;
import app.launcher.fetch.LauncherRequester;
import app.remote.ErrorDialog;

public class AppLauncherFragment extends ListFragment implements AdapterView.OnItemClickListener
{
    /**
     * May be null, in which case requestClose does nothing.
     */
    protected CloseListener closeListener;
    /**
     * Set in onActivityCreated; the install and launch error dialogs are built with it.
     */
    private Context context;
    private TextView titleView;
    private TextView closeView;
    /**
     * Exists from onResume until onDestroyView.
     */
    private LauncherRequester launcher;

    private void requestClose()
    {
        if (this.closeListener != null)
            this.closeListener.onClose(this);
    }

    /**
     * The app's state chooses the request. INSTALLABLE sends a string request, and a null reply
     * means the install failed. RUNNING, STOP and UNKNOWN send an int request, where a result of 0
     * closes the launcher and -1 shows the launch error. Any other state does nothing. When a
     * request cannot be sent, its error dialog shows at once.
     */
    private void launchApp(final AppLauncherData data)
    {
        switch (data.getState()) {
        default:
            break;

        case INSTALLABLE:
            if (this.launcher.runStringRequest(new LauncherRequester.OnStringResultListener() {
                @Override
                public void onResult(String result) {
                    // A result that arrives after the launcher closed is dropped.
                    if (!AppLauncherFragment.this.isAdded())
                        return;
                    if (result == null)
                        AppLauncherFragment.this.showInstallError();
                }
            }, data.getTypeName(), data.getPackageName()) == true) {
                break;
            }

            this.showInstallError();
            break;

        case RUNNING:
        case STOP:
        case UNKNOWN:
            if (this.launcher.runIntRequest(new LauncherRequester.OnIntResultListener() {
                @Override
                public void onResult(int result) {
                    // A result that arrives after the launcher closed is dropped.
                    if (!AppLauncherFragment.this.isAdded())
                        return;
                    if (result >= 0)
                        AppLauncherFragment.this.requestClose();
                    else
                        AppLauncherFragment.this.showLaunchError();
                }
            }, data.getTypeName(), data.getPackageName()) != true) {
                this.showLaunchError();
            }
            break;
        }
    }

    private void showAppListError()
    {
        // Built with the activity, whereas the other two error dialogs use the stored context.
        final ErrorDialog dialog = new ErrorDialog(this.getActivity() );
        dialog.setMessage(this.getResources().getString(R.string.applauncher_get_applist_error));
        dialog.show(ErrorDialog.styleId, ErrorDialog.defaultTimeout);
    }

    private void showInstallError()
    {
        final ErrorDialog dialog = new ErrorDialog(this.context);
        dialog.setMessage(this.getResources().getString(R.string.applauncher_install_app_error));
        dialog.show(ErrorDialog.styleId, ErrorDialog.defaultTimeout);
    }

    private void showLaunchError()
    {
        final ErrorDialog dialog = new ErrorDialog(this.context);
        dialog.setMessage(this.getResources().getString(R.string.applauncher_launch_app_error));
        dialog.show(ErrorDialog.styleId, ErrorDialog.defaultTimeout);
    }

    private void loadAppList()
    {
        // If fetchApps cannot send the request, the error shows at once; a null or empty reply
        // shows the same error later.
        if (this.launcher.fetchApps(new LauncherRequester.OnAppsLoadedListener() {
            @Override
            public void onAppsLoaded(ArrayList<AppLauncherData> apps) {
                // A list that arrives after the launcher closed is dropped.
                if (!AppLauncherFragment.this.isAdded())
                    return;
                if (apps == null || apps.size() == 0) {
                    AppLauncherFragment.this.showAppListError();
                }
                else
                {
                    // Only fill the list while the fragment's view still exists
                    if (AppLauncherFragment.this.getView() != null)
                    {
                        // The adapter is also given the list view it fills.
                        final AppLauncherAdapter adapter = new AppLauncherAdapter(
                                AppLauncherFragment.this.context, apps, AppLauncherFragment.this.getListView() );
                        AppLauncherFragment.this.getListView().setAdapter(adapter);
                    }
                }
            }
        }) == true) {
            return;
        }

        this.showAppListError();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        final ElreliaRemoteApplication application = ElreliaRemoteApplication.getInstance();
        final ElreliaInformationData data = new ElreliaInformationData();
        application.getInfoLoader().load(data);
        // Rebuilt on each resume so requests go to the UUID stored at that moment.
        this.launcher = new LauncherRequester(application.getDlnaManager(), data.getUuid() );
        this.loadAppList();
        this.titleView.setText(R.string.sidemenu_category_function_app_launcher);
        this.closeView.setText(R.string.close_text);
    }

    public void setCloseListener(AppLauncherFragment.CloseListener listener) { this.closeListener = listener; }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.context = this.getActivity();
        // List clicks go to onItemClick.
        this.getListView().setOnItemClickListener(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) { super.onCreate(savedInstanceState); }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        final View view = inflater.inflate(R.layout.fragment_app_launcher, container, false);

        view.setOnKeyListener(new View.OnKeyListener()
        {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event)
            {
                if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_UP))
                {
                    AppLauncherFragment.this.requestClose();
                    return true;
                }
                return false;
            }
        });
        // The root view takes focus in touch mode so that its key listener receives the Back key;
        // only the release is consumed, and every other key event passes on.
        view.setFocusableInTouchMode(true);
        view.requestFocus();

        this.titleView = view.findViewById(R.id.txt_title);

        this.closeView = view.findViewById(R.id.txt_close);
        this.closeView.setVisibility(View.VISIBLE);
        this.closeView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                AppLauncherFragment.this.requestClose();
            }
        });

        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // Assumes the adapter holds AppLauncherData items.
        this.launchApp((AppLauncherData)parent.getItemAtPosition(position));
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // A new requester is created on the next onResume.
        this.launcher = null;
    }

    public interface CloseListener
    {
        void onClose(AppLauncherFragment fragment);
    }
}
