package app.dlna.dms;

import callback.DLNACallbackMessage;

/**
 * DMS ("dms" subscription) event from the native layer; getData returns the event XML.
 */
public class DmsCallbackMessage extends DLNACallbackMessage {
}
