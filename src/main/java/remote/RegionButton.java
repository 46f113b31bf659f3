/*
 * Pairs each regional remote button with two values: a group string naming the region-specific
 * button set it belongs to, and an integer code taken from the Destinations constant of the same
 * name. Constants are declared in blocks, one block per group, and every entry in a block repeats
 * the same group literal. Callers read a button's data only through getGroup and getCode. Nothing
 * here maps a group or a code back to a constant, so such a lookup would have to walk values() and
 * compare both fields.
 */
package remote;

import com.zennolor.ap.tv.vieraremote3.Destinations;

/**
 * Declaration order fixes ordinal() and the order of values(): the Japanese block comes first and
 * the Iran block last. Inserting a constant mid-list shifts the ordinal of every constant after
 * it.
 */
public enum RegionButton {
	
	/**
	 * Every Japanese entry uses the group "Edit_JP". Entries such as data, record list, EPG,
	 * split, swap and BD appear only in this block.
	 */
	BUTTON_DATA_JP("Edit_JP", Destinations.BUTTON_DATA_JP),
	BUTTON_RECLIST_JP("Edit_JP", Destinations.BUTTON_RECLIST_JP),
	BUTTON_HOLD_JP("Edit_JP", Destinations.BUTTON_HOLD_JP),
	BUTTON_MENU_JP("Edit_JP", Destinations.BUTTON_MENU_JP),
	BUTTON_ECO_JP("Edit_JP", Destinations.BUTTON_ECO_JP),
	BUTTON_INFO_JP("Edit_JP", Destinations.BUTTON_INFO_JP),
	BUTTON_EPG_JP("Edit_JP", Destinations.BUTTON_EPG_JP),
	BUTTON_OFFTIMER_JP("Edit_JP", Destinations.BUTTON_OFFTIMER_JP),
	BUTTON_MPX_JP("Edit_JP", Destinations.BUTTON_MPX_JP),
	BUTTON_DIGA_CTL_JP("Edit_JP", Destinations.BUTTON_DIGA_CTL_JP),
	BUTTON_CC_JP("Edit_JP", Destinations.BUTTON_CC_JP),
	BUTTON_GUIDE_JP("Edit_JP", Destinations.BUTTON_GUIDE_JP),
	BUTTON_DISP_MODE_JP("Edit_JP", Destinations.BUTTON_DISP_MODE_JP),
	BUTTON_ELRELIA_LINK_JP("Edit_JP", Destinations.BUTTON_ELRELIA_LINK_JP),
	BUTTON_SPLIT_JP("Edit_JP", Destinations.BUTTON_SPLIT_JP),
	BUTTON_MEDIA_SERVER_JP("Edit_JP", Destinations.BUTTON_MEDIA_SERVER_JP),
	BUTTON_FAVORITE_JP("Edit_JP", Destinations.BUTTON_FAVORITE_JP),
	BUTTON_SWAP_JP("Edit_JP", Destinations.BUTTON_SWAP_JP),
	BUTTON_R_SCREEN_JP("Edit_JP", Destinations.BUTTON_R_SCREEN_JP),
	BUTTON_3D_JP("Edit_JP", Destinations.BUTTON_3D_JP),
	BUTTON_INTERNET_JP("Edit_JP", Destinations.BUTTON_INTERNET_JP),
	BUTTON_VOD_JP("Edit_JP", Destinations.BUTTON_VOD_JP),
	BUTTON_DRIVE_JP("Edit_JP", Destinations.BUTTON_DRIVE_JP),
	BUTTON_BD_JP("Edit_JP", Destinations.BUTTON_BD_JP),
	
