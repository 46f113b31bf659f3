/*
 * Lists the region-independent remote keys, each tagged with a group string and a small integer
 * code. Within most groups the codes count up from 0 in declaration order. NONE uses -1 as a
 * placeholder outside every real group.
 */
package remote;

public enum RemoteKey {
	
	NONE("NONE", -1),
	
	BUTTON_POWER_ONOFF("Power", 0), 
	/**
	 * POWER_ON repeats BUTTON_POWER_ONOFF's ("Power", 0), so the group and code alone cannot tell
	 * these two constants apart.
	 */
	POWER_ON("Power", 0),
	POWER_OFF("Power", 1),
	
	BUTTON_UP("Direction", 0), 
	BUTTON_DOWN("Direction", 1), 
	BUTTON_LEFT("Direction", 2), 
	BUTTON_RIGHT("Direction", 3), 
	BUTTON_ENTER("Direction", 4), 
	BUTTON_SUBMENU("Direction", 5), 
	BUTTON_RETURN("Direction", 6), 
	
	
	BUTTON_CHANNEL_UP("Volume_Channel", 0), 
	BUTTON_CHANNEL_DOWN("Volume_Channel", 1), 
	BUTTON_VOLUME_UP("Volume_Channel", 2), 
	BUTTON_VOLUME_DOWN("Volume_Channel", 3), 
	BUTTON_INPUT("Volume_Channel", 4), 
	BUTTON_MUTE("Volume_Channel", 5), 
	BUTTON_NETWORK("Volume_Channel", 6), 
	BUTTON_NET_TD("Volume_Channel", 7), 
	BUTTON_NET_BS("Volume_Channel", 8), 
	BUTTON_NET_CS("Volume_Channel", 9), 
	BUTTON_NET_4K("Volume_Channel", 10),
	
	
	BUTTON_REWIND("Media", 0), 
	BUTTON_PLAY("Media", 1), 
	BUTTON_FAST_FORWARD("Media", 2), 
	BUTTON_SKIP_PREVIEW("Media", 3), 
	BUTTON_PAUSE("Media", 4), 
	BUTTON_SKIP_NEXT("Media", 5), 
	BUTTON_RECODE("Media", 6), 
	BUTTON_STOP("Media", 7), 
	BUTTON_30_SEC("Media", 8), 
	BUTTON_10_BACK("Media", 9),
	
	
	/**
	 * Codes here are one less than the key number: BUTTON_1 maps to 0 and BUTTON_12 maps to 11.
	 */
	BUTTON_1("Ten_Key", 0), 
	BUTTON_2("Ten_Key", 1), 
	BUTTON_3("Ten_Key", 2), 
	BUTTON_4("Ten_Key", 3), 
	BUTTON_5("Ten_Key", 4), 
	BUTTON_6("Ten_Key", 5), 
	BUTTON_7("Ten_Key", 6), 
	BUTTON_8("Ten_Key", 7), 
	BUTTON_9("Ten_Key", 8), 
	BUTTON_10("Ten_Key", 9), 
	BUTTON_11("Ten_Key", 10), 
	BUTTON_12("Ten_Key", 11),
	
	
	/**
	 * Pad_Mode codes are sparse (13, 14, 17, 18) rather than counting from 0, so they cannot serve
	 * as array indexes within the group.
	 */
	BUTTON_ELRELIA_TOOLS("Pad_Mode", 13), 
	BUTTON_BEFORE_DISPLAY("Pad_Mode", 14), 
	BUTTON_HOME("Pad_Mode", 17), 
	BUTTON_APPS("Pad_Mode", 18),
	
	
	/**
	 * Codes follow the order blue, red, green, yellow, not the order the colors appear in their
	 * names elsewhere.
	 */
	BUTTON_BLUE("Color", 0),
	BUTTON_RED("Color", 1), 
	BUTTON_GREEN("Color", 2), 
	BUTTON_YELLOW("Color", 3);
	
	private String group;
	private int code;
	
	private RemoteKey(String group, int code) {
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
