package callback;

import app.dlna.control.DlnaResponse;

/**
 * Common base of the messages the native layer sends back through DLNAConnect's callbacks: the
 * status is the message code, the label names the subscription and the address carries the event
 * XML.
 */
public class DLNACallbackMessage extends DlnaResponse {

    private String label = null;
    private int count = 0;
    private String address = null;

    /**
     * Sets the status, which getCode returns.
     */
    public void setStatus(int status) {
        setCode(status);
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    /**
     * Returns the event XML set with setAddress.
     */
    public String getData() {
        return address;
    }
}
