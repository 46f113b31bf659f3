/*
 * Holds a control point's view of a renderer's audio: instance id, mute state and its channel,
 * volume and its channel, and a name and level for each of the main, rear, center and subwoofer
 * channels. isSameAs merges a received notification field by field, skipping any string that is
 * null, any id or level below zero, and a mute of NONE. The object also crosses Android Parcels,
 * so writeToParcel and readFromParcel must keep the same order. Mute travels as 1 for ON, 0 for
 * OFF and -1 otherwise.
 */
package com.zennolor.ap.tv.vieraremote3.dlna.dmc;

import android.os.Parcel;
import android.os.Parcelable;

import com.zennolor.ap.tv.vieraremote3.data.NotifyData;

import app.media2.ToggleState;

/**
 * ControlPointが持つ、DMR(TV)のVolume状態を表すクラス
 */
public class DmrVolumeNotifyData extends NotifyData {


	/**
	 * INSTANCE_ID
	 */
	private int id = -1;

	/**
	 * Mute状態を操作するチャネル
	 */
	private String muteChannel;

	/**
	 * Mute状態（ON/OFF）
	 */
	private ToggleState mute = ToggleState.NONE;

	/**
	 * 音量状態を操作するチャネル
	 */
	private String volumeChannel;

	/**
	 * 音量
	 */
	private int volume = -1;

	/**
	 * チャネル名
	 */
	private String channelName;

	/**
	 * チャネルレベル
	 */
	private int channelLevel = -1;

	/**
	 * リアチャネル名
	 */
	private String rearChannelName = null;

	/**
	 * リアチャネルレベル
	 */
	private int rearChannelLevel = -1;

	/**
	 * センターチャネル名
	 */
	private String centerChannelName;

	/**
	 * センターチャネルレベル
	 */
	private int centerChannelLevel = -1;

	/**
	 * サブウーファ名
	 */
	private String subwooferName = null;

	/**
	 * サブウーファレベル
	 */
	private int subwooferLevel = -1;

	/**
	 * CREATOR
	 */
	public static final Parcelable.Creator<DmrVolumeNotifyData> CREATOR = new Parcelable.Creator<DmrVolumeNotifyData>() {

		@Override
		public DmrVolumeNotifyData createFromParcel(Parcel source) {
			// Hands off to the private constructor, which reads the fields back in writeToParcel's
			// order.
			return new DmrVolumeNotifyData(source);
		}

		@Override
		public DmrVolumeNotifyData[] newArray(int size) {
			return new DmrVolumeNotifyData[size];
		}
	};

	/**
	 * 初期値で生成する
	 */
	public DmrVolumeNotifyData() {
	}

	/**
	 * There is no range check; a negative volume set here is treated as unset when this object is
	 * merged into another.
	 */
	public void setVolume(int volume) {
		this.volume  = volume;
	}

	/**
	 * A null channel counts as unset in isSameAs, so it never overwrites the receiver's channel.
	 */
	public void setVolumeChannel(String channel) {
		this.volumeChannel = channel;
	}

