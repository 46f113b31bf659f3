package app.dlna.control;

import com.zennolor.ap.tv.vieraremote3.jni.DLNAConnect;

/**
 * Holds one int result; the connection field starts null.
 */
public class DlnaResultBase {
    protected DLNAConnect connection = null;
    private int value;

    public int getValue() {
        return this.value;
    }

    public void setValue(int value) {
        this.value = value;
    }
}
