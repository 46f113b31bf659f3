/*
 * Holds one mutable int code, which is zero until setCode is called.
 */
package app.dlna.control;

public class DlnaResponse {

    private int code;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

}
