package remote;

import com.zennolor.ais_pfdc_tvremote3_gbl.R;

/**
 * ボタン定義
 */
public interface RemoconButtons {

	/**
	 * ボタンのリソースIDの配列（地域別）
	 */
	static final int remoconButtonIds[] = {

	// ------------------------------------------------------------------------------------------------
	/* 日本向け */

	R.string.remoconBtn_JP_DATA,      // 0:日本向け - dボタン
			R.string.remoconBtn_JP_RECLIST,   // 1:日本向け - 録画リスト
			R.string.remoconBtn_JP_HOLD,      // 2:日本向け - HOLD
			R.string.remoconBtn_JP_MENU,      // 3:日本向け - MENU
			R.string.remoconBtn_JP_ECO,       // 4:日本向け - ECO
			R.string.remoconBtn_JP_INFO,      // 5:日本向け - INFO
			R.string.remoconBtn_JP_EPG,       // 6:日本向け - EPG
			R.string.remoconBtn_JP_OFFTIMER,  // 7:日本向け - タイマー
			R.string.remoconBtn_JP_MPX,       // 8:日本向け - MPX
			R.string.remoconBtn_JP_DIGA_CTL,  // 9:日本向け - DIGA CTL
			R.string.remoconBtn_JP_CC,        // 10:日本向け - 字幕
			R.string.remoconBtn_JP_GUIDE,     // 11:日本向け - GUIDE
			R.string.remoconBtn_JP_DISP_MODE, // 12:日本向け - 外部接続機器
			R.string.remoconBtn_JP_ELRELIA_LINK,
			R.string.remoconBtn_JP_SPLIT,
			R.string.remoconBtn_JP_MEDIA_SERVER, // メディアサーバー
			R.string.remoconBtn_JP_FAVORITE, // お気に入り
			R.string.remoconBtn_JP_SWAP, // SWAP
			R.string.remoconBtn_JP_R_SCREEN, R.string.remoconBtn_JP_3D, R.string.remoconBtn_JP_INTERNET,
			R.string.remoconBtn_JP_VOD, R.string.remoconBtn_JP_DRIVE, R.string.remoconBtn_JP_BD,

	// ------------------------------------------------------------------------------------------------
	/* EU/CIS Asia モデル向け */

	R.string.remoconBtn_EU_CIS_ASIA_ASPECT,
			R.string.remoconBtn_EU_CIS_ASIA_MENU,
			R.string.remoconBtn_EU_CIS_ASIA_GUIDE,
			R.string.remoconBtn_EU_CIS_ASIA_TEXT,
			R.string.remoconBtn_EU_CIS_ASIA_STTL,
			R.string.remoconBtn_EU_CIS_ASIA_AD_STTL,
			R.string.remoconBtn_EU_CIS_ASIA_INFO,
			R.string.remoconBtn_EU_CIS_ASIA_eHELP,
			R.string.remoconBtn_EU_CIS_ASIA_OFF_TIMER,
			R.string.remoconBtn_EU_CIS_ASIA_MEDIA_PLAYER,
			R.string.remoconBtn_EU_CIS_ASIA_SURROUND,
			R.string.remoconBtn_EU_CIS_ASIA_STILL,
			R.string.remoconBtn_EU_CIS_ASIA_3D,
			R.string.remoconBtn_EU_CIS_ASIA_SD_CARD,
			R.string.remoconBtn_EU_CIS_ASIA_HOLD,
			R.string.remoconBtn_EU_CIS_ASIA_INDEX,

	// ------------------------------------------------------------------------------------------------
	/* EU/CIS向け */

	R.string.remoconBtn_EU_CIS_ASPECT, R.string.remoconBtn_EU_CIS_MENU, R.string.remoconBtn_EU_CIS_GUIDE,
			R.string.remoconBtn_EU_CIS_TEXT, R.string.remoconBtn_EU_CIS_STTL, R.string.remoconBtn_EU_CIS_INFO,
			R.string.remoconBtn_EU_CIS_eHELP, R.string.remoconBtn_EU_CIS_OFF_TIMER, R.string.remoconBtn_EU_CIS_MEDIA_PLAYER,
			R.string.remoconBtn_EU_CIS_SURROUND, R.string.remoconBtn_EU_CIS_3D, R.string.remoconBtn_EU_CIS_SD_CARD,
			R.string.remoconBtn_EU_CIS_HOLD, R.string.remoconBtn_EU_CIS_INDEX,

	// ------------------------------------------------------------------------------------------------
	/* ASIA向け */

	R.string.remoconBtn_ASIA_ASPECT,
	  R.string.remoconBtn_ASIA_MENU,
	  R.string.remoconBtn_ASIA_GUIDE,
	  R.string.remoconBtn_ASIA_TEXT,
	  R.string.remoconBtn_ASIA_AD_STTL,
	  R.string.remoconBtn_ASIA_INFO,
	  R.string.remoconBtn_ASIA_eHELP,
	  R.string.remoconBtn_ASIA_OFF_TIMER,
	  R.string.remoconBtn_ASIA_MEDIA_PLAYER,
	  R.string.remoconBtn_ASIA_STILL,
	  R.string.remoconBtn_ASIA_SURROUND,
	  R.string.remoconBtn_ASIA_3D,

	// ------------------------------------------------------------------------------------------------
	/* 台湾向け */

	  R.string.remoconBtn_TAIWAN_ASPECT,
	  R.string.remoconBtn_TAIWAN_MENU,
	  R.string.remoconBtn_TAIWAN_GUIDE,
	  R.string.remoconBtn_TAIWAN_SAP,
	  R.string.remoconBtn_TAIWAN_INFO,
	  R.string.remoconBtn_TAIWAN_STILL,
	  R.string.remoconBtn_TAIWAN_eHELP,
	  R.string.remoconBtn_TAIWAN_3D,
	  R.string.remoconBtn_TAIWAN_PICTAI,
	  R.string.remoconBtn_TAIWAN_OFF_TIMER,
	  R.string.remoconBtn_TAIWAN_SD_CARD,

	// ------------------------------------------------------------------------------------------------
	/* アメリカ / カナダ向け */

	R.string.remoconBtn_US_CC,
	  R.string.remoconBtn_US_SAP,
	  R.string.remoconBtn_US_MENU,
	  R.string.remoconBtn_US_SLEEP,
	  R.string.remoconBtn_US_INFO,
	  R.string.remoconBtn_US_FORMAT,
	  R.string.remoconBtn_US_MEDIA_PLAYER,
	  R.string.remoconBtn_US_FAVORITE,
	  R.string.remoconBtn_US_SURROUND,
	  R.string.remoconBtn_US_eHELP,
	  R.string.remoconBtn_US_3D,
	  R.string.remoconBtn_US_SD_USB,
	  R.string.remoconBtn_US_SD_CARD,
	  R.string.remoconBtn_US_GAME,

	// ------------------------------------------------------------------------------------------------
	/* メキシコ向け */

	R.string.remoconBtn_MEXICO_CC,
	  R.string.remoconBtn_MEXICO_SAP,
	  R.string.remoconBtn_MEXICO_MENU,
	  R.string.remoconBtn_MEXICO_SLEEP,
	  R.string.remoconBtn_MEXICO_INFO,
	  R.string.remoconBtn_MEXICO_FORMAT,
	  R.string.remoconBtn_MEXICO_MEDIA_PLAYER,
	  R.string.remoconBtn_MEXICO_FAVORITE,
	  R.string.remoconBtn_MEXICO_SURROUND,
	  R.string.remoconBtn_MEXICO_eHELP,
	  R.string.remoconBtn_MEXICO_ULTRA_VIVID,

	// ------------------------------------------------------------------------------------------------
	/* ラテンアメリカ向け */

	R.string.remoconBtn_LATIN_BRAZIL_MEDIA_PLAYER,
	  R.string.remoconBtn_LATIN_BRAZIL_ASPECT,
	  R.string.remoconBtn_LATIN_BRAZIL_MENU,
	  R.string.remoconBtn_LATIN_BRAZIL_GUIDE,
	  R.string.remoconBtn_LATIN_BRAZIL_SAP,
	  R.string.remoconBtn_LATIN_BRAZIL_INFO,
	  R.string.remoconBtn_LATIN_BRAZIL_OFF_TIMER,
	  R.string.remoconBtn_LATIN_BRAZIL_eHELP,
	  R.string.remoconBtn_LATIN_BRAZIL_STILL,
	  R.string.remoconBtn_LATIN_BRAZIL_ULTRA_VIVID,
	  R.string.remoconBtn_LATIN_BRAZIL_SURROUND,
	  R.string.remoconBtn_LATIN_BRAZIL_3D, // 3D
	  R.string.remoconBtn_LATIN_BRAZIL_SD_USB,
	  R.string.remoconBtn_LATIN_BRAZIL_SD_CARD,
	  R.string.remoconBtn_LATIN_BRAZIL_P_NR,
	  R.string.remoconBtn_LATIN_BRAZIL_ELRELIA_Link,

	// ------------------------------------------------------------------------------------------------
	/* 中国向け */

	R.string.remoconBtn_CHINA_ASPECT,
	  R.string.remoconBtn_CHINA_MENU,
	  R.string.remoconBtn_CHINA_GUIDE,
	  R.string.remoconBtn_CHINA_PICTAI,
	  R.string.remoconBtn_CHINA_I_II,
	  R.string.remoconBtn_CHINA_INFO,
	  R.string.remoconBtn_CHINA_OFF_TIMER,
	  R.string.remoconBtn_CHINA_eHELP, // eHELP
	  R.string.remoconBtn_CHINA_STILL,
	  R.string.remoconBtn_CHINA_3D, // 3D
	  R.string.remoconBtn_CHINA_ELRELIA_Link,

	// ------------------------------------------------------------------------------------------------
	/* イラン向け */

	R.string.remoconBtn_IRAN_MEDIA_PLAYER, // media player - Iran
	  R.string.remoconBtn_IRAN_ASPECT,
	  R.string.remoconBtn_IRAN_MENU,
	  R.string.remoconBtn_IRAN_I_II,
	  R.string.remoconBtn_IRAN_GUIDE, // guide - Iran
	  R.string.remoconBtn_IRAN_TEXT, // text - Iran
	  R.string.remoconBtn_IRAN_STTL,
	  R.string.remoconBtn_IRAN_INFO, // info
	  R.string.remoconBtn_IRAN_INDEX, // index - Iran
	  R.string.remoconBtn_IRAN_HOLD, // hold - Iran
	  R.string.remoconBtn_IRAN_3D, // 3D
	  R.string.remoconBtn_IRAN_SD_CARD,
	  R.string.remoconBtn_IRAN_ELRELIA_Link
	};


