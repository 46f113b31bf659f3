package remote.command;

import com.zennolor.ap.tv.vieraremote3.ElreliaRemoteApplication;
import com.zennolor.ap.tv.vieraremote3.data.ElreliaInformationData;

import app.remote.KeySender;

/**
 * Sends the remote pages' keys to the stored TV through the Application's DlnaManager.
 */
public class ButtonCommandSender {

    private KeySender sender;

    public ButtonCommandSender() {
        ElreliaRemoteApplication app = ElreliaRemoteApplication.getInstance();
        ElreliaInformationData info = new ElreliaInformationData();
        // The TV's UUID is read once, here. A TV stored later reaches only senders made after it.
        app.getInfoLoader().load(info);
        sender = new KeySender(app.getDlnaManager(), info.getUuid());
    }

    /**
     * Sends one key command, e.g. "NRC_VOLUP-ONOFF".
     */
    public void send(String command) {
        sender.sendKey(command);
    }
}
