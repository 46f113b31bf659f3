/*
 * Holds a control point's view of a renderer's playback: instance id, playback state, last action
 * status, speed, track count and position, duration, URL, allowed speeds and commands, seek mode
 * and current content. Incoming notifications are folded in through isSameAs, which copies only
 * the fields the sender filled in, treating -1, NONE, null and a zero rate as "not set". The
 * object also crosses Android Parcels: writeToParcel and readFromParcel must keep exactly the same
 * field order, and the two enums travel as small integer codes where -1 means NONE.
 */
package com.zennolor.ap.tv.vieraremote3.dlna.dmc;

import android.os.Parcel;
import android.os.Parcelable;

import com.zennolor.ap.tv.vieraremote3.data.NotifyData;
import com.zennolor.ap.tv.vieraremote3.dlna.dmp.DmpContentsData;

import java.io.Serializable;
import java.util.ArrayList;

import app.media2.PlaybackCommand;
import app.media2.PlaybackState;
import app.media2.SeekMode;

/**
 * ControlPointが持つ、DMR(TV)の再生制御状態を表すクラス
 */
public class DmrTransportNotifyData extends NotifyData {

	/**
	 * 再生速度状態を保持するクラス<br>
	 * 表示用文字列、変換後の数値を保持する。
	 */
	public static class PlaySpeed implements Serializable {

		/**
		 * 表示文字列
		 */
		public String value = "0";

		/**
		 * 数値計算用の変換後の数値
		 */
		public float rate = 0.0f;
	}

	/**
	 * インスタンスID
	 */
	private int id = -1;

	/**
	 * 再生状態
	 */
	private PlaybackState transportState = PlaybackState.NONE;

	/**
	 * 直近の操作結果
	 */
	private String status = "";

	/**
	 * 現在の再生速度
	 */
	private PlaySpeed speed = new PlaySpeed();

	/**
	 * 保持しているリストの項目数。
	 */
	private int trackCount = -1;

	/**
	 * 保持リストの中で現在再生している項目の位置。
	 */
	private int currentTrack = -1;

	/**
	 * リストの中で再生中のもの（currentTrack）の、総再生時間。
	 */
	private String duration = "";

	/**
	 * URL
	 */
	private String url = "";

	/**
	 * 現在の再生に対応した再生速度
	 */
	private ArrayList<PlaySpeed> controlPlaySpeeds = null;

	/**
	 * シーク種別
	 */
	private SeekMode seekType = SeekMode.NONE;

	/**
	 * 現在の再生に対応するコマンド
	 */
	private ArrayList<PlaybackCommand> controlTypes = null;

	/**
	 * 現在のコンテンツデータ
	 */
	private DmpContentsData contents = null;

	/**
	 * CREATORとの紐付け
	 */
	public static final Parcelable.Creator<DmrTransportNotifyData> CREATOR = new Parcelable.Creator<DmrTransportNotifyData>() {

		// Android's Parcelable machinery calls this to rebuild an instance from a Parcel; it hands
		// off to the private constructor, which reads the fields back in writeToParcel's order.
		@Override
		public DmrTransportNotifyData createFromParcel(Parcel source) {
			return new DmrTransportNotifyData(source);
		}

		@Override
		public DmrTransportNotifyData[] newArray(int size) {
			// Only allocates the array; every element starts as null.
			return new DmrTransportNotifyData[size];
		}
	};

	/**
	 * 初期値で生成する
	 */
	public DmrTransportNotifyData() {
	}

	/**
	 * 受信した値を反映させる
	 * @param newData 更新結果にあるNotifyData
	 * @return 同じ型のデータであればtrue
	 */
	@Override
	public boolean isSameAs(NotifyData newData) {

		//違うタイプの場合は処理しない
		if (!(newData instanceof DmrTransportNotifyData)) {
			// Returning false tells the caller nothing was merged, and this object is left
			// unchanged.
			return false;
		}
		DmrTransportNotifyData newAsData = (DmrTransportNotifyData)newData;

		//notifyDataは受信した値で上書き
		if (newAsData.getId() >= 0) {
			// Each field below is copied only when the incoming value differs from its unset
			// marker. For example, a notification carrying only transportState = PLAYING, with id
			// still -1, updates the state and keeps the id already held.
			this.id = newAsData.getId();
		}
		if (newAsData.getTransportState() != PlaybackState.NONE) {
			this.transportState = newAsData.getTransportState();
		}
		if (newAsData.getStatus() != null) {
			this.status = newAsData.getStatus();
		}
		// A rate of exactly 0.0 counts as unset, so an incoming speed with rate zero never
		// replaces the held one, even if its value string differs. When it is taken, the PlaySpeed
		// object itself is stored rather than a copy.
		if (newAsData.getSpeed().rate != 0.0f) {
			this.speed = newAsData.getSpeed();
		}
		if (newAsData.getTrackCount() >= 0) {
			this.trackCount = newAsData.getTrackCount();
		}
		if (newAsData.getCurrentTrack() >= 0) {
			this.currentTrack = newAsData.getCurrentTrack();
		}
		if (newAsData.getDuration() != null) {
			this.duration = newAsData.getDuration();
		}
		if (newAsData.getUrl() != null) {
			this.url = newAsData.getUrl();
		}
		// Lists and contents are stored by reference, so later changes the sender makes to its
		// list also show up here.
		if (newAsData.getControlPlaySpeeds() != null) {
			this.controlPlaySpeeds = newAsData.getControlPlaySpeeds();
		}
		if (newAsData.getSeekType() != SeekMode.NONE) {
			this.seekType = newAsData.getSeekType();
		}
		if (newAsData.getControlTypes() != null) {
			this.controlTypes = newAsData.getControlTypes();
		}
		if (newAsData.getContents() != null) {
			this.contents = newAsData.getContents();
		}
		// True means the type matched and the merge ran, whether or not any field actually
		// changed.
		return true;

	}

