package callback;

import app.dlna.control.DlnaResponse;

/**
 * Common base of the messages the native layer sends back through DLNAConnect's callbacks: the
 * status is the message code, the subscription id names the subscription and the data carries the
 * event XML.
 */
public class DLNACallbackMessage extends DlnaResponse {

    /**
     * Until the native layer sets them, the id and data are null and the count is 0.
     */
    private String subscriptionId = null;
    private int count = 0;
    private String data = null;

    /**
     * Sets the status, which getCode returns.
     */
    public void setStatus(int status) {
        // Stored only through setCode, so a later setCode replaces the status.
        setCode(status);
    }

    public String getSubscriptionId() {
        return subscriptionId;
    }

    public void setSubscriptionId(String subscriptionId) {
        this.subscriptionId = subscriptionId;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setData(String data) {
        this.data = data;
    }

    /**
     * Returns the event XML set with setData.
     */
    public String getData() {
        return data;
    }
}
