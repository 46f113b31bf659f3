/*
 * Holds one resource of a browsed entry and derives most of its properties from a DLNA
 * protocol-info string. Setting that string reruns every parser. These fill in the format from the
 * profile name, the media category and MIME type from the MIME field, the seek mode from
 * DLNA.ORG_OP, a DTCP flag from DLNA.ORG_FLAGS, and a resolution class from the separately set
 * resolution string. Two checks then build on those results: protected content and transport
 * stream. Later steps read fields set by earlier ones, so the order in parseAll matters. The
 * parcel carries only the raw strings, bit rate and resolution class, and reading calls
 * setProtocolInfo so the other derived fields are rebuilt.
 */
package com.zennolor.ap.tv.vieraremote3.dlna.dmp;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import app.dmp.ContentFormat;
import app.dmp.SeekMode;
import app.dmp.VideoResolution;

import com.zennolor.ap.tv.vieraremote3.provider.ElreliaRemoteProvider;

import app.remote.FileCategory;

public class DmpResData implements Parcelable {

    public static final Uri CONTENT_URI = Uri.parse(ElreliaRemoteProvider.CONTENT_URI + "/dmpresdata");

    public static final String[] COLUMNS = {"_id", "parent_content_id", "vga_protocol_info", "protocol_info",
        "org_pn_dtv_pn", "duration", "vga_content_uri", "\uff43ontent_size", "mime_type", "seek_type", "bit_rate",
        "resolution", "contents_type ", "resolution_type", "is_dtcp", "is_video_ts", "content_uri", "resume_time" };

    private static String PN_PARAM_KEY = "DLNA.ORG_PN=";

    private static String DTV_PN_PARAM_KEY = "DTV_MVP_PN=";

    private static String DTCP_PREFIX = "DTCP_";

    private static String JPEG_THUMB_TOKEN = "JPEG_TN";

    private static String IMAGE_MIME_PREFIX = "image/";

    private static String AUDIO_MIME_PREFIX = "audio/";

    private static String VIDEO_MIME_PREFIX = "video/";

    private static String APPLICATION_MIME_PREFIX = "application/";

    private static String DTCP_MIME_TYPE = "application/x-dtcp1";

    private static String OP_PARAM_KEY = "DLNA.ORG_OP=";

    private static String FLAGS_PARAM_KEY = "DLNA.ORG_FLAGS=";

    private static String OP_BYTE_RANGE = "01";

    private static String OP_TIME_BASE = "10";

    private static String OP_BYTE_AND_TIME = "11";

    private static String VGA_RESOLUTION = "640x360";

    private static String HD_RESOLUTION = "1280x720";

    private static String MPEG_TS_MIME = "/vnd.dlna.mpeg-tts";

    private static String MPEG_MIME = "/mpeg";

    /**
     * Set from the MIME field; an application/ MIME type is classed as VIDEO.
     */
    private FileCategory mediaKind;

    private String contentUri;

    private String vgaContentUri;

    private String protocolInfo;

    private String vgaProtocolInfo;

    private String parentContentId;

    private ContentFormat resourceType;

    private String mimeType;

    private SeekMode seekType;

    private String orgPnDtvPn;

    private String duration;

    private int bitRate;

    /**
     * Derived from resolution by parseResolution, then overwritten from the parcelled ordinal when
     * read back.
     */
    private VideoResolution resolutionClass;

    private String resolution;

    /**
     * Comes from the DLNA.ORG_FLAGS bit, while isDtcp below comes from the profile name or MIME
     * type; the two are computed independently.
     */
    private boolean hasDtcpFlag;

    private boolean isDtcp;

    private boolean isVideoTs;

    public static final Creator<DmpResData> CREATOR = new Creator<DmpResData>() {

        public DmpResData createFromParcel(Parcel source) {
            return new DmpResData(source);
        }

        public DmpResData[] newArray(int size) {
            return new DmpResData[size];
        }
    };

    public DmpResData() {

    }

    private DmpResData(Parcel source) {
        readFromParcel(source);
    }

