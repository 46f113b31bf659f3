package remote;

import com.zennolor.ap.tv.vieraremote3.Destinations;

public class RemoteLabelResolver {

    private Destinations regions = Destinations.getInstance();

    /**
     * Picks the label table named by the button's edit group; an unknown group gives "NONE", the
     * same marker the fragment treats as an unavailable button.
     */
    public String getEditLabel(RegionButton button) {
        switch (button.getGroup()) {
            case "Edit_US":
                return regions.getUsLabel(button.getCode());
            case "Edit_ASIA":
                return regions.getAsiaLabel(button.getCode());
            case "Edit_JP":
                return regions.getJpLabel(button.getCode());
            case "Edit_EU_CIS":
                return regions.getEuCisLabel(button.getCode());
            case "Edit_EU_CIS_ASIA":
                return regions.getEuCisAsiaLabel(button.getCode());
            case "Edit_LATIN_BRAZIL":
                return regions.getLatinBrazilLabel(button.getCode());
            case "Edit_CHINA":
                return regions.getChinaLabel(button.getCode());
            case "Edit_TAIWAN":
                return regions.getTaiwanLabel(button.getCode());
            case "Edit_MEXICO":
                return regions.getMexicoLabel(button.getCode());
            case "Edit_IRAN":
                return regions.getIranLabel(button.getCode());
            default:
                return "NONE";
        }
    }

    /**
     * Looks up a label by key category in the same way, and an unrecognized category gives "NONE".
     */
    public String getCategoryLabel(RemoteKey key) {
        switch (key.getGroup()) {
            case "Ten_Key":
                return regions.getTenKeyLabel(key.getCode());
            case "Pad_Mode":
                return regions.getPadModeLabel(key.getCode());
            case "Direction":
                return regions.getDirectionLabel(key.getCode());
            case "Media":
                return regions.getMediaLabel(key.getCode());
            case "Volume_Channel":
                return regions.getVolumeChannelLabel(key.getCode());
            case "Power":
                return regions.getPowerLabel(key.getCode());
            case "Color":
                return regions.getColorLabel(key.getCode());
            default:
                return "NONE";
        }
    }
}
