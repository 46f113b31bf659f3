package app.elrelia.remote;

import callback.DLNACallbackMessage;

/**
 * NRC ("nrc" subscription) event from the native layer; getData returns the event XML.
 */
public class NrcCallbackMessage extends DLNACallbackMessage {
}