	/**
	 * 再生速度制御リスト
	 * @return 再生速度制御リスト
	 */
	public ArrayList<PlaySpeed> getControlPlaySpeeds() {
		return this.controlPlaySpeeds;
	}

	/**
	 * 再生コントロールタイプリスト
	 * @return 再生コントロールタイプリスト
	 */
	public ArrayList<PlaybackCommand> getControlTypes() {
		return this.controlTypes;
	}

	@Override
	public int describeContents() {
		// Zero means the parcel carries no special objects such as file descriptors.
		return 0;
	}

	/**
	 * 保持リストの中で現在再生している項目の位置。
	 * @return 保持リストの中で現在再生している項目の位置。
	 */
	public int getCurrentTrack() {
		return this.currentTrack;
	}

	/**
	 * Durationを返す
	 * @return Duration
	 */
	public String getDuration() {
		return this.duration;
	}

	/**
	 * URLを返す
	 * @return URL
	 */
	public String getUrl() {
		return this.url;
	}
	/**
	 * DMPContentsを返す
	 * @return DMPContents
	 */
	public DmpContentsData getContents() {
		return this.contents;
	}

	/**
	 * インスタンスIDを返す
	 * @return インスタンスID
	 */
	public int getId() {
		return this.id;
	}

	/**
	 * 保持しているリストの項目数。
	 * @return 現在のリスト項目数。
	 */
	public int getTrackCount() {
		return this.trackCount;
	}

	/**
	 * 現在の再生速度
	 * @return 現在の再生速度
	 */
	public PlaySpeed getSpeed() {
		return this.speed;
	}

	/**
	 * シーク種別
	 * @return SeekType
	 */
	public SeekMode getSeekType() {
		return this.seekType;
	}

	/**
	 * 再生状態
	 * @return 再生状態
	 */
	public PlaybackState getTransportState() {
		return this.transportState;
	}

	/**
	 * @return Get result of latest transport action
	 */
	public String getStatus() {
		return this.status;
	}



	/**
	 * 再生速度制御リスト
	 * @param controlPlaySpeeds 再生速度制御リスト
	 */
	public void setControlPlaySpeeds(ArrayList<PlaySpeed> controlPlaySpeeds) {
		this.controlPlaySpeeds = controlPlaySpeeds;
	}

	/**
	 * 再生コントロールリスト
	 * @param controlTypes 再生コントロールリスト
	 */
	public void setControlTypes(ArrayList<PlaybackCommand> controlTypes) {
		this.controlTypes = controlTypes;
	}

	/**
	 * CurentTrackを設定
	 * @param currentTrack currentTrack
	 */
	public void setCurrentTrack(int currentTrack) {
		this.currentTrack = currentTrack;
	}

	/**
	 * Durationを設定
	 * @param duration duration
	 */
	public void setDuration(String duration) {
		this.duration = duration;
	}

	/**
	 * URLを設定
	 * @param url url
	 */
	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * Contentsを設定
	 * @param contents contents
	 */
	public void setContents(DmpContentsData contents) {
		this.contents = contents;
	}

	/**
	 * Dumpを出力
	 * @return Dump result
	 */
	@Override
	public String toString() {

		//基本情報
		String result = String.format("[ %s ] ID: %d, State: %s, Status: %s, Speed: %s, Track: %d, CurrentTrack: %d, Duration: %s, URL: %s, , SeekType: %s" , 
			DmrTransportNotifyData.class.getSimpleName(), this.id, transportState.toString(), status, speed.toString(), trackCount, currentTrack, duration, url, seekType.toString());

		//GetControlPlaySpeed分
		if (controlPlaySpeeds != null && !controlPlaySpeeds.isEmpty()) {
			// The list sections are appended only when non-empty, and each entry is followed by a
			// space. For example, speeds "1" and "2" give ", ControlPlaySpeed: 1 2 ".
			result += ", ControlPlaySpeed: ";
			for (PlaySpeed item: controlPlaySpeeds) {
				result += item.value + " ";
			}
		}
		//GetControlType分
		if (controlTypes != null && !controlTypes.isEmpty()) {
			result += ", ControlType: ";
			for (PlaybackCommand item: controlTypes) {
				result += String.format("%s ", item.toString());
			}
		}

		return result;

	}

