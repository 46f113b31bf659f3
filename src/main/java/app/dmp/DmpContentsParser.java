/*
 * Turns a contents XML string into a list of DmpContentsData records using Android's pull parser.
 * Each container or item start tag opens a new current record, and child elements such as title,
 * date, res and channelNr fill in its fields. The record is appended to the list when its element
 * closes. The loop also tracks a pending LocalRes resource and a flag for whether the record had
 * any res. A LocalRes is attached only to a record without a res, and only when the next record
 * starts or the document ends. Setup failure or an IOException returns null. An XML error returns
 * the records gathered so far.
 */
package app.dmp;

import android.util.Log;
import android.util.Xml;

import app.remote.ContentsType;
import com.zennolor.ap.tv.vieraremote3.dlna.dmp.DmpContentsData;
import com.zennolor.ap.tv.vieraremote3.dlna.dmp.DmpResData;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Parses the container and item elements of a contents XML
 * 
 */
public class DmpContentsParser {
	
	private static final String logTag = "DmpContentsParser";
	
	/**
	 * contents must be non-null, because a StringReader built on null throws NullPointerException
	 * before parsing starts.
	 */
	public static List<DmpContentsData> parseContents(String contents) {
		List<DmpContentsData> dmpContentsList = new ArrayList<DmpContentsData>();
		XmlPullParser parser = Xml.newPullParser();
		try {
			parser.setInput(new StringReader(contents));
		} catch (XmlPullParserException e) {
			Log.e(logTag, "Parse Error:" + contents);
			return null;
		}
		try {
			int eventType = parser.getEventType();
			DmpContentsData dmpContentsData = null;
			// Per-record state: whether a res element has been added, and the LocalRes seen for
			// the record (a later one replaces an earlier one). Both are reset whenever a new
			// record starts.
			boolean resourceFound = false;
			DmpResData localRes = null;
			while (eventType != XmlPullParser.END_DOCUMENT) {
				String tagName = null;
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					tagName = parser.getName();
					if (tagName.equalsIgnoreCase("container")) {
						// Flushes the pending LocalRes into the previous record before replacing
						// it. That record was already added to the list at its end tag, so the
						// list entry is the object that gains the resource.
						if (dmpContentsData != null) {
							attachResource(dmpContentsData, resourceFound,
									localRes);
							localRes = null;
							resourceFound = false;
						}
						dmpContentsData = new DmpContentsData(
								ContentsType.CONTENTS_TYPE_CONTAINER);
						dmpContentsData.setId(parser.getAttributeValue(null,
								"id"));
						dmpContentsData.setParentId(parser.getAttributeValue(
								null, "parentID"));
						Log.d(logTag, "CONTAINER");
						Log.d(logTag, "ID : " + dmpContentsData.getId());
						Log.d(logTag,
								"PARENT ID : " + dmpContentsData.getParentId());
					} else if (tagName.equalsIgnoreCase("item")) {
						if (dmpContentsData != null) {
							attachResource(dmpContentsData, resourceFound,
									localRes);
							localRes = null;
							resourceFound = false;
						}
						dmpContentsData = new DmpContentsData(
								ContentsType.CONTENTS_TYPE_ITEM);
						dmpContentsData.setId(parser.getAttributeValue(null,
								"id"));
						dmpContentsData.setParentId(parser.getAttributeValue(
								null, "parentID"));
						dmpContentsData
								.setLiveViewRefId(parser
										.getAttributeValue(
												"urn:schemas-panasonic-com:pxn",
												"LiveViewUpdateID"));
						String vgaUpdateID = parser.getAttributeValue(null,
								"refID");
						String liveViewInfo = parser.getAttributeValue(
								"urn:schemas-panasonic-com:pxn",
								"ParentRefID");
						// notView is true whenever a refID attribute is present, whatever its
						// value. The same value is stored as the live-view source id.
						if (vgaUpdateID != null) {
							dmpContentsData.setNotView(true);
						} else {
							dmpContentsData.setNotView(false);
						}

						dmpContentsData.setLiveViewSourceId(vgaUpdateID);
						dmpContentsData.setLiveViewInfo(liveViewInfo);
						
						// Case-insensitive mapping of the ContentSourceType attribute: tuner gives
						// 1, rec gives 2, media gives 3, and a missing or other value gives 0. For
						// example, "REC" yields 2.
						int type = 0;
						String contentSourceType = parser.getAttributeValue(
								"urn:schemas-panasonic-com:pxn",
								"ContentSourceType");
						if (contentSourceType != null) {
							if (contentSourceType.equalsIgnoreCase("tuner")) {
								type = 1;
							} else if (contentSourceType.equalsIgnoreCase("rec")) {
								type = 2;
							} else if (contentSourceType.equalsIgnoreCase("media")) {
								type = 3;
							}
						}
						
						dmpContentsData.setContentSourceType(type);
						Log.d(logTag, "ITEM");
						Log.d(logTag, "ID : " + dmpContentsData.getId());
						Log.d(logTag,
								"PARENT ID : " + dmpContentsData.getParentId());
						Log.d(logTag,
								"CONTENT SOURCE TYPE : "
										+ dmpContentsData.getContentSourceType());
					} else if (tagName.equalsIgnoreCase("title")) {
						// This branch and the other child-element branches write into the current
						// record, so the document must open a container or item before these tags.
						dmpContentsData.setTitle(parser.nextText());
						Log.d(logTag, "TITLE : " + dmpContentsData.getTitle());
					} else if (tagName.equalsIgnoreCase("date")) {
						String dateTime = parser.nextText();
						if (dateTime != null) {
							// replaceAll swaps every "T" in the text for a space, which turns the
							// date/time separator into a space. Any other T in the text is
							// replaced as well.
							dateTime = dateTime.replaceAll("T", " ");
						}
						dmpContentsData.setFormattedDate(dateTime);
						Log.d(logTag, "DATE : " + dmpContentsData.getFormattedDate());
					} else if (tagName.equalsIgnoreCase("NotView")) {
						// Integer.valueOf throws NumberFormatException on non-numeric text. That
						// exception is unchecked and not caught below, so it propagates out of
						// parseContents.
						int noView = Integer.valueOf(parser.nextText());
						dmpContentsData.setResSize(noView);
					}
					else if (tagName.equalsIgnoreCase("ContainerSourceType")) {
						// Unlike the item attribute mapping, only tuner (1) and rec (2) are
						// recognised here. "media" and anything else give 0.
						String contentSourceType = parser.nextText();
						int type = 0;
						if (contentSourceType != null) {
							if (contentSourceType.equalsIgnoreCase("tuner")) {
								type = 1;
							} else if (contentSourceType.equalsIgnoreCase("rec")) {
								type = 2;
							}
						}

						dmpContentsData.setContentSourceType(type);
					} else if (tagName.equalsIgnoreCase("LocalRes")) {
						// Built like a res resource, but held aside in localRes instead of being
						// added now. Its element text becomes the content URI.
						localRes = new DmpResData();
						localRes.setVgaProtocolInfo(parser.getAttributeValue(null,
								"duration"));
						localRes.setDuration(parser.getAttributeValue(null, "size"));
						localRes.setBitRate(parser.getAttributeValue(null,
								"bitrate"));
						localRes.setResolution(parser.getAttributeValue(null,
								"resolution"));
						localRes.setProtocolInfo(parser.getAttributeValue(null,
								"protocolInfo"));
						localRes.setVgaContentUri(parser.getAttributeValue(
								"urn:schemas-panasonic-com:pxn", "ResumePoint"));
						localRes.setOrgPnDtvPn(parser.getAttributeValue(
								"urn:schemas-panasonic-com:pxn", "VgaContentUri"));
						localRes.setParentContentId(parser.getAttributeValue(
								"urn:schemas-panasonic-com:pxn",
								"VgaContentProtocolInfo"));
						localRes.setContentUri(parser.nextText());
					} else if (tagName.equalsIgnoreCase("res")) {
						// A res is added to the record immediately, and resourceFound is set. That
						// later causes any LocalRes of the same record to be discarded.
						DmpResData res = new DmpResData();
						res.setVgaProtocolInfo(parser.getAttributeValue(null,
								"duration"));
						res.setDuration(parser.getAttributeValue(null, "size"));
						res.setBitRate(parser.getAttributeValue(null, "bitrate"));
						res.setResolution(parser.getAttributeValue(null, "resolution"));
						res.setProtocolInfo(parser.getAttributeValue(null,
								"protocolInfo"));
						res.setVgaContentUri(parser.getAttributeValue(
								"urn:schemas-panasonic-com:pxn", "ResumePoint"));
						res.setOrgPnDtvPn(parser.getAttributeValue(
								"urn:schemas-panasonic-com:pxn", "VgaContentUri"));
						res.setParentContentId(parser.getAttributeValue(
								"urn:schemas-panasonic-com:pxn",
								"VgaContentProtocolInfo"));
						res.setContentUri(parser.nextText());
						dmpContentsData.addResource(res);

						Log.d(logTag, "PROTOCOL INFO : " + res.getProtocolInfo());
						Log.d(logTag,
								"VGA PROTOCOL INFO : " + res.getVgaProtocolInfo());
						Log.d(logTag, "MIME TYPE : " + res.getMimeType());
						Log.d(logTag, "DURATION : " + res.getVgaProtocolInfo());
						Log.d(logTag, "SIZE : " + res.getDuration());
						Log.d(logTag, "CONTENT URL : " + res.getContentUri());
						Log.d(logTag, "RESUME TIME: " + res.getVgaContentUri());
						Log.d(logTag,
								"VGA CONTENT URL : " + res.getOrgPnDtvPn());
						Log.d(logTag, "ORG_PN : " + res.getResourceType());
						Log.d(logTag, "ORG_PN : " + res.getResourceType());
						
						resourceFound = true;
					} else if (tagName.equalsIgnoreCase("DTCPContents")) {
						String dtcpContents = parser.nextText();
						Log.d(logTag, "TAG_NAME_DTCP : " + dtcpContents);
						dmpContentsData.setDtcpContents(dtcpContents);
					} else if (tagName.equalsIgnoreCase("channelNr")) {
						// Keeps the last four digits, then drops the final digit by integer
						// division. For example, 123456 gives 3456, then 345. Non-numeric text
						// throws as with NotView.
						int channelNumber = Integer.valueOf(parser.nextText());
						channelNumber = channelNumber % 10000;
						channelNumber = channelNumber / 10;
						dmpContentsData.setChannelNumber(channelNumber);
						Log.d(logTag, "CHANNEL NUMBER : " + channelNumber);
					} else if (tagName.equalsIgnoreCase("channelName")) {
						String channelName = parser.nextText();
						Log.d(logTag, "CHANNEL NAME : " + channelName);
						dmpContentsData.setChannelName(channelName);
					} else if (tagName.equalsIgnoreCase("objectType")) {
						String networkName = parser.nextText();
						Log.d(logTag, "NETWORK NAME " + networkName);
						dmpContentsData.setNetworkName(networkName);
					}
					break;
				// A record enters the list only when its container or item element closes.
				case XmlPullParser.END_TAG:
					tagName = parser.getName();
					if (tagName.equalsIgnoreCase("container")
							|| tagName.equalsIgnoreCase("item")) {
						dmpContentsList.add(dmpContentsData);
					}
					break;
				}
				eventType = parser.next();
			}
			// The last record has no following start tag to trigger a flush, so its pending
			// LocalRes is attached here.
			attachResource(dmpContentsData, resourceFound, localRes);
		} catch (XmlPullParserException e) {
			Log.e(logTag, "XmlPullParserException text is empty?" + e);
			// A malformed document returns the partial list instead of null, so callers can get
			// fewer records than the XML describes.
			return dmpContentsList;
		} catch (IOException e) {
			Log.e(logTag, "IOException");
			// Callers must handle both a null result (setup or I/O failure) and a partial list.
			return null;
		}
		return dmpContentsList;
	}
	
	/**
	 * Adds localRes only when the record received no res and a LocalRes was seen. For example, a
	 * record with one res and one LocalRes keeps just the res.
	 */
	private static void attachResource(DmpContentsData dmpContentsData,
			boolean resourceFound, DmpResData localRes) {
		if (resourceFound) {
			return;
		}
		if (localRes == null) {
			return;
		}
		dmpContentsData.addResource(localRes);
	}
}