	/**
	 * The combined group "Edit_EU_CIS_ASIA" is a different string from "Edit_EU_CIS" and
	 * "Edit_ASIA" further down, so a check against getGroup() must use the exact literal. A button
	 * such as menu exists in all three groups, each with its own Destinations constant.
	 */
	BUTTON_ASPECT_EU_CIS_ASIA("Edit_EU_CIS_ASIA", Destinations.BUTTON_ASPECT_EU_CIS_ASIA),
	BUTTON_MENU_EU_CIS_ASIA("Edit_EU_CIS_ASIA", Destinations.BUTTON_MENU_EU_CIS_ASIA),
	BUTTON_GUIDE_EU_CIS_ASIA("Edit_EU_CIS_ASIA", Destinations.BUTTON_GUIDE_EU_CIS_ASIA),
	BUTTON_TEXT_EU_CIS_ASIA("Edit_EU_CIS_ASIA", Destinations.BUTTON_TEXT_EU_CIS_ASIA),
	BUTTON_STTL_EU_CIS_ASIA("Edit_EU_CIS_ASIA", Destinations.BUTTON_STTL_EU_CIS_ASIA),
	BUTTON_AD_STTL_EU_CIS_ASIA("Edit_EU_CIS_ASIA", Destinations.BUTTON_AD_STTL_EU_CIS_ASIA),
	BUTTON_INFO_EU_CIS_ASIA("Edit_EU_CIS_ASIA", Destinations.BUTTON_INFO_EU_CIS_ASIA),
	BUTTON_HELP_EU_CIS_ASIA("Edit_EU_CIS_ASIA", Destinations.BUTTON_HELP_EU_CIS_ASIA),
	BUTTON_OFFTIMER_EU_CIS_ASIA("Edit_EU_CIS_ASIA", Destinations.BUTTON_OFFTIMER_EU_CIS_ASIA),
	BUTTON_MEDIAPLAYER_EU_CIS_ASIA("Edit_EU_CIS_ASIA", Destinations.BUTTON_MEDIAPLAYER_EU_CIS_ASIA),
	BUTTON_SURROUND_EU_CIS_ASIA("Edit_EU_CIS_ASIA", Destinations.BUTTON_SURROUND_EU_CIS_ASIA),
	BUTTON_STILL_EU_CIS_ASIA("Edit_EU_CIS_ASIA", Destinations.BUTTON_STILL_EU_CIS_ASIA),
	BUTTON_3D_EU_CIS_ASIA("Edit_EU_CIS_ASIA", Destinations.BUTTON_3D_EU_CIS_ASIA),
	BUTTON_SDCARD_EU_CIS_ASIA("Edit_EU_CIS_ASIA", Destinations.BUTTON_SDCARD_EU_CIS_ASIA),
	BUTTON_HOLD_EU_CIS_ASIA("Edit_EU_CIS_ASIA", Destinations.BUTTON_HOLD_EU_CIS_ASIA),
	BUTTON_INDEX_EU_CIS_ASIA("Edit_EU_CIS_ASIA", Destinations.BUTTON_INDEX_EU_CIS_ASIA),
	
	/* Europe */
	
	BUTTON_ASPECT_EU("Edit_EU_CIS", Destinations.BUTTON_ASPECT_EU),
	/**
	 * The _EU entries, including the aspect entry just above, carry the group "Edit_EU_CIS" rather
	 * than a name matching their suffix. Code that derived the group from the constant name would
	 * therefore pick the wrong group.
	 */
	BUTTON_MENU_EU("Edit_EU_CIS", Destinations.BUTTON_MENU_EU),
	BUTTON_GUIDE_EU("Edit_EU_CIS", Destinations.BUTTON_GUIDE_EU),
	BUTTON_TEXT_EU("Edit_EU_CIS", Destinations.BUTTON_TEXT_EU),
	BUTTON_STTL_EU("Edit_EU_CIS", Destinations.BUTTON_STTL_EU),
	BUTTON_INFO_EU("Edit_EU_CIS", Destinations.BUTTON_INFO_EU),
	BUTTON_HELP_EU("Edit_EU_CIS", Destinations.BUTTON_HELP_EU),
	BUTTON_OFFTIMER_EU("Edit_EU_CIS", Destinations.BUTTON_OFFTIMER_EU),
	BUTTON_MEDIAPLAYER_EU("Edit_EU_CIS", Destinations.BUTTON_MEDIAPLAYER_EU),
	BUTTON_SURROUND_EU("Edit_EU_CIS", Destinations.BUTTON_SURROUND_EU),
	BUTTON_3D_EU("Edit_EU_CIS", Destinations.BUTTON_3D_EU),
	BUTTON_SDCARD_EU("Edit_EU_CIS", Destinations.BUTTON_SDCARD_EU),
	BUTTON_HOLD_EU("Edit_EU_CIS", Destinations.BUTTON_HOLD_EU),
	BUTTON_INDEX_EU("Edit_EU_CIS", Destinations.BUTTON_INDEX_EU),
	
	/* Asia */
	
