/*
 * Parses a device description XML string into a RemoteState in one streaming pass. At each
 * recognised start tag it reads the element's text with nextText and stores it, sometimes after
 * splitting it or mapping it to a number. The comma-separated X_NRCCAP text goes to parseNrcCaps,
 * which sets capability flags. After the loop, a document without X_NRCCAP is treated as a
 * renderer and gets a DMR UDN built from the device UDN. The method returns null when input cannot
 * be set or reading fails, and a partly filled item when the XML turns out malformed.
 */
package elrelia.support;

import android.util.Xml;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import app.log.Logger;
import app.media2.RemoteState;

public class DeviceInfoParser {

    /**
     * MHCC Device Information Parser
     */
    public static RemoteState parseDeviceInfo(String xml) {

        // Fields are filled only as their tags appear, so any tag absent from the document leaves
        // the RemoteState default for that field.
        RemoteState item = new RemoteState();
        // Records whether any X_NRCCAP tag was seen; the fallback after the loop depends on it.
        boolean findNrcCap = false;

        /* We are using XmlPullParser */
        XmlPullParser parser = Xml.newPullParser();

        try {
            // A setInput failure returns null before anything is read, unlike a parse error inside
            // the loop, which still returns the item.
            parser.setInput(new StringReader(xml));
        } catch (XmlPullParserException e) {
            Logger.logDebug("VendorProtocolDataPaser", "Parse Error:" + xml);
            return null;
        }

        try {
            // The first event is START_DOCUMENT; the loop advances only through parser.next() at
            // its end and stops at END_DOCUMENT.
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {

                // Only start tags are examined. nextText consumes the element's text and its end
                // tag, so the next() at the bottom continues after the element.
                if (eventType == XmlPullParser.START_TAG) {
                    String name = parser.getName();
                    if (name.equalsIgnoreCase("friendlyName")) {
                        String value = parser.nextText();
                        item.setFriendlyName(value);
                        Logger.logVerbose("VendorProtocolDataPaser",
                                "friendlyName: " + value);
                    } else if (name.equalsIgnoreCase("UDN")) {
                        String udn = parser.nextText();
                        // Splitting "uuid:abc-0200-x" on "uuid:" gives ["", "abc-0200-x"], so
                        // index 1 is the UDN without its prefix; the fallback below adds the
                        // prefix back.
                        String udnArray[] = udn.split("uuid:");
                        item.setUdn(udnArray[1]);
                        Logger.logVerbose("VendorProtocolDataPaser", "UDN: "
                                + udnArray[1]);
                    } else if (name.equalsIgnoreCase("X_VERSION")) {
                        String version = parser.nextText();
                        // the version follows either an NRC- or a PAC- prefix
                        String versionArray[];
                        // A value with neither prefix reaches the PAC- branch, and the split then
                        // has no second element. A value such as "NRC-4.00" gives 4.0 for
                        // setNrcVersion.
                        if (version.indexOf("NRC-") >= 0) {
                            versionArray = version.split("NRC-");
                            item.setNrcVersion(Float
                                    .valueOf(versionArray[1]));
                            Logger.logVerbose("VendorProtocolDataPaser",
                                    "elrelia:X_VERSION: " + versionArray[1]);
                        } else {
                            // For example, "PAC-2.5" splits to ["", "2.5"] and sets a PAC version
                            // of 2.5.
                            versionArray = version.split("PAC-");
                            item.setPacVersion(Float
                                    .valueOf(versionArray[1]));
                            Logger.logVerbose("VendorProtocolDataPaser",
                                    "elrelia:X_VERSION: " + versionArray[1]);
                        }
                    } else if (name.equalsIgnoreCase("X_DEVICE_TYPE")) {
                        String deviceType = parser.nextText();
                        item.setDeviceType(deviceType);
                        Logger.logVerbose("VendorProtocolDataPaser",
                                "elrelia:X_DEVICE_TYPE: " + deviceType);
                    } else if (name.equalsIgnoreCase("X_NRC_ID")) {
                        String nrcId = parser.nextText();
                        item.setNrcId(nrcId);
                        Logger.logVerbose("VendorProtocolDataPaser", "elrelia:X_NRC_ID: " + nrcId);
                    } else if (name.equalsIgnoreCase("X_KEY_TYPE")) {
                        String keyType = parser.nextText();
                        // No trimming is done, so "A, B" yields "A" and " B", and empty text
                        // yields one empty string; String.split drops trailing empty pieces.
                        String keyTypeArray[] = keyType.split(",");

                        // Arrays.asList returns a fixed-size list, so the pieces are copied into
                        // an ArrayList before being stored.
                        ArrayList<String> list = new ArrayList<>();
                        list.addAll(Arrays
                                .asList(keyTypeArray.clone()));

                        item.setKeyTypes(list);

                        Logger.logVerbose("VendorProtocolDataPaser",
                                "elrelia:X_KEY_TYPE: " + keyType);
                    } else if (name.equalsIgnoreCase("X_PAD_TYPE")) {
                        String padType = parser.nextText();
                        // Split into pad types with the same rules as the key types above.
                        String padTypeArray[] = padType.split(",");

                        ArrayList<String> list = new ArrayList<>();
                        list.addAll(Arrays
                                .asList(padTypeArray.clone()));

                        item.setPadTypes(list);

                        Logger.logVerbose("VendorProtocolDataPaser",
                                "elrelia:X_PAD_TYPE: " + padType);
                    } else if (name.equalsIgnoreCase("X_MARKET")) {
                        String market = parser.nextText();
                        // Matching is exact and case-sensitive: "PAL" gives 1, "US" gives 2, and
                        // anything else, "pal" included, gives 0.
                        if (market.equals("PAL")) {
                            item.setMarket(1);
                        } else if (market.equals("US")) {
                            item.setMarket(2);
                        } else {
                            item.setMarket(0);
                        }
                        Logger.logVerbose("VendorProtocolDataPaser",
                                "elrelia:X_MARKET: " + market);
                    } else if (name.equalsIgnoreCase("X_PANEL")) {
                        String panelType = parser.nextText();
                        // Comparisons are exact and case-sensitive. "4K2KLCD2_1" gives panel type
                        // 3 with sub type 1, and only the _1 and _2 variants set a sub type; every
                        // other value leaves the sub type untouched.
                        if (panelType.equals("PDP")) {
                            item.setPanelType(0);
                        } else if (panelType.equals("4K2KLCD")) {
                            item.setPanelType(2);
                        } else if (panelType.equals("4K2KLCD2")) {
                            item.setPanelType(3);
                        } else if (panelType.equals("4K2KLCD2_1")) {
                            item.setPanelType(3);
                            item.setPanelSubType(1);
                        } else if (panelType.equals("4K2KLCD2_2")) {
                            item.setPanelType(3);
                            item.setPanelSubType(2);
                        } else if (panelType.equals("4K2KOLED")) {
                            item.setPanelType(4);
                        } else {
                            // Any unlisted panel value, including an empty one, maps to panel type 1.
                            item.setPanelType(1);
                        }
                        Logger.logVerbose("VendorProtocolDataPaser",
                                "elrelia:X_PANEL: " + panelType);
                    } else if (name.equalsIgnoreCase("X_MY")) {
                        String my = parser.nextText();
                        // The text must be a base-10 integer, for example "3" gives an offset of
                        // 3. NumberFormatException is not among the exceptions caught below, so it
                        // propagates to the caller.
                        item.setOffset(Integer.valueOf(my));
                        Logger.logVerbose("VendorProtocolDataPaser", "elrelia:X_MY: " + my);
                    } else if (name.equalsIgnoreCase("X_NRCCAP")) {
                        // Set before the text is read, so even an empty X_NRCCAP element
                        // suppresses the DMR fallback after the loop.
                        findNrcCap = true;
                        String caps = parser.nextText();
                        // parseNrcCaps only ever sets flags to true, so a second X_NRCCAP tag adds
                        // capabilities and never removes any.
                        parseNrcCaps(item, caps);
                        Logger.logVerbose("VendorProtocolDataPaser",
                                "elrelia:X_NRCCAP: " + caps);
                    } else if (name.equalsIgnoreCase("X_DMSUDN")) {
                        String dmsUdn = parser.nextText();
                        item.setDmsUdn(dmsUdn);
                        Logger.logVerbose("VendorProtocolDataPaser",
                                "elrelia:X_DMSUDN: " + dmsUdn);
                    } else if (name.equalsIgnoreCase("X_DMRUDN")) {
                        // This value can be overwritten after the loop when no X_NRCCAP tag is
                        // present.
                        String dmr = parser.nextText();
                        item.setDmrUdn(dmr);
                        Logger.logVerbose("VendorProtocolDataPaser",
                                "elrelia:X_DMRUDN: " + dmr);
                    } else if (name.equalsIgnoreCase("X_NRCUDN")) {
                        String nrc = parser.nextText();
                        item.setNrcUdn(nrc);
                        Logger.logVerbose("VendorProtocolDataPaser",
                                "elrelia:X_NRCUDN: " + nrc);
                    } else if (name.equalsIgnoreCase("X_PACUDN")) {
                        String pac = parser.nextText();
                        item.setPacUdn(pac);
                        Logger.logVerbose("VendorProtocolDataPaser",
                                "elrelia:X_PACUDN: " + pac);
                    } else if (name.equalsIgnoreCase("X_MHC_DEV_ID")) {
                        String mhcc = parser.nextText();
                        // Both device id tags set the MHC device id, so whichever appears later in the
                        // document wins.
                        item.setAppMhc(true);
                        item.setMhcDeviceId(mhcc);
                        Logger.logVerbose("VendorProtocolDataPaser",
                                "elrelia:X_MHC_DEV_ID: " + mhcc);
                    } else if (name.equalsIgnoreCase("X_MHC_DEVICE_ID")) {
                        String deviceId = parser.nextText();
                        item.setMhcDeviceId(deviceId);
                        Logger.logVerbose("VendorProtocolDataPaser",
                                "vli:X_MHC_DEVICE_ID: " + deviceId);
                    }
                }
                // After a nextText call, this moves past the element's end tag to the next sibling
                // or parent event.
                eventType = parser.next();
            }
        } catch (XmlPullParserException e) {
            // A malformed document ends the loop here but still falls through to the fallback and
            // returns the fields gathered so far. Only an IOException discards them and returns
            // null.
            Logger.logDebug("VendorProtocolDataPaser", "XmlPullParserException text is empty?" + e);
        } catch (IOException e) {
            Logger.logDebug("VendorProtocolDataPaser","IOException");
            return null;
        }
        if (!findNrcCap) {
            // no X_NRCCAP tag: derive the DMR UDN from the device UDN
            item.setDmr(true);
            // String.replace changes every occurrence, so a UDN of "1234-0200-abcd" becomes
            // "uuid:1234-0100-abcd"; this replaces any value read from X_DMRUDN.
            String dmrUdn = "uuid:" + item.getUdn().replace("-0200-", "-0100-");
            Logger.logVerbose("VendorProtocolDataPaser", "No NrcCapTag. create DMR UUID : " + dmrUdn);
            item.setDmrUdn(dmrUdn);
        }
        return item;
    }