	// ========================================================================================================
	  /**
	   * ボタンのリソースIDに対応するシンボル名の配列（remoconButtonIds と同じ順番）
	   */
	  String[] remoconButtonNames = {

	      "R.string.remoconBtn_JP_DATA",
	      "R.string.remoconBtn_JP_RECLIST",
	      "R.string.remoconBtn_JP_HOLD",
	      "R.string.remoconBtn_JP_MENU",
	      "R.string.remoconBtn_JP_ECO",
	      "R.string.remoconBtn_JP_INFO",
	      "R.string.remoconBtn_JP_EPG",
	      "R.string.remoconBtn_JP_OFFTIMER",
	      "R.string.remoconBtn_JP_MPX",
	      "R.string.remoconBtn_JP_DIGA_CTL",
	      "R.string.remoconBtn_JP_CC",
	      "R.string.remoconBtn_JP_GUIDE",
	      "R.string.remoconBtn_JP_DISP_MODE",
	      "R.string.remoconBtn_JP_ELRELIA_LINK",
	      "R.string.remoconBtn_JP_SPLIT",
	      "R.string.remoconBtn_JP_MEDIA_SERVER",
	      "R.string.remoconBtn_JP_FAVORITE",
	      "R.string.remoconBtn_JP_SWAP",
	      "R.string.remoconBtn_JP_R_SCREEN",
	      "R.string.remoconBtn_JP_3D",
	      "R.string.remoconBtn_JP_INTERNET",
	      "R.string.remoconBtn_JP_VOD",
	      "R.string.remoconBtn_JP_DRIVE",
	      "R.string.remoconBtn_JP_BD",

	      "R.string.remoconBtn_EU_CIS_ASIA_ASPECT",
	      "R.string.remoconBtn_EU_CIS_ASIA_MENU",
	      "R.string.remoconBtn_EU_CIS_ASIA_GUIDE",
	      "R.string.remoconBtn_EU_CIS_ASIA_TEXT",
	      "R.string.remoconBtn_EU_CIS_ASIA_STTL",
	      "R.string.remoconBtn_EU_CIS_ASIA_AD_STTL",
	      "R.string.remoconBtn_EU_CIS_ASIA_INFO",
	      "R.string.remoconBtn_EU_CIS_ASIA_eHELP",
	      "R.string.remoconBtn_EU_CIS_ASIA_OFF_TIMER",
	      "R.string.remoconBtn_EU_CIS_ASIA_MEDIA_PLAYER",
	      "R.string.remoconBtn_EU_CIS_ASIA_SURROUND",
	      "R.string.remoconBtn_EU_CIS_ASIA_STILL",
	      "R.string.remoconBtn_EU_CIS_ASIA_3D",
	      "R.string.remoconBtn_EU_CIS_ASIA_SD_CARD",
	      "R.string.remoconBtn_EU_CIS_ASIA_HOLD",
	      "R.string.remoconBtn_EU_CIS_ASIA_INDEX",

	      "R.string.remoconBtn_EU_CIS_ASPECT",
	      "R.string.remoconBtn_EU_CIS_MENU",
	      "R.string.remoconBtn_EU_CIS_GUIDE",
	      "R.string.remoconBtn_EU_CIS_TEXT",
	      "R.string.remoconBtn_EU_CIS_STTL",
	      "R.string.remoconBtn_EU_CIS_INFO",
	      "R.string.remoconBtn_EU_CIS_eHELP",
	      "R.string.remoconBtn_EU_CIS_OFF_TIMER",
	      "R.string.remoconBtn_EU_CIS_MEDIA_PLAYER",
	      "R.string.remoconBtn_EU_CIS_SURROUND",
	      "R.string.remoconBtn_EU_CIS_3D",
	      "R.string.remoconBtn_EU_CIS_SD_CARD",
	      "R.string.remoconBtn_EU_CIS_HOLD",
	      "R.string.remoconBtn_EU_CIS_INDEX",

	      "R.string.remoconBtn_ASIA_ASPECT",
	      "R.string.remoconBtn_ASIA_MENU",
	      "R.string.remoconBtn_ASIA_GUIDE",
	      "R.string.remoconBtn_ASIA_TEXT",
	      "R.string.remoconBtn_ASIA_AD_STTL",
	      "R.string.remoconBtn_ASIA_INFO",
	      "R.string.remoconBtn_ASIA_eHELP",
	      "R.string.remoconBtn_ASIA_OFF_TIMER",
	      "R.string.remoconBtn_ASIA_MEDIA_PLAYER",
	      "R.string.remoconBtn_ASIA_STILL",
	      "R.string.remoconBtn_ASIA_SURROUND",
	      "R.string.remoconBtn_ASIA_3D",
	      "R.string.remoconBtn_TAIWAN_ASPECT",
	      "R.string.remoconBtn_TAIWAN_MENU",
	      "R.string.remoconBtn_TAIWAN_GUIDE",
	      "R.string.remoconBtn_TAIWAN_SAP",
	      "R.string.remoconBtn_TAIWAN_INFO",
	      "R.string.remoconBtn_TAIWAN_STILL",
	      "R.string.remoconBtn_TAIWAN_eHELP",
	      "R.string.remoconBtn_TAIWAN_3D",
	      "R.string.remoconBtn_TAIWAN_PICTAI",
	      "R.string.remoconBtn_TAIWAN_OFF_TIMER",
	      "R.string.remoconBtn_TAIWAN_SD_CARD",
	      "R.string.remoconBtn_US_CC",
	      "R.string.remoconBtn_US_SAP",
	      "R.string.remoconBtn_US_MENU",
	      "R.string.remoconBtn_US_SLEEP",
	      "R.string.remoconBtn_US_INFO",
	      "R.string.remoconBtn_US_FORMAT",
	      "R.string.remoconBtn_US_MEDIA_PLAYER",
	      "R.string.remoconBtn_US_FAVORITE",
	      "R.string.remoconBtn_US_SURROUND",
	      "R.string.remoconBtn_US_eHELP",
	      "R.string.remoconBtn_US_3D",
	      "R.string.remoconBtn_US_SD_USB",
	      "R.string.remoconBtn_US_SD_CARD",
	      "R.string.remoconBtn_US_GAME",

	      "R.string.remoconBtn_MEXICO_CC",
	      "R.string.remoconBtn_MEXICO_SAP",
	      "R.string.remoconBtn_MEXICO_MENU",
	      "R.string.remoconBtn_MEXICO_SLEEP",
	      "R.string.remoconBtn_MEXICO_INFO",
	      "R.string.remoconBtn_MEXICO_FORMAT",
	      "R.string.remoconBtn_MEXICO_MEDIA_PLAYER",
	      "R.string.remoconBtn_MEXICO_FAVORITE",
	      "R.string.remoconBtn_MEXICO_SURROUND",
	      "R.string.remoconBtn_MEXICO_eHELP",
	      "R.string.remoconBtn_MEXICO_ULTRA_VIVID",



	      "R.string.remoconBtn_LATIN_BRAZIL_MEDIA_PLAYER",
	      "R.string.remoconBtn_LATIN_BRAZIL_ASPECT",
	      "R.string.remoconBtn_LATIN_BRAZIL_MENU", // MENUボタン
	      "R.string.remoconBtn_LATIN_BRAZIL_GUIDE",
	      "R.string.remoconBtn_LATIN_BRAZIL_SAP",
	      "R.string.remoconBtn_LATIN_BRAZIL_INFO", // INFOボタン
	      "R.string.remoconBtn_LATIN_BRAZIL_OFF_TIMER",
	      "R.string.remoconBtn_LATIN_BRAZIL_eHELP",
	      "R.string.remoconBtn_LATIN_BRAZIL_STILL",
	      "R.string.remoconBtn_LATIN_BRAZIL_ULTRA_VIVID",
	      "R.string.remoconBtn_LATIN_BRAZIL_SURROUND",
	      "R.string.remoconBtn_LATIN_BRAZIL_3D",
	      "R.string.remoconBtn_LATIN_BRAZIL_SD_USB",
	      "R.string.remoconBtn_LATIN_BRAZIL_SD_CARD",
	      "R.string.remoconBtn_LATIN_BRAZIL_P_NR",
	      "R.string.remoconBtn_LATIN_BRAZIL_ELRELIA_Link",

	      "R.string.remoconBtn_CHINA_ASPECT",
	      "R.string.remoconBtn_CHINA_MENU",
	      "R.string.remoconBtn_CHINA_GUIDE",
	      "R.string.remoconBtn_CHINA_PICTAI",
	      "R.string.remoconBtn_CHINA_I_II",
	      "R.string.remoconBtn_CHINA_INFO",
	      "R.string.remoconBtn_CHINA_OFF_TIMER",
	      "R.string.remoconBtn_CHINA_eHELP",                 // eHELP
	      "R.string.remoconBtn_CHINA_STILL",
	      "R.string.remoconBtn_CHINA_3D",                 // 3D
	      "R.string.remoconBtn_CHINA_ELRELIA_Link",

	      "R.string.remoconBtn_IRAN_MEDIA_PLAYER",                 // media player - Iran
	      "R.string.remoconBtn_IRAN_ASPECT",
	      "R.string.remoconBtn_IRAN_MENU",
	      "R.string.remoconBtn_IRAN_I_II",
	      "R.string.remoconBtn_IRAN_GUIDE",                 // guide - Iran
	      "R.string.remoconBtn_IRAN_TEXT",                 // text - Iran
	      "R.string.remoconBtn_IRAN_STTL",
	      "R.string.remoconBtn_IRAN_INFO",                 // info
	      "R.string.remoconBtn_IRAN_INDEX",                 // index - Iran
	      "R.string.remoconBtn_IRAN_HOLD",                 // hold - Iran
	      "R.string.remoconBtn_IRAN_3D",                 // 3D
	      "R.string.remoconBtn_IRAN_SD_CARD",
	      "R.string.remoconBtn_IRAN_ELRELIA_Link",

	  };
}
