/*
 * Checks how DeviceInfoParser.parseDeviceInfo turns a TV's XML device description into a
 * RemoteState: the name, the UDN, the NRC version as a number, the renderer and server flags and
 * ids, and the key types. The first test gives every field explicitly. The second gives only a UDN
 * and a version, so the renderer id must be derived, and it shows what a UDN without its prefix
 * does.
 */
package elrelia.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.media2.RemoteState;

/**
 * The TV description that search and connect read: ids, NRC version, capabilities.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceInfoParserTest {

    @Test
    public void descriptionGivesTheIdsAndCapabilitiesTheConnectUses() {
        RemoteState tv = DeviceInfoParser.parseDeviceInfo("<root><device>"
                + "<friendlyName>Living Room TV</friendlyName>"
                + "<UDN>uuid:6f7d2c10-0200-1000-8001-a0b1c2d3e401</UDN>"
                + "<X_VERSION>NRC-4.00</X_VERSION>"
                + "<X_NRCCAP>VR_POWER,VR_DMR,VR_DMS</X_NRCCAP>"
                + "<X_DMRUDN>uuid:6f7d2c10-0100-1000-8001-a0b1c2d3e401</X_DMRUDN>"
                + "<X_DMSUDN>uuid:6f7d2c10-0300-1000-8001-a0b1c2d3e401</X_DMSUDN>"
                + "<X_KEY_TYPE>EU_CIS</X_KEY_TYPE>"
                + "</device></root>");
        assertEquals("Living Room TV", tv.getFriendlyName());
        // The UDN comes back without its "uuid:" prefix, while the renderer and server ids below
        // keep theirs.
        assertEquals("6f7d2c10-0200-1000-8001-a0b1c2d3e401", tv.getUdn());
        // "NRC-4.00" is read as the float 4.0, compared with no tolerance.
        assertEquals(4.0f, tv.getNrcVersion(), 0f);
        // the renderer id that the renderer setup and the DMR subscriptions use
        assertEquals("uuid:6f7d2c10-0100-1000-8001-a0b1c2d3e401", tv.getDmrUdn());
        assertTrue(tv.isDmr());
        assertTrue(tv.isDms());
        assertEquals("uuid:6f7d2c10-0300-1000-8001-a0b1c2d3e401", tv.getDmsUdn());
        // A single key type gives a one-element list.
        assertEquals(Collections.singletonList("EU_CIS"), tv.getKeyTypes());
    }

    @Test
    public void rendererIdComesFromTheUdnAndTheUdnNeedsItsPrefix() {
        RemoteState tv = DeviceInfoParser.parseDeviceInfo("<root><device>"
                + "<UDN>uuid:6f7d2c10-0200-1000-8001-a0b1c2d3e402</UDN><X_VERSION>NRC-3.00</X_VERSION>"
                + "</device></root>");
        // With no X_DMRUDN element, the renderer id is built from the UDN: here the second group
        // 0200 becomes 0100 and the "uuid:" prefix stays.
        assertEquals("uuid:6f7d2c10-0100-1000-8001-a0b1c2d3e402", tv.getDmrUdn());
        assertTrue(tv.isDmr());

        // A UDN lacking "uuid:" ends the parse with this exception instead of returning a state.
        assertThrows(ArrayIndexOutOfBoundsException.class, () -> DeviceInfoParser.parseDeviceInfo(
                "<root><device><UDN>6f7d2c10-0200-1000-8001-a0b1c2d3e402</UDN></device></root>"));
    }
}