	/**
	 * インスタンスIDを設定
	 * @param id インスタンスID
	 */
	public void setId(int id) {
		this.id = id;
	}

	/**
	 * 保持しているリストの項目数。
	 * @param size リストの項目数。
	 */
	public void setTrackCount(int size) {
		this.trackCount = size;
	}

	/**
	 * 現在の再生速度
	 * @param speed 現在の再生速度
	 */
	public void setSpeed(PlaySpeed speed) {
		this.speed = speed;
	}

	/**
	 * Parcelへ書き込む
	 * @param dest 書き込み
	 * @param flags flags
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {

		//基本パラメータ
		dest.writeInt(this.id);
		// Speed is flattened into its value string followed by its rate. readFromParcel writes
		// both back into the speed object already held instead of creating a new one.
		dest.writeString(this.speed.value);
		dest.writeFloat(this.speed.rate);
		dest.writeInt(this.trackCount);
		dest.writeInt(this.currentTrack);
		dest.writeString(this.status);
		dest.writeString(this.duration);
		dest.writeString(this.url);

		//リスト
		dest.writeList(this.controlPlaySpeeds);
		// writeList needs elements a Parcel can write; PlaySpeed qualifies because it is
		// Serializable.
		dest.writeList(this.controlTypes);
		// A null contents writes a null marker, and readParcelable returns null for it.
		dest.writeParcelable(this.contents, flags);

		// State codes are STOPPED 0, PLAYING 1 and PAUSED_PLAYBACK 2. Every other state, including
		// NONE, is written as -1 and comes back as NONE.
		switch (this.transportState) {
		case STOPPED:
			dest.writeInt(0);
			break;
		case PLAYING:
			dest.writeInt(1);
			break;
		case PAUSED_PLAYBACK:
			dest.writeInt(2);
			break;
		default:
			dest.writeInt(-1);
			break;
		}

		// Seek codes are TIME_SEEK 0, BYTE_SEEK 1 and TIME_BYTE_SEEK 2. Anything else is written
		// as -1 and comes back as NONE.
		switch (this.seekType) {
		case TIME_SEEK:
			dest.writeInt(0);
			break;
		case BYTE_SEEK:
			dest.writeInt(1);
			break;
		case TIME_BYTE_SEEK:
			dest.writeInt(2);
			break;
		default:
			dest.writeInt(-1);
			break;
		}

	}

	/**
	 * Parcelable用のコンストラクタ
	 * @param in ソースからの読み込み
	 */
	private DmrTransportNotifyData(Parcel in) {

		// writeToParcel writes only this class's fields, so the superclass reads nothing here;
		// its parcel constructor would call readFromParcel before the field initializers run.
		super();

		//parcelable
		this.readFromParcel(in);

	}

	/**
	 * parcel用読み込み
	 * @param in ソース
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void readFromParcel(Parcel in) {

		// Reads must mirror writeToParcel exactly: id, speed value, speed rate, trackCount,
		// currentTrack, status, duration, url, the two lists, contents, state code, then seek
		// code. Reordering either side shifts every later field.
		this.id = in.readInt();
		this.speed.value = in.readString();
		this.speed.rate = in.readFloat();
		this.trackCount = in.readInt();
		this.currentTrack = in.readInt();
		this.status = in.readString();
		this.duration = in.readString();
		this.url = in.readString();

		//リスト系
		this.controlPlaySpeeds = in.readArrayList(DmrTransportNotifyData.class.getClassLoader());
		// Both lists are read with this class's loader, which must be able to resolve the
		// PlaySpeed and PlaybackCommand elements written earlier.
		this.controlTypes = in.readArrayList(DmrTransportNotifyData.class.getClassLoader());
		this.contents = in.readParcelable(DmpContentsData.class.getClassLoader());

		// Codes other than 0, 1 and 2, including -1, fall to default and yield NONE.
		int temp = in.readInt();
		switch (temp) {
		case 0:
			this.transportState = PlaybackState.STOPPED;
			break;
		case 1:
			this.transportState = PlaybackState.PLAYING;
			break;
		case 2:
			this.transportState = PlaybackState.PAUSED_PLAYBACK;
			break;
		default:
			this.transportState = PlaybackState.NONE;
		}

		// Uses the same code table as writeToParcel's seek switch; any unknown integer becomes
		// NONE.
		temp = in.readInt();
		switch (temp) {
		case 0:
			this.seekType = SeekMode.TIME_SEEK;
			break;
		case 1:
			this.seekType = SeekMode.BYTE_SEEK;
			break;
		case 2:
			this.seekType = SeekMode.TIME_BYTE_SEEK;
			break;
		default:
			this.seekType = SeekMode.NONE;
		}

	}

	/**
	 * 再生状態
	 * @param state 再生状態
	 */
	public void setTransportState(PlaybackState state) {
		// Setting NONE here makes this field count as unset when this object is later merged into
		// another through isSameAs.
		this.transportState = state;
	}

	/**
	 * StatusState
	 * @param status 現在のステータス
	 */
	public void setStatus(String status) {
		// A null status is skipped by isSameAs on the receiving side, while an empty string is
		// copied over.
		this.status = status;
	}

}