    /**
     * Sets hasDtcpFlag from bit 2 of the third hex digit of the DLNA.ORG_FLAGS value.
     */
    private void parseFlags() {
        int flagIndex = protocolInfo.indexOf(FLAGS_PARAM_KEY);
        // Without the key, hasDtcpFlag keeps its previous value (false for a new object). The
        // value runs to the next ';' or to the end of the string.
        if (flagIndex >= 0) {
            int flagStartIndex = flagIndex + FLAGS_PARAM_KEY.length();
            int flagEndIndex = protocolInfo.indexOf(";", flagStartIndex);
            if (flagEndIndex < 0) {
                flagEndIndex = protocolInfo.length();
            }
            String flags = protocolInfo.substring(flagStartIndex, flagEndIndex);
            // Example: flags 01700000 give digit 7 at index 2, and 7 >> 2 & 1 is 1, so hasDtcpFlag
            // becomes true; digit 3 gives 0 and false. A value shorter than three characters makes
            // substring throw.
            String dtcpFlagStr = flags.substring(2, 3);
            int dtcpFlag = Integer.parseInt(dtcpFlagStr, 16);
            dtcpFlag = (dtcpFlag >> 2) & 1;
            if (dtcpFlag > 0) {
                hasDtcpFlag = true;
            } else {
                hasDtcpFlag = false;
            }
        }
    }

    private void parseResourceType() {
        String pnparamToken = null;
        // DLNA.ORG_PN is used when both keys are present. The value runs to the next ';' or to the
        // end of the string.
        if (protocolInfo.indexOf(PN_PARAM_KEY) >= 0) {
            pnparamToken = PN_PARAM_KEY;
        } else if (protocolInfo.indexOf(DTV_PN_PARAM_KEY) >= 0) {
            pnparamToken = DTV_PN_PARAM_KEY;
        }
        ContentFormat resType = ContentFormat.UNKNOWN;
        if (pnparamToken != null) {
            int pnIndex = protocolInfo.indexOf(pnparamToken);
            pnIndex += pnparamToken.length();
            int pnEndIndex = protocolInfo.indexOf(";", pnIndex);
            if (pnEndIndex < 0) {
                pnEndIndex = protocolInfo.length();
            }
            String pnValue = protocolInfo.substring(pnIndex, pnEndIndex);
            // The thumbnail check runs first, so a profile containing both JPEG_TN and DTCP_
            // counts as JPEG_TN. A profile with neither, or no profile key at all, gives UNKNOWN.
            // For example, DLNA.ORG_PN=DTCP_ABC;... yields DTCP.
            if (pnValue.indexOf(JPEG_THUMB_TOKEN) >= 0) {
                resType = ContentFormat.JPEG_TN;
            } else if (pnValue.indexOf(DTCP_PREFIX) >= 0) {
                resType = ContentFormat.DTCP;
            }
        }
        setResourceType(resType);
    }

    private void checkDtcp() {
        // Needs parseResourceType and parseMediaType to have run first. Either a DTCP profile or
        // the application/x-dtcp1 MIME type marks the resource as DTCP.
        isDtcp = false;
        if (this.getResourceType() == ContentFormat.DTCP) {
            isDtcp = true;
        } else {
            String mimeType = getMimeType();
            if (mimeType.equals(DTCP_MIME_TYPE)) {
                isDtcp = true;
            }
        }
    }