	@Override
	public boolean isSameAs(NotifyData newData) {

		//違うタイプの場合は処理しない
		if (!(newData instanceof DmrVolumeNotifyData)) {
			// Returning false leaves this object untouched and tells the caller the data was not
			// merged.
			return false;
		}
		DmrVolumeNotifyData newAsData = (DmrVolumeNotifyData)newData;

		//notifyDataは受信した値で上書き
		if (newAsData.getId() >= 0) {
			// For example, an incoming object with volume 25 and every other field at its default
			// changes only the volume; id, mute, channels and levels keep their held values.
			this.id = newAsData.getId();
		}
		if (newAsData.getMuteChannel() != null) {
			this.muteChannel = newAsData.getMuteChannel();
		}
		if (newAsData.getMute() != ToggleState.NONE) {
			this.mute = newAsData.getMute();
		}
		if (newAsData.getVolumeChannel() != null) {
			this.volumeChannel = newAsData.getVolumeChannel();
		}
		// The check is >= 0, so a volume of 0 is a real value and is copied; only negative values
		// are skipped.
		if (newAsData.getVolume() >= 0) {
			this.volume = newAsData.getVolume();
		}
		if (newAsData.getChannelName() != null) {
			this.channelName = newAsData.getChannelName();
		}
		if (newAsData.getChannelLevel() >= 0) {
			this.channelLevel = newAsData.getChannelLevel();
		}
		if (newAsData.getRearChannelName() != null) {
			this.rearChannelName = newAsData.getRearChannelName();
		}
		if (newAsData.getRearChannelLevel() >= 0) {
			this.rearChannelLevel = newAsData.getRearChannelLevel();
		}
		if (newAsData.getCenterChannelName() != null) {
			this.centerChannelName = newAsData.getCenterChannelName();
		}
		if (newAsData.getCenterChannelLevel() >= 0) {
			this.centerChannelLevel = newAsData.getCenterChannelLevel();
		}
		if (newAsData.getSubwooferName() != null) {
			this.subwooferName = newAsData.getSubwooferName();
		}
		if (newAsData.getSubwooferLevel() >= 0) {
			this.subwooferLevel = newAsData.getSubwooferLevel();
		}
		// True once the type matches, even if no field differed.
		return true;
	}


	/**
	 * チャネルレベル
	 * @return int
	 */
	public int getChannelLevel() {
		return this.channelLevel;
	}

	/**
	 * チャネル名
	 * @return String
	 */
	public String getChannelName() {
		return this.channelName;
	}

	@Override
	public int describeContents() {
		// Zero means the parcel carries no special objects such as file descriptors.
		return 0;
	}


	/**
	 * リアチャネルレベル
	 * @return int
	 */
	public int getRearChannelLevel() {
		return this.rearChannelLevel;
	}

	/**
	 * リアチャネル名
	 * @return String
	 */
	public String getRearChannelName() {
		return this.rearChannelName;
	}

	/**
	 * INSTANCE_ID
	 * @return int 
	 */
	public int getId() {
		return this.id;
	}

	/**
	 * Muteの状態（ON/OFF）
	 * @return ToggleState
	 */
	public ToggleState getMute() {
		return this.mute;
	}

	/**
	 * Mute状態を操作するチャネル
	 * @return String
	 */
	public String getMuteChannel() {
		return this.muteChannel;
	}

	/**
	 * サブウーファレベル
	 * @return int 
	 */
	public int getSubwooferLevel() {
		return this.subwooferLevel;
	}

	/**
	 * サブウーファ名
	 * @return String 
	 */
	public String getSubwooferName() {
		return this.subwooferName;
	}

	/**
	 * センターチャネルレベル
	 * @return int
	 */
	public int getCenterChannelLevel() {
		return this.centerChannelLevel;
	}

	/**
	 * センターチャネル名
	 * @return String
	 */
	public String getCenterChannelName() {
		return this.centerChannelName;
	}

	/**
	 * 音量
	 * @return int
	 */
	public int getVolume() {
		return this.volume;
	}

	/**
	 * 音量状態を操作するチャネル
	 * @return String 
	 */
	public String getVolumeChannel() {
		return this.volumeChannel;
	}

	/**
	 * チャネルレベル
	 * @param channelLevel チャネルレベル
	 */
	public void setChannelLevel(int channelLevel) {
		this.channelLevel = channelLevel;
	}

	/**
	 * チャネル名
	 * @param channelName チャネル名
	 */
	public void setChannelName(String channelName) {
		this.channelName = channelName;
	}

	/**
	 * リアチャネルレベル
	 * @param rearChannelLevel リアチャネルレベル
	 */
	public void setRearChannelLevel(int rearChannelLevel) {
		this.rearChannelLevel = rearChannelLevel;
	}

	/**
	 * リアチャネル名
	 * @param rearChannelName リアチャネル名
	 */
	public void setRearChannelName(String rearChannelName) {
		this.rearChannelName = rearChannelName;
	}

	/**
	 * インスタンスID
	 * @param id インスタンスID
	 */
	public void setId(int id) {
		this.id = id;
	}

