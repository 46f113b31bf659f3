/*
 * Resolves display labels for buttons from the shared Destinations tables, choosing the table by
 * the button's group string and looking up its code there. Edit labels come from the region
 * tables, and category labels from the key-category tables; any unrecognised group yields "NONE".
 */
package remote;

import com.zennolor.ap.tv.vieraremote3.Destinations;

public class RemoteLabelResolver {

    private Destinations destinations = Destinations.getInstance();

    /**
     * Groups are matched exactly by the string switch, so "Edit_US" with code 3 returns
     * getUsLabel(3), while a group spelled "edit_us" falls to the "NONE" default.
     */
    public String getEditLabel(RegionButton button) {
        switch (button.getGroup()) {
            case "Edit_US":
                return destinations.getUsLabel(button.getCode());
            case "Edit_ASIA":
                return destinations.getAsiaLabel(button.getCode());
            case "Edit_JP":
                return destinations.getJpLabel(button.getCode());
            case "Edit_EU_CIS":
                return destinations.getEuCisLabel(button.getCode());
            case "Edit_EU_CIS_ASIA":
                return destinations.getEuCisAsiaLabel(button.getCode());
            case "Edit_LATIN_BRAZIL":
                return destinations.getLatinBrazilLabel(button.getCode());
            case "Edit_CHINA":
                return destinations.getChinaLabel(button.getCode());
            case "Edit_TAIWAN":
                return destinations.getTaiwanLabel(button.getCode());
            case "Edit_MEXICO":
                return destinations.getMexicoLabel(button.getCode());
            case "Edit_IRAN":
                return destinations.getIranLabel(button.getCode());
            default:
                return "NONE";
        }
    }

    /**
     * Follows the same pattern for key categories such as Ten_Key or Power; only getGroup and
     * getCode of the key are used.
     */
    public String getCategoryLabel(RemoteKey key) {
        switch (key.getGroup()) {
            case "Ten_Key":
                return destinations.getTenKeyLabel(key.getCode());
            case "Pad_Mode":
                return destinations.getPadModeLabel(key.getCode());
            case "Direction":
                return destinations.getDirectionLabel(key.getCode());
            case "Media":
                return destinations.getMediaLabel(key.getCode());
            case "Volume_Channel":
                return destinations.getVolumeChannelLabel(key.getCode());
            case "Power":
                return destinations.getPowerLabel(key.getCode());
            case "Color":
                return destinations.getColorLabel(key.getCode());
            default:
                return "NONE";
        }
    }
}