    private void parseMediaType() {
        FileCategory type = null;
        String token = null;
        // Prefixes are matched with a leading ':' so only a field start counts, tested in the
        // order image, audio, video, application. When none matches, mediaKind and mimeType keep
        // their earlier values.
        if (protocolInfo.indexOf(":" + IMAGE_MIME_PREFIX) >= 0) {
            token = IMAGE_MIME_PREFIX;
            type = FileCategory.IMAGE;
            setMediaKind(type);
        } else if (protocolInfo.indexOf(":" + AUDIO_MIME_PREFIX) >= 0) {
            token = AUDIO_MIME_PREFIX;
            type = FileCategory.AUDIO;
            setMediaKind(type);
        } else if (protocolInfo.indexOf(":" + VIDEO_MIME_PREFIX) >= 0) {
            token = VIDEO_MIME_PREFIX;
            type = FileCategory.VIDEO;
            setMediaKind(type);
        } else if (protocolInfo.indexOf(":" + APPLICATION_MIME_PREFIX) >= 0) {
            token = APPLICATION_MIME_PREFIX;
            type = FileCategory.VIDEO;
            setMediaKind(type);
        }
        if (token != null) {
            // Example: http-get:*:video/mpeg:DLNA.ORG_PN=... yields video/mpeg. In
            // http-get:*:application/x-dtcp1;CONTENTFORMAT=video/mpeg:... the inner video/ follows
            // '=' rather than ':', so application/ matches, and the result is application/x-dtcp1
            // with its ';' parameters dropped.
            int tokenStartIndex = protocolInfo.indexOf(token);
            int tokenEndIndex;
            // application/ types end at the next ';', the others at the next ':'
            if (token.equals(APPLICATION_MIME_PREFIX)) {
                tokenEndIndex = protocolInfo.indexOf(";", tokenStartIndex);
            } else {
                tokenEndIndex = protocolInfo.indexOf(":", tokenStartIndex);
            }
            String mimetype = protocolInfo.substring(tokenStartIndex, tokenEndIndex);
            setMimeType(mimetype);
        }
    }

    /**
     * checkDtcp reads the resource type and MIME type, and checkVideoTs reads mediaKind and
     * mimeType, so both parsers must run before them. parseResolution uses the separately set
     * resolution string, so setResolution must be called before setProtocolInfo for
     * resolutionClass to reflect it.
     */
    private void parseAll() {
        parseResourceType();
        parseMediaType();
        parseSeekType();
        parseResolution();
        checkDtcp();
        checkVideoTs();
        parseFlags();
    }

    private void parseResolution() {
        // Only the exact strings 640x360 and 1280x720 map to VGA and HD; anything else, including
        // null, becomes UNKNOWN.
        VideoResolution resolutionClass = null;
        if (resolution != null) {
            if (resolution.equals(VGA_RESOLUTION)) {
                resolutionClass = VideoResolution.VGA;
            } else if (resolution.equals(HD_RESOLUTION)) {
                resolutionClass = VideoResolution.HD;
            } else {
                resolutionClass = VideoResolution.UNKNOWN;
            }
        } else {
            resolutionClass = VideoResolution.UNKNOWN;
        }
        this.resolutionClass = resolutionClass;
    }

    private void parseSeekType() {
        int opIndex = protocolInfo.indexOf(OP_PARAM_KEY);
        SeekMode type = SeekMode.UNKNOWN;
        if (opIndex >= 0) {
            int opIndexEnd = opIndex + OP_PARAM_KEY.length();
            int opValueEnd = protocolInfo.indexOf(";", opIndexEnd);
            String op = null;
            // opIndexEnd lies past the key, so a found ';' always has a positive index. Without
            // one, the value runs to the end. Example: DLNA.ORG_OP=01;... gives BYTE_RANGE, 10
            // gives TIME_BASE and 11 gives BYTE_AND_TIME; other values or a missing key give
            // UNKNOWN.
            if (opValueEnd > 0) {
                op = protocolInfo.substring(opIndexEnd, opValueEnd);
            } else {
                op = protocolInfo.substring(opIndexEnd);
            }
            if (op.equals(OP_BYTE_RANGE)) {
                type = SeekMode.BYTE_RANGE;
            } else if (op.equals(OP_TIME_BASE)) {
                type = SeekMode.TIME_BASE;
            } else if (op.equals(OP_BYTE_AND_TIME)) {
                type = SeekMode.BYTE_AND_TIME;
            } else {
                type = SeekMode.UNKNOWN;
            }
        }
        setSeekType(type);
    }

