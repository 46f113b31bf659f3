package app.dlna.event;

import callback.DLNACallbackMessage;

/**
 * DMR event ("dmr_transport_state", "dmr_volume") or subscription finalize notice from the native
 * layer. The type is 1 for an event and 2 for a finalize notice, and is also the message code.
 */
public class DlnaEventMessage extends DLNACallbackMessage {

    /**
     * This stays 0 until setType is called. Events carry 1 and finalize notices carry 2.
     */
    private int eventType = 0;

    /**
     * Sets the event type, which getCode also returns.
     */
    public void setType(int type) {
        this.eventType = type;
        // The type doubles as the status, and getCode reads the status.
        setStatus(type);
    }

    public int getEventType() {
        return eventType;
    }

    /**
     * Sets the subscription id, read back through getType and getPropertyName.
     */
    public void setPath(String path) {
        setSubscriptionId(path);
    }

    /**
     * Returns the subscription id, e.g. "dmr_transport_state".
     */
    public String getType() {
        return getSubscriptionId();
    }

    /**
     * This returns the same value as getType, since the property name is the subscription id.
     */
    public String getPropertyName() {
        return getSubscriptionId();
    }

    public void setId(int id) {
        // The id is stored as the message's count.
        setCount(id);
    }

    public void setData(String data) {
        super.setData(data);
    }
}
