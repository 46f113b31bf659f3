package com.zennolor.ap.tv.vieraremote3.dlna.dmc;

import com.zennolor.ap.tv.vieraremote3.data.NotifyData;

/**
 * DMCへの通知に用いるデータ規定クラス
 */
public class DmcNotifyData extends NotifyData {
}