    private void checkVideoTs() {
        isVideoTs = false;
        // Only VIDEO resources, application/ types included, are tested. A MIME type containing
        // /vnd.dlna.mpeg-tts or /mpeg, such as video/mpeg, sets isVideoTs.
        if (mediaKind == FileCategory.VIDEO) {
            if (mimeType.indexOf(MPEG_TS_MIME) >= 0 || mimeType.indexOf(MPEG_MIME) >= 0) {
                isVideoTs = true;
            }
        }
    }

    public void setResolution(String resolution) {
        this.resolution = resolution;
    }

    public void setVgaContentUri(String vgaContentUri) {
        this.vgaContentUri = vgaContentUri;
    }

    public void setSeekType(SeekMode type) {
        this.seekType = type;
    }

    public void setOrgPnDtvPn(String orgPnDtvPn) {
        this.orgPnDtvPn = orgPnDtvPn;
    }

    public void setParentContentId(String parentContentId) {
        this.parentContentId = parentContentId;
    }

    public int describeContents() {
        return 0;
    }

    public String getDuration() {
        return duration;
    }

    public String getContentUri() {
        return contentUri;
    }

    public String getVgaProtocolInfo() {
        return vgaProtocolInfo;
    }

    public String getMimeType() {
        return mimeType;
    }

    public ContentFormat getResourceType() {
        return resourceType;
    }

    public String getProtocolInfo() {
        return protocolInfo;
    }

    public String getVgaContentUri() {
        return vgaContentUri;
    }

    public String getOrgPnDtvPn() {
        return orgPnDtvPn;
    }

    public String getParentContentId() {
        return parentContentId;
    }

    public void readFromParcel(Parcel in) {
        // Reads in the same order writeToParcel writes. setProtocolInfo runs parseAll and rebuilds
        // the derived fields that are not parcelled; the resolutionClass computed there is then
        // replaced by the stored ordinal.
        setProtocolInfo(in.readString());
        parentContentId = in.readString();
        vgaProtocolInfo = in.readString();
        orgPnDtvPn = in.readString();
        duration = in.readString();
        bitRate = in.readInt();
        resolution = in.readString();
        vgaContentUri = in.readString();
        contentUri = in.readString();
        int resIdx = in.readInt();
        VideoResolution[] res = VideoResolution.class.getEnumConstants();
        // The ordinal indexes the enum constants, so writer and reader must share the same
        // VideoResolution constant order.
        resolutionClass = res[resIdx];
    }

    public void setBitRate(String bitRate) {
        if (bitRate != null) {
            // A null string leaves the earlier bit rate, 0 by default; a non-numeric one throws
            // NumberFormatException.
            this.bitRate = Integer.valueOf(bitRate);
        }
    }

    public void setDuration(String duration) {
        // A missing duration is stored as 0, so getDuration is non-null after this setter runs.
        if (duration == null) {
            duration = "0";
        }
        this.duration = duration;
    }

    public void setContentUri(String contentUri) {
        this.contentUri = contentUri;
    }

    public void setMediaKind(FileCategory mediaKind) {
        this.mediaKind = mediaKind;
    }

    public void setVgaProtocolInfo(String vgaProtocolInfo) {
        this.vgaProtocolInfo = vgaProtocolInfo;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public void setResourceType(ContentFormat resourceType) {
        this.resourceType = resourceType;
    }

    public void setProtocolInfo(String protocolInfo) {
        // Each call reparses the whole string and overwrites the derived fields. The value must be
        // non-null because the parsers call indexOf on it.
        this.protocolInfo = protocolInfo;
        parseAll();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(protocolInfo);
        dest.writeString(parentContentId);
        dest.writeString(vgaProtocolInfo);
        dest.writeString(orgPnDtvPn);
        dest.writeString(duration);
        dest.writeInt(bitRate);
        dest.writeString(resolution);
        dest.writeString(vgaContentUri);
        dest.writeString(contentUri);
        // resolutionClass is set only by parseAll or readFromParcel, so setProtocolInfo must have
        // run before writing.
        int resIdx = resolutionClass.ordinal();
        dest.writeInt(resIdx);
    }
}
