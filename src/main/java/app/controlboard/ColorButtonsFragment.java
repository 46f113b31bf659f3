/*
 * Shows a row of four colour buttons and turns each click into a fixed command string for a
 * listener. Callers build it through newInstance, which stores in the arguments whether the
 * destination is Japan. onCreateView reads that flag to choose between two layouts, then wires the
 * red, green, yellow and blue buttons. Each click goes through dispatchCommand to the listener
 * that setListener last stored.
 */
package app.controlboard;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zennolor.ais_pfdc_tvremote3_gbl.R;
import com.zennolor.ap.tv.vieraremote3.Destinations;

public class ColorButtonsFragment extends Fragment {
  /**
   * Stays null until setListener is called, and while it is null dispatchCommand drops clicks
   * without notice.
   */
  ColorButtonsFragment.ColorButtonsListener listener = null;

  private void dispatchCommand(String command) {
    if (this.listener != null) {
      this.listener.onCommand(command);
    }
  }

  public static ColorButtonsFragment newInstance(Destinations.Destination destination) {
    ColorButtonsFragment fragment = new ColorButtonsFragment();
    Bundle args = new Bundle();
    args.putBoolean("DestinationIsJP", Destinations.isJapan(destination));
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    int layoutId = R.layout.fragment_controller_board_color_buttons;
    // If the arguments are missing, as when the fragment is created without newInstance, the
    // default layout is used.
    if (this.getArguments() != null && this.getArguments().getBoolean("DestinationIsJP")) {
      layoutId = R.layout.fragment_controller_board_color_buttons_jp;
    }

    View view = inflater.inflate(layoutId, container, false);
    // Both layouts must contain all four button ids, because findViewById results are used without
    // a null check.
    view.findViewById(R.id.img_ctrl_board_btn_red).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        ColorButtonsFragment.this.dispatchCommand("NRC_RED-ONOFF");
      }
    });
    view.findViewById(R.id.img_ctrl_board_btn_green).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        ColorButtonsFragment.this.dispatchCommand("NRC_GREEN-ONOFF");
      }
    });
    view.findViewById(R.id.img_ctrl_board_btn_yellow).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        ColorButtonsFragment.this.dispatchCommand("NRC_YELLOW-ONOFF");
      }
    });
    view.findViewById(R.id.img_ctrl_board_btn_blue).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        ColorButtonsFragment.this.dispatchCommand("NRC_BLUE-ONOFF");
      }
    });
    return view;
  }

  /**
   * This can be called before or after the view exists, because each click reads the field when it
   * happens.
   */
  public void setListener(ColorButtonsFragment.ColorButtonsListener listener) {
    this.listener = listener;
  }

  public interface ColorButtonsListener {
    void onCommand(String command);
  }
}
