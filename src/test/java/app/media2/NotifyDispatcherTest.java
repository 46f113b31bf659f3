/*
 * Sends two partial NRC events into the NotifyDispatcher singleton and checks two things: that its
 * stored state merges them field by field, and that a listener heard each event. The main looper
 * is idled before the checks, so anything the dispatcher posted there has run by then.
 */
package app.media2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.zennolor.ap.tv.vieraremote3.dlna.nrc.NrcNotifyData;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.elrelia.remote.NrcCallbackMessage;

/**
 * NRC events carry only what changed; the stored TV state keeps the rest.
 */
@RunWith(RobolectricTestRunner.class)
public class NotifyDispatcherTest {

    @Test
    public void partialNrcEventsMergeIntoTheStoredState() {
        NotifyDispatcher dispatcher = NotifyDispatcher.getInstance();
        // The singleton keeps its state across tests. Without clearing it, values from an earlier
        // test could fill the fields these events leave out.
        dispatcher.clearNotifyStates();
        List<NrcNotifyData> heard = new ArrayList<>();
        NotifyDispatcher.NrcListener listener = heard::add;
        dispatcher.addNrcListener(listener);

        dispatcher.onDLNACmdCallback(0, nrcEvent("<Event><screenType>SCREEN_OFF</screenType>"
                + "<inputType>RC_MODE</inputType></Event>"));
        dispatcher.onDLNACmdCallback(0, nrcEvent("<Event><inputType>STRING_MODE</inputType>"
                + "<keyType>TYPE_QWERTY</keyType></Event>"));
        shadowOf(Looper.getMainLooper()).idle();
        dispatcher.removeNrcListener(listener);

        // Worked case: the first event sets screenType SCREEN_OFF and inputType RC_MODE. The
        // second overwrites inputType with STRING_MODE and adds keyType TYPE_QWERTY. screenType
        // stays SCREEN_OFF because the second event carries none.
        NrcNotifyData state = dispatcher.getNrcNotifyData();
        assertEquals(ScreenEvent.SCREEN_OFF, state.getScreenType());
        assertEquals(InputMode.STRING_MODE, state.getInputType());
        assertEquals(KeyboardType.TYPE_QWERTY, state.getKeyType());
        assertEquals(2, heard.size());
    }

    /** The message DLNAConnect.native_notify_callback makes for an "nrc" event. */
    private static NrcCallbackMessage nrcEvent(String xml) {
        NrcCallbackMessage message = new NrcCallbackMessage();
        message.setStatus(1);
        message.setSubscriptionId("nrc");
        message.setData(xml);
        return message;
    }
}
