package app.dlna.control;

import com.zennolor.ap.tv.vieraremote3.jni.DLNAConnect;

/**
 * Holds the opcode that picks one native request; the connection field starts null.
 */
public class DlnaResultBase {
    protected DLNAConnect connection = null;
    private int opcode;

    public int getOpcode() {
        return this.opcode;
    }

    public void setOpcode(int opcode) {
        this.opcode = opcode;
    }
}