	BUTTON_ASPECT_ASIA("Edit_ASIA", Destinations.BUTTON_ASPECT_ASIA),
	/**
	 * The _ASIA entries, from the aspect entry just above, use "Edit_ASIA". They lack the STTL,
	 * SDCARD, HOLD and INDEX entries that the combined EU_CIS_ASIA block has.
	 */
	BUTTON_MENU_ASIA("Edit_ASIA", Destinations.BUTTON_MENU_ASIA),
	BUTTON_GUIDE_ASIA("Edit_ASIA", Destinations.BUTTON_GUIDE_ASIA),
	BUTTON_TEXT_ASIA("Edit_ASIA", Destinations.BUTTON_TEXT_ASIA),
	BUTTON_AD_STTL_ASIA("Edit_ASIA", Destinations.BUTTON_AD_STTL_ASIA),
	BUTTON_INFO_ASIA("Edit_ASIA", Destinations.BUTTON_INFO_ASIA),
	BUTTON_HELP_ASIA("Edit_ASIA", Destinations.BUTTON_HELP_ASIA),
	BUTTON_OFFTIMER_ASIA("Edit_ASIA", Destinations.BUTTON_OFFTIMER_ASIA),
	BUTTON_MEDIAPLAYER_ASIA("Edit_ASIA", Destinations.BUTTON_MEDIAPLAYER_ASIA),
	BUTTON_STILL_ASIA("Edit_ASIA", Destinations.BUTTON_STILL_ASIA),
	BUTTON_SURROUND_ASIA("Edit_ASIA", Destinations.BUTTON_SURROUND_ASIA),
	BUTTON_3D_ASIA("Edit_ASIA", Destinations.BUTTON_3D_ASIA),
	
	
	/* For Taiwan */
	
	BUTTON_ASPECT_TAIWAN("Edit_TAIWAN", Destinations.BUTTON_ASPECT_TAIWAN),
	/**
	 * The Taiwan block uses "Edit_TAIWAN". PICTURE appears only here, and SAP is shared with the
	 * US, Mexico and Latin America blocks.
	 */
	BUTTON_MENU_TAIWAN("Edit_TAIWAN", Destinations.BUTTON_MENU_TAIWAN),
	BUTTON_GUIDE_TAIWAN("Edit_TAIWAN", Destinations.BUTTON_GUIDE_TAIWAN),
	BUTTON_SAP_TAIWAN("Edit_TAIWAN", Destinations.BUTTON_SAP_TAIWAN),
	BUTTON_INFO_TAIWAN("Edit_TAIWAN", Destinations.BUTTON_INFO_TAIWAN),
	BUTTON_STILL_TAIWAN("Edit_TAIWAN", Destinations.BUTTON_STILL_TAIWAN),
	BUTTON_HELP_TAIWAN("Edit_TAIWAN", Destinations.BUTTON_HELP_TAIWAN),
	BUTTON_3D_TAIWAN("Edit_TAIWAN", Destinations.BUTTON_3D_TAIWAN),
	BUTTON_PICTURE_TAIWAN("Edit_TAIWAN", Destinations.BUTTON_PICTURE_TAIWAN),
	BUTTON_OFFTIMER_TAIWAN("Edit_TAIWAN", Destinations.BUTTON_OFFTIMER_TAIWAN),
	BUTTON_SDCARD_TAIWAN("Edit_TAIWAN", Destinations.BUTTON_SDCARD_TAIWAN),
	
	
	/* For United States */
	
	BUTTON_CC_US("Edit_US", Destinations.BUTTON_CC_US),
	/**
	 * The US block uses "Edit_US". SLEEP and FORMAT occur only here and in the Mexico block, and
	 * GAME only here. SD_USB and SDCARD are separate entries, each with its own Destinations
	 * constant.
	 */
	BUTTON_SAP_US("Edit_US", Destinations.BUTTON_SAP_US),
	BUTTON_MENU_US("Edit_US", Destinations.BUTTON_MENU_US),
	BUTTON_SLEEP_US("Edit_US", Destinations.BUTTON_SLEEP_US),
	BUTTON_INFO_US("Edit_US", Destinations.BUTTON_INFO_US),
	BUTTON_FORMAT_US("Edit_US", Destinations.BUTTON_FORMAT_US),
	BUTTON_MEDIAPLAYER_US("Edit_US", Destinations.BUTTON_MEDIAPLAYER_US),
	BUTTON_FAVORITE_US("Edit_US", Destinations.BUTTON_FAVORITE_US),
	BUTTON_SURROUND_US("Edit_US", Destinations.BUTTON_SURROUND_US),
	BUTTON_HELP_US("Edit_US", Destinations.BUTTON_HELP_US),
	BUTTON_3D_US("Edit_US", Destinations.BUTTON_3D_US),
	BUTTON_SD_USB_US("Edit_US", Destinations.BUTTON_SD_USB_US),
	BUTTON_SDCARD_US("Edit_US", Destinations.BUTTON_SDCARD_US),
	BUTTON_GAME_US("Edit_US", Destinations.BUTTON_GAME_US),
	
	
	/* For Mexico */
	
