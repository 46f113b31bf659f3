/*
 * Holds one browsed content entry, either a container or an item, as a Parcelable. It adds to
 * ContentsData the entry's identifiers, tuner or recording source codes, channel and live-view
 * details, a network label and a list of DmpResData resources. Its own fields are written after
 * the superclass fields and read back in exactly the same order, so writeToParcel and
 * readFromParcel must always change together. Resources are appended one by one through
 * addResource and travel in the parcel as a list, each element rebuilding itself through
 * DmpResData's own parcel code.
 */
package com.zennolor.ap.tv.vieraremote3.dlna.dmp;

import android.net.Uri;
import android.os.Parcel;

import com.zennolor.ap.tv.vieraremote3.ElreliaRemoteApplication;
import com.zennolor.ap.tv.vieraremote3.data.ContentsData;
import com.zennolor.ap.tv.vieraremote3.provider.ElreliaRemoteProvider;

import java.util.ArrayList;

import app.remote.ContentsType;

public class DmpContentsData extends ContentsData {

	/**
	 * Content URI made by appending a fixed path to the provider's base URI; COLUMNS names the
	 * columns used with it.
	 */
	public static final Uri CONTENT_URI = Uri.parse(ElreliaRemoteProvider.CONTENT_URI + "/dmpcontentsdata");

	public static final String[] COLUMNS = { "_id", "contents_type", "container_source_type", "content_id",
        "parent_id", "title", "date", "content_source_type", "channel_number", "channel_name", "dtcp_contents",
        "live_view_ref_id", "live_view_update_id", "network_name", "not_view" };

	/**
	 * Rebuilds entries through the private constructor. Field initializers run before its body, so
	 * resources is an empty list by the time readFromParcel fills it.
	 */
	public static final Creator<DmpContentsData> CREATOR = new Creator<DmpContentsData>() {
		public DmpContentsData createFromParcel(Parcel source) {
			return new DmpContentsData(source);
		}

		public DmpContentsData[] newArray(int size) {
			return new DmpContentsData[size];
		}
	};

	private String id;

	private String parentId;

	private String channelName;

	private String dtcpContents;

	private String liveViewRefId;

	private String networkName;

	private int containerSourceType = 0; // 1 = TUNER, 2 = REC

	private int contentSourceType = 0; // 1 = TUNER, 2 = REC, 3 = MEDIA

	/**
	 * -1 means setChannelNumber was never called; it is parcelled unchanged.
	 */
	private int channelNumber = -1;
	
	private String liveViewSourceId;
	
	private int liveViewUpdateId;
	
	private String liveViewInfo;
	
    private boolean notView;

	/**
	 * This entry owns the list. It is written whole and refilled in place on read, so it must stay
	 * non-null.
	 */
	private ArrayList<DmpResData> resources = new ArrayList<DmpResData>();

	protected int resSize;

	private DmpContentsData(Parcel source) {
		readFromParcel(source);
	}

	public DmpContentsData(ContentsType type) {
        super(type, ContentsData.StorageLocation.TV);
    }

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Superclass fields come first, matching readFromParcel, which calls super.readFromParcel
		// before its own reads.
		super.writeToParcel(dest, flags);

		dest.writeInt(containerSourceType);
		dest.writeString(id);
		dest.writeString(parentId);
		dest.writeInt(contentSourceType);
		dest.writeInt(channelNumber);
		dest.writeString(channelName);
		dest.writeString(dtcpContents);
		dest.writeString(networkName);
		// The boolean travels as an int, and only 1 reads back as true.
		dest.writeInt(notView? 1 : 0);
		dest.writeString(liveViewRefId);
		dest.writeList(resources);
		dest.writeInt(liveViewUpdateId);
		dest.writeString(liveViewSourceId);
		dest.writeString(liveViewInfo);
	}

	@Override
	public void readFromParcel(Parcel source) {
		super.readFromParcel(source);

		containerSourceType = source.readInt();
		id = source.readString();
		parentId = source.readString();
		contentSourceType = source.readInt();
		channelNumber = source.readInt();
		channelName = source.readString();
		dtcpContents = source.readString();
		networkName = source.readString();
        notView = source.readInt() == 1? true:false;
		liveViewRefId = source.readString();
		// The elements are DmpResData, so the application's class loader is passed to let readList
		// find their CREATOR.
		source.readList(resources, ElreliaRemoteApplication.getInstance().getClassLoader());
		liveViewUpdateId = source.readInt();
		liveViewSourceId = source.readString();
		liveViewInfo = source.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public void addResource(DmpResData res) {
		resources.add(res);
	}

	public int getContentSourceType() {
		return contentSourceType;
	}

	public String getId() {
		return id;
	}

	public String getParentId() {
		return parentId;
	}

	public void setChannelName(String channelName) {
		this.channelName = channelName;
	}

	public void setChannelNumber(int channelNumber) {
		this.channelNumber = channelNumber;
	}

	public void setContentSourceType(int type) {
		this.contentSourceType = type;
	}

	public void setDtcpContents(String dtcpContents) {
		this.dtcpContents = dtcpContents;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setNotView(boolean notView) {
		this.notView = notView;
	}
	
	public void setLiveViewInfo(String liveViewInfo) {
		this.liveViewInfo = liveViewInfo;
	}

	public void setLiveViewSourceId(String liveViewSourceId) {
		this.liveViewSourceId = liveViewSourceId;
	}

	public void setLiveViewRefId(String liveViewRefId) {
		this.liveViewRefId = liveViewRefId;
	}

	@Override
	public String toString() {
		String kindstr = "ITEM";
		// Any kind other than CONTAINER prints as ITEM, and source codes outside the listed values
		// print as Unknown.
		if (kind == ContentsType.CONTENTS_TYPE_CONTAINER) {
			kindstr = "CONTAINER";
		}
		String cSourceStr = "Unknown";
		if (this.contentSourceType == 1) {
			cSourceStr = "Tunner";
		} else if (this.contentSourceType == 2) {
			cSourceStr = "Rec";
		} else if (this.contentSourceType == 3) {
			cSourceStr = "Media";
		}
		
		String sourceStr = "Unknown";
		if (this.containerSourceType == 1) {
			sourceStr = "Tunner";
		} else if (this.containerSourceType == 2) {
			sourceStr = "Rec";
		}
		
		// The NotView placeholder receives the notView flag and the ResSize placeholder receives the
		// number of resources in the list.
		return String.format(
				"[ %s ] ContentsType: %s, ContainerSource: %s, ID: %s, ParentID: %s, Title: %s, mDate: %s, ContentsSource:%s, ChannelNum: %d, ChannelName: %s, DTCP: %s, LiveViewId: %s, NetworkName: %s, NotView: %b, ResSize: %d",
				DmpContentsData.class.getSimpleName(), kindstr, sourceStr, id, parentId, title, getFormattedDate(),
				cSourceStr, channelNumber, channelName, dtcpContents, liveViewRefId, networkName, notView,
				resources.size());
	}

	/**
	 * Maps the ARIB codes ARIB_TB, ARIB_BS and ARIB_CS to short display labels and every other
	 * value to an empty string, so after this setter the stored name is non-null. A null argument
	 * throws NullPointerException from equals.
	 */
	public void setNetworkName(String networkName) {
		if (networkName.equals("ARIB_TB")) {
			networkName = "地上D";
		} else if (networkName.equals("ARIB_BS")) {
			networkName = "BS";
		} else if (networkName.equals("ARIB_CS")) {
			networkName = "CS";
		} else {
			networkName = "";
		}
		this.networkName = networkName;
	}

	public void setResSize(int res) {
		this.resSize = res;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}
}
