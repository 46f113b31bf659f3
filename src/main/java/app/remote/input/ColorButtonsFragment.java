/*
 * Shows the remote's four color buttons and turns each tap into a fixed key code string for
 * whichever listener has been registered. newInstance stores only a Japan flag in the argument
 * bundle. onCreateView reads that flag back to choose between two layouts, so a fragment built
 * without newInstance always gets the non-Japan layout.
 */
package app.remote.input;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zennolor.ais_pfdc_tvremote3_gbl.R;
import com.zennolor.ap.tv.vieraremote3.Destinations;

public class ColorButtonsFragment extends Fragment {

    /**
     * Receives the key code of a tapped color button; for example, the red button passes
     * NRC_RED-ONOFF.
     */
    public interface CommandListener {
        void onCommand(String keyCode);
    }

    /**
     * Package-visible and may stay null; in that case taps are dropped instead of failing.
     */
    CommandListener listener = null;

    private void sendKey(String keyCode) {
        // Reads the field once into a local, so the null check and the call both see the same
        // listener even if setListener runs in between.
        CommandListener current = listener;
        if (current != null) {
            current.onCommand(keyCode);
        }
    }

    public static ColorButtonsFragment newInstance(Destinations.Destination destination) {
        ColorButtonsFragment fragment = new ColorButtonsFragment();
        Bundle args = new Bundle();
        // get the destination
        args.putBoolean("DestinationIsJP", Destinations.isJapan(destination));
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // get the destination from the arguments field
        int layoutId = (getArguments() != null && getArguments().getBoolean("DestinationIsJP"))
                ? R.layout.fragment_controller_board_color_buttons_jp : R.layout.fragment_controller_board_color_buttons;
        // Passing false for attachToRoot leaves adding the returned view to the container to the
        // fragment manager.
        View view = inflater.inflate(layoutId, container, false);
        view.findViewById(R.id.img_ctrl_board_btn_red).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendKey("NRC_RED-ONOFF");
            }
        });
        view.findViewById(R.id.img_ctrl_board_btn_green).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendKey("NRC_GREEN-ONOFF");
            }
        });
        view.findViewById(R.id.img_ctrl_board_btn_yellow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendKey("NRC_YELLOW-ONOFF");
            }
        });
        view.findViewById(R.id.img_ctrl_board_btn_blue).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendKey("NRC_BLUE-ONOFF");
            }
        });
        return view;
    }

    public void setListener(CommandListener listener) {
        this.listener = listener;
    }
}