    /**
     * Splits the list on commas and compares each piece case-insensitively against the known
     * names. Pieces with surrounding spaces or unknown names match nothing and are ignored, and
     * repeated names simply set the same flag again.
     */
    private static void parseNrcCaps(RemoteState item, String caps) {
        String[] items = caps.split(",");
        for (int i = 0; i < items.length; i++) {
            if (items[i].equalsIgnoreCase("VR_POWER")) {
                item.setPower(true);
                Logger.logVerbose("VendorProtocolDataPaser", "Has VR_POWER");
            } else if (items[i].equalsIgnoreCase("VR_DMR")) {
                item.setDmr(true);
                Logger.logVerbose("VendorProtocolDataPaser", "Has VR_DMR");
            } else if (items[i].equalsIgnoreCase("VR_DMS")) {
                item.setDms(true);
                Logger.logVerbose("VendorProtocolDataPaser", "Has VR_DMS");
            } else if (items[i].equalsIgnoreCase("VR_RECDMS")) {
                item.setRecDms(true);
                Logger.logVerbose("VendorProtocolDataPaser", "Has VR_REC_DMS");
            } else if (items[i].equalsIgnoreCase("VR_VGADMS")) {
                item.setVgaDms(true);
                Logger.logVerbose("VendorProtocolDataPaser", "Has VR_VGADMS");
            } else if (items[i].equalsIgnoreCase("VR_MEDIADMS")) {
                item.setMediaDms(true);
                Logger.logVerbose("VendorProtocolDataPaser", "Has VR_MEDIADMS");
            } else if (items[i].equalsIgnoreCase("VR_720PDMS")) {
                item.setDms720p(true);
                Logger.logVerbose("VendorProtocolDataPaser", "Has VR_720PDMS");
            } else if (items[i].equalsIgnoreCase("VR_GPAD")) {
                item.setGamePad(true);
                Logger.logVerbose("VendorProtocolDataPaser", "Has VR_GPAD");
            } else if (items[i].equalsIgnoreCase("VR_VECTOR")) {
                item.setCursor(true);
                Logger.logVerbose("VendorProtocolDataPaser", "Has VR_VECTOR");
            } else if (items[i].equalsIgnoreCase("VR_BROWSER")) {
                item.setBrowser(true);
                Logger.logVerbose("VendorProtocolDataPaser", "Has VR_BROWSER");
            } else if (items[i].equalsIgnoreCase("VR_MAC")) {
                // Recognised and logged only; no field of the item is changed.
                Logger.logVerbose("VendorProtocolDataPaser", "Has VR_MAC");
            } else if (items[i].equalsIgnoreCase("VR_TVMUTE")) {
                item.setTvMute(true);
                Logger.logVerbose("VendorProtocolDataPaser", "Has VR_TVMUTE");
            } else if (items[i].equalsIgnoreCase("VR_OWNPLAY")) {
                item.setOwnPlay(true);
                Logger.logVerbose("VendorProtocolDataPaser", "Has VR_OWNPLAY");
            } else if (items[i].equalsIgnoreCase("VR_LAUNCH")) {
                item.setAppLauncher(true);
                Logger.logVerbose("VendorProtocolDataPaser", "Has VR_LAUNCH");
            } else if (items[i].equalsIgnoreCase("VR_PAC")) {
                item.setAppPac(true);
                Logger.logVerbose("VendorProtocolDataPaser", "Has VR_PAC");
            } else if (items[i].equalsIgnoreCase("VR_VCTRL")) {
                item.setAppVoice(true);
                Logger.logVerbose("VendorProtocolDataPaser", "Has VR_VCTRL");
            } else if (items[i].equalsIgnoreCase("VR_WOL")) {
                item.setWol(true);
                Logger.logVerbose("VendorProtocolDataPaser", "Has VR_WOL");
            } else if (items[i].equalsIgnoreCase("VR_TUNER2")) {
                // VR_TUNER2 and VR_TUNER3 set the same flag, so the tuner count itself is not
                // kept.
                item.setMultiTuner(true);
                Logger.logVerbose("VendorProtocolDataPaser", "Has VR_TUNERNUM2");
            } else if (items[i].equalsIgnoreCase("VR_TUNER3")) {
                item.setMultiTuner(true);
                Logger.logVerbose("VendorProtocolDataPaser", "Has VR_TUNERNUM3");
            } else if (items[i].equalsIgnoreCase("VR_MES")) {
                item.setMes(true);
                Logger.logVerbose("VendorProtocolDataPaser", "Has VR_MES");
            } else if (items[i].equalsIgnoreCase("VR_UPBROWSER")) {
                item.setUpBrowser(true);
                Logger.logVerbose("VendorProtocolDataPaser", "Has VR_UPBROWSER");
            } else if (items[i].equalsIgnoreCase("VR_UPDMS")) {
                item.setUpDms(true);
                Logger.logVerbose("VendorProtocolDataPaser", "Has VR_UPDMS");
            } else if (items[i].equalsIgnoreCase("VR_AREKORE")) {
                item.setSimpleMode(true);
                Logger.logVerbose("VendorProtocolDataPaser", "Has VR_AREKORE");
            } else if (items[i].equalsIgnoreCase("VR_MHC")) {
                item.setAppMhc(true);
                Logger.logVerbose("VendorProtocolDataPaser", "Has VR_MHC");
            } else if (items[i].equalsIgnoreCase("VR_TVANYWHERE")) {
                item.setAppTvAnywhere(true);
                Logger.logVerbose("VendorProtocolDataPaser", "Has VR_TVANYWHERE");
            } else if (items[i].equalsIgnoreCase("VR_TVANYTIME")) {
                // The only recognised capability that sets its flag without writing a log line.
                item.setAppTvAnytime(true);
            }
        }
    }
}
