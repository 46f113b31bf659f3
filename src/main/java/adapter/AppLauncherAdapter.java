package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zennolor.ais_pfdc_tvremote3_gbl.R;
import com.zennolor.ap.tv.vieraremote3.applauncher.model.AppLauncherData;

import java.util.List;

/**
 * Rows of the app launcher's list: each of the TV's apps with its name and its state on the TV.
 */
public class AppLauncherAdapter extends ArrayAdapter<AppLauncherData> {
    private LayoutInflater inflater;
    /** Row texts for AppLauncherData.State, by ordinal. */
    private String[] stateNames;

    /**
     * @param context  the screen the rows are shown on
     * @param apps     the TV's apps, in the order shown
     * @param listView the list that shows the rows
     */
    public AppLauncherAdapter(Context context, List<AppLauncherData> apps, ListView listView) {
        super(context, R.layout.item_app_launcher, apps);
        this.inflater = LayoutInflater.from(context);
        // This array must hold one text for each State constant, in ordinal order. If the array is
        // shorter, getView throws ArrayIndexOutOfBoundsException for the later states.
        this.stateNames = context.getResources().getStringArray(R.array.applauncher_states);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // When the list recycles a row, it comes back as convertView and is refilled here rather
        // than inflated again.
        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.item_app_launcher, parent, false);
        }
        AppLauncherData app = getItem(position);
        ((TextView) convertView.findViewById(R.id.txt_app_name)).setText(app.getName());
        ((TextView) convertView.findViewById(R.id.txt_app_state)).setText(this.stateNames[app.getState().ordinal()]);
        return convertView;
    }
}