	BUTTON_CC_MEXICO("Edit_MEXICO", Destinations.BUTTON_CC_MEXICO),
	/**
	 * The Mexico block uses "Edit_MEXICO". Its first ten entries follow the US block in the same
	 * order, from CC through HELP. It then adds ULTRAVIVID and has no 3D, SD or GAME entry.
	 */
	BUTTON_SAP_MEXICO("Edit_MEXICO", Destinations.BUTTON_SAP_MEXICO),
	BUTTON_MENU_MEXICO("Edit_MEXICO", Destinations.BUTTON_MENU_MEXICO),
	BUTTON_SLEEP_MEXICO("Edit_MEXICO", Destinations.BUTTON_SLEEP_MEXICO),
	BUTTON_INFO_MEXICO("Edit_MEXICO", Destinations.BUTTON_INFO_MEXICO),
	BUTTON_FORMAT_MEXICO("Edit_MEXICO", Destinations.BUTTON_FORMAT_MEXICO),
	BUTTON_MEDIAPLAYER_MEXICO("Edit_MEXICO", Destinations.BUTTON_MEDIAPLAYER_MEXICO),
	BUTTON_FAVORITE_MEXICO("Edit_MEXICO", Destinations.BUTTON_FAVORITE_MEXICO),
	BUTTON_SURROUND_MEXICO("Edit_MEXICO", Destinations.BUTTON_SURROUND_MEXICO),
	BUTTON_HELP_MEXICO("Edit_MEXICO", Destinations.BUTTON_HELP_MEXICO),
	BUTTON_ULTRAVIVID_MEXICO("Edit_MEXICO", Destinations.BUTTON_ULTRAVIVID_MEXICO),
	
	
	/* For Latin America and Brazil */
	
	BUTTON_MEDIAPLAYER_LATIN_BRAZIL("Edit_LATIN_BRAZIL", Destinations.BUTTON_MEDIAPLAYER_LATIN_BRAZIL),
	/**
	 * The "Edit_LATIN_BRAZIL" block holds 16 entries, counting the media player entry just above.
	 * It is the largest set after the Japanese one.
	 */
	BUTTON_ASPECT_LATIN_BRAZIL("Edit_LATIN_BRAZIL", Destinations.BUTTON_ASPECT_LATIN_BRAZIL),
	BUTTON_MENU_LATIN_BRAZIL("Edit_LATIN_BRAZIL", Destinations.BUTTON_MENU_LATIN_BRAZIL),
	BUTTON_GUIDE_LATIN_BRAZIL("Edit_LATIN_BRAZIL", Destinations.BUTTON_GUIDE_LATIN_BRAZIL),
	BUTTON_SAP_LATIN_BRAZIL("Edit_LATIN_BRAZIL", Destinations.BUTTON_SAP_LATIN_BRAZIL),
	BUTTON_INFO_LATIN_BRAZIL("Edit_LATIN_BRAZIL", Destinations.BUTTON_INFO_LATIN_BRAZIL),
	BUTTON_OFFTIMER_LATIN_BRAZIL("Edit_LATIN_BRAZIL", Destinations.BUTTON_OFFTIMER_LATIN_BRAZIL),
	BUTTON_HELP_LATIN_BRAZIL("Edit_LATIN_BRAZIL", Destinations.BUTTON_HELP_LATIN_BRAZIL),
	BUTTON_STILL_LATIN_BRAZIL("Edit_LATIN_BRAZIL", Destinations.BUTTON_STILL_LATIN_BRAZIL),
	BUTTON_ULTRAVIVID_LATIN_BRAZIL("Edit_LATIN_BRAZIL", Destinations.BUTTON_ULTRAVIVID_LATIN_BRAZIL),
	BUTTON_SURROUND_LATIN_BRAZIL("Edit_LATIN_BRAZIL", Destinations.BUTTON_SURROUND_LATIN_BRAZIL),
	BUTTON_3D_LATIN_BRAZIL("Edit_LATIN_BRAZIL", Destinations.BUTTON_3D_LATIN_BRAZIL),
	BUTTON_SD_USB_LATIN_BRAZIL("Edit_LATIN_BRAZIL", Destinations.BUTTON_SD_USB_LATIN_BRAZIL),
	BUTTON_SDCARD_LATIN_BRAZIL("Edit_LATIN_BRAZIL", Destinations.BUTTON_SDCARD_LATIN_BRAZIL),
	/**
	 * Although its name ends in _BRAZIL rather than _LATIN_BRAZIL, this entry belongs to
	 * "Edit_LATIN_BRAZIL" like the rest of the block. It sits beside the block's other aspect
	 * entry with a separate Destinations constant.
	 */
	BUTTON_ASPECT_P_NR_BRAZIL("Edit_LATIN_BRAZIL", Destinations.BUTTON_ASPECT_P_NR_BRAZIL),
	BUTTON_VIERALINK_LATIN_BRAZIL("Edit_LATIN_BRAZIL", Destinations.BUTTON_VIERALINK_LATIN_BRAZIL),
	
	
	/* For China */
	