	/**
	 * Dump情報用のtoString
	 * @return String 
	 */
	@Override
	public String toString() {
		// Reports only the id, mute, volume and their channels; the channel names and levels are
		// left out of the dump.
		return String.format("[ %s ] ID: %d, MuteChannel: %s, Mute: %s, VolumeChannel: %s, Volume: %d", 
			DmrVolumeNotifyData.class.getSimpleName(), this.id, this.muteChannel, this.mute.toString(), this.volumeChannel, this.volume);
	}

	/**
	 * Mute状態（ON/OFF）
	 * @param mute ON/OFF
	 */
	public void setMute(ToggleState mute) {
		// NONE counts as unset in isSameAs and is written to a Parcel as -1.
		this.mute = mute;
	}

	/**
	 * Mute状態を操作するチャネル
	 * @param channelName チャネル名
	 */
	public void setMuteChannel(String channelName) {
		this.muteChannel = channelName;
	}

	/**
	 * サブウーファレベル
	 * @param subwooferLevel サブウーファレベル
	 */
	public void setSubwooferLevel(int subwooferLevel) {
		this.subwooferLevel = subwooferLevel;
	}


	/**
	 * サブウーファ名
	 * @param subwooferName サブウーファ名
	 */
	public void setSubwooferName(String subwooferName) {
		this.subwooferName = subwooferName;
	}

	/**
	 * センターチャネルレベル
	 * @param centerChannelLevel センターチャネルレベル
	 */
	public void setCenterChannelLevel(int centerChannelLevel) {
		this.centerChannelLevel = centerChannelLevel;
	}

	/**
	 * センターチャネル名
	 * @param centerChannelName センターチャネル名
	 */
	public void setCenterChannelName(String centerChannelName) {
		this.centerChannelName = centerChannelName;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {

		//int
		dest.writeInt(this.id);

		//string
		dest.writeString(this.muteChannel);
		dest.writeString(this.volumeChannel);

		//value
		dest.writeInt(this.volume);

		//toggle
		switch (this.mute) {
		// ON becomes 1, OFF becomes 0, and NONE falls to -1; readFromParcel maps these codes back
		// the same way.
		case ON:
			dest.writeInt(1);
			break;
		case OFF:
			dest.writeInt(0);
			break;
		default:
			dest.writeInt(-1);
		}

		// The four named channels follow the mute code, each name before its level, in the order
		// readFromParcel expects.
		dest.writeString(this.channelName);
		dest.writeInt(this.channelLevel);
		dest.writeString(this.rearChannelName);
		dest.writeInt(this.rearChannelLevel);
		dest.writeString(this.centerChannelName);
		dest.writeInt(this.centerChannelLevel);
		dest.writeString(this.subwooferName);
		dest.writeInt(this.subwooferLevel);

	}

	//readParcel
	private DmrVolumeNotifyData(Parcel source) {

		super(source);
		// Field initializers have already run by this point, so the values read here replace
		// defaults such as -1 and NONE.
		this.readFromParcel(source);

	}

	@Override
	public void readFromParcel(Parcel in) {

		// Reads must follow writeToParcel's order: id, muteChannel, volumeChannel, volume, mute
		// code, then the four name and level pairs.
		this.id = in.readInt();

		this.muteChannel = in.readString();
		this.volumeChannel = in.readString();
		this.volume = in.readInt();

		// Any code other than 0 or 1, including -1, gives NONE.
		int resumeTemp = in.readInt();
		switch (resumeTemp) {
		case 0:
			this.mute = ToggleState.OFF;
			break;
		case 1:
			this.mute = ToggleState.ON;
			break;
		default:
			this.mute = ToggleState.NONE;
			break;
		}

		// Each channel is read as its name, then its level: main, then rear, center and subwoofer,
		// matching writeToParcel.
		this.channelName = in.readString();
		this.channelLevel = in.readInt();
		this.rearChannelName = in.readString();
		this.rearChannelLevel = in.readInt();
		this.centerChannelName = in.readString();
		this.centerChannelLevel = in.readInt();
		this.subwooferName = in.readString();
		this.subwooferLevel = in.readInt();

	}

}