	BUTTON_ASPECT_CHINA("Edit_CHINA", Destinations.BUTTON_ASPECT_CHINA),
	/**
	 * The "Edit_CHINA" block starts with the aspect entry just above. I_II occurs only here and in
	 * the Iran block, and ELRELIA_LINK only here and in the Japanese block.
	 */
	BUTTON_MENU_CHINA("Edit_CHINA", Destinations.BUTTON_MENU_CHINA),
	BUTTON_GUIDE_CHINA("Edit_CHINA", Destinations.BUTTON_GUIDE_CHINA),
	BUTTON_PICTAI_CHINA("Edit_CHINA", Destinations.BUTTON_PICTAI_CHINA),
	BUTTON_I_II_CHINA("Edit_CHINA", Destinations.BUTTON_I_II_CHINA),
	BUTTON_INFO_CHINA("Edit_CHINA", Destinations.BUTTON_INFO_CHINA),
	BUTTON_OFFTIMER_CHINA("Edit_CHINA", Destinations.BUTTON_OFFTIMER_CHINA),
	BUTTON_HELP_CHINA("Edit_CHINA", Destinations.BUTTON_HELP_CHINA),
	BUTTON_STILL_CHINA("Edit_CHINA", Destinations.BUTTON_STILL_CHINA),
	BUTTON_3D_CHINA("Edit_CHINA", Destinations.BUTTON_3D_CHINA),
	BUTTON_ELRELIA_LINK_CHINA("Edit_CHINA", Destinations.BUTTON_ELRELIA_LINK_CHINA),
	
	
	/* For Iran */
	
	BUTTON_MEDIAPLAYER_IRAN("Edit_IRAN", Destinations.BUTTON_MEDIAPLAYER_IRAN),
	/**
	 * The "Edit_IRAN" block combines entries seen in the European groups (TEXT, STTL, INDEX, HOLD)
	 * with I_II and VIERALINK.
	 */
	BUTTON_ASPECT_IRAN("Edit_IRAN", Destinations.BUTTON_ASPECT_IRAN),
	BUTTON_MENU_IRAN("Edit_IRAN", Destinations.BUTTON_MENU_IRAN),
	BUTTON_I_II_IRAN("Edit_IRAN", Destinations.BUTTON_I_II_IRAN),
	BUTTON_GUIDE_IRAN("Edit_IRAN", Destinations.BUTTON_GUIDE_IRAN),
	BUTTON_TEXT_IRAN("Edit_IRAN", Destinations.BUTTON_TEXT_IRAN),
	BUTTON_STTL_IRAN("Edit_IRAN", Destinations.BUTTON_STTL_IRAN),
	BUTTON_INFO_IRAN("Edit_IRAN", Destinations.BUTTON_INFO_IRAN),
	BUTTON_INDEX_IRAN("Edit_IRAN", Destinations.BUTTON_INDEX_IRAN),
	BUTTON_HOLD_IRAN("Edit_IRAN", Destinations.BUTTON_HOLD_IRAN),
	BUTTON_3D_IRAN("Edit_IRAN", Destinations.BUTTON_3D_IRAN),
	BUTTON_SDCARD_IRAN("Edit_IRAN", Destinations.BUTTON_SDCARD_IRAN),
	/**
	 * The semicolon ends the constant list. A new constant goes before it, and appending after
	 * this entry means turning the semicolon into a comma.
	 */
	BUTTON_VIERALINK_IRAN("Edit_IRAN", Destinations.BUTTON_VIERALINK_IRAN);
	
	/**
	 * Set once by the constructor and never reassigned, since the enum has no setter. Each block
	 * shares a single literal.
	 */
	private String group;
	/**
	 * Holds whatever int the Destinations constant supplies. The enum never compares codes, so
	 * equal codes in different groups cannot be told apart without the group.
	 */
	private int code;
	
	/**
	 * Stores both arguments unchanged, with no null or range check. An enum constructor is
	 * implicitly private and runs once per constant during class initialization.
	 */
	private RegionButton(String group, int code) {
		this.group = group;
		this.code = code;
	}
	
	public String getGroup() {
		return this.group;
	}
	
	public int getCode() {
		return this.code;
	}
}
