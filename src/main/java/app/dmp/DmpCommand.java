/*
 * Holds the parameters for one media-player request and runs it against the shared DLNAConnect
 * instance. execute dispatches on the opcode to a single connection method and returns that
 * method's int status. Callers set the fields an opcode reads before calling execute. Only
 * DMP_GETPORT and DMP_GETUPLOADINFO write anything back into the object (listenPort and
 * uploadInfo).
 */
package app.dmp;

import app.dlna.control.DlnaResultBase;
import com.zennolor.ap.tv.vieraremote3.jni.DLNAConnect;
import com.zennolor.ap.tv.vieraremote3.jni.DmpContentsResponse;

/**
 * One DLNA player request: set the opcode with setOpcode and fill the fields that opcode reads,
 * then call execute once.
 */
public class DmpCommand extends DlnaResultBase {
	
	/**
	 * Opcode values matched by the switch in execute. Any value outside 1 to 21 matches no case,
	 * so execute does nothing and returns 0.
	 */
	public final static int DMP_INIT = 1;
	public final static int DMP_TERMINATE = 2;
	public final static int DMP_SETCON = 3;
	public final static int DMP_GETBROWSE = 4;
	public final static int DMP_GETDRIVELIST = 5;
	public final static int DMP_GETSEARCH = 6;
	public final static int DMP_GETPORT = 7;
	public final static int DMP_SETROOT = 8;
	public final static int DMP_SETPLAYLIST = 9;
	public final static int DMP_SETPLAYCONT = 10; 
	public final static int DMP_SETPARAM = 11;
	public final static int DMP_PLAY = 12;
	public final static int DMP_STOP = 13;
	public final static int DMP_STOPCONTENTSTRANS = 14;
	public final static int DMP_SEEK = 15;
	public final static int DMP_SETCONTENTSSIZE = 16;
	public final static int DMP_GETVGAINFO = 17;
	public final static int DMP_ISPREPAREDDMP = 18;
	public final static int DMP_PAUSE = 19;
	public final static int DMP_UNPAUSE = 20;
	public final static int DMP_GETUPLOADINFO = 21;
	
	/**
	 * These fields are package-private and most have no setter in this class, so callers in
	 * app.dmp assign them directly before execute.
	 */
	String objectId;
	String browseFlag;
	String filter;
	int startIndex;
	int requestedCount;
	private String connectServer;
	String sortCriteria;
	/**
	 * Passed as the response argument to the browse, drive-list, search and VGA-info calls. It
	 * stays null unless package code assigns it.
	 */
	DmpContentsResponse contentsResponse;
	String searchCriteria;
	String searchFilter;
	String searchSort;
	String documentRoot;
	String playlistFileName;
	public String contentUrl;
	public String contentId;
	String playerName;
	int listenPort;
	int playerVolume;
	int playerMode;
	/**
	 * Defaults to false, so DMP_SETPARAM sends the player as unmuted unless this is set.
	 */
	boolean playerMuted = false;
	long seekPosition;
	char seekUnit;
	long contentsSize;
	/**
	 * Written only by the DMP_GETUPLOADINFO branch. This class has no getter for it.
	 */
	String uploadInfo;

	public DmpCommand() {
		// connection is the field inherited from DlnaResultBase. Every command takes it from
		// DLNAConnect.getInstance, and execute uses it for each opcode.
		connection = DLNAConnect.getInstance();
	}
	
	// for DMP_GETUPLOADINFO
	public void setUploadInfo(String strUploadInfo) {
		this.uploadInfo = strUploadInfo;
	}

	public void setConnectServer(String uuid) {
		connectServer = uuid;
	}
	
	public String getBrowseFlag() {
		return browseFlag;
	}

	public int getPlayerVolume() {
		return playerVolume;
	}

	public long getContentsSize() {
		return contentsSize;
	}

	public String getSearchFilter() {
		return searchFilter;
	}

	public DmpContentsResponse getContentsResponse() {
		return contentsResponse;
	}

	public String getDocumentRoot() {
		return documentRoot;
	}

	public String getFilter() {
		return filter;
	}

	public String getSearchSort() {
		return searchSort;
	}

	public String getObjectId() {
		return objectId;
	}
	
	public String getPlayerName() {
		return playerName;
	}
	
	public String getContentUrl() {
		return contentUrl;
	}
	
	public String getPlaylistFileName() {
		return playlistFileName;
	}
	
	public long getSeekPosition() {
		return seekPosition;
	}
	
	public String getContentId() {
		return contentId;
	}
	
	public int getRequestedCount() {
		return requestedCount;
	}
	
	public String getSortCriteria() {
		return sortCriteria;
	}
	
	public int getStartIndex() {
		return startIndex;
	}
	
	public char getSeekUnit() {
		return seekUnit;
	}
	
	public int getPlayerMode() {
		return playerMode;
	}
	
	public String getConnectServer() {
		return connectServer;
	}
	
	public String getSearchCriteria() {
		return searchCriteria;
	}
	
	public boolean isPlayerMuted() {
		return playerMuted;
	}
	
	/**
	 * Returns the status int from the connection call chosen by the opcode. It returns 0 for an
	 * unmatched opcode, and always returns 0 for DMP_GETUPLOADINFO.
	 */
	public int execute() {
		int result = 0;
		switch (getOpcode()) {
			case DMP_INIT:
				result = connection.initDmpService();
				break;
				
			case DMP_TERMINATE:
				result = connection.terminateDmpService();
				break;
				
			case DMP_SETCON:
				result = connection.setDmpConnectServer(getConnectServer());
				break;
				
			case DMP_GETBROWSE:
				result = connection.getDmpBrowse(getObjectId(), getBrowseFlag(),
						getFilter(), getStartIndex(), getRequestedCount(), getSortCriteria(),
						getContentsResponse());
				break;
				
			case DMP_GETDRIVELIST:
				result = connection.getDmpDriveList(getFilter(), getStartIndex(), getRequestedCount(),
						getContentsResponse());
				break;
				
			case DMP_GETSEARCH:
				result = connection.getDmpSearch(getObjectId(), getFilter(), getStartIndex(),
						getRequestedCount(), getSearchCriteria(), getSearchFilter(), getSearchSort(),
						getContentsResponse());
				break;
				
			case DMP_GETPORT:
				// The port from getSocketPort is handed to setDmpPort. listenPort is updated only
				// when that call returns a non-negative result, so on failure the previous value
				// is kept.
				int port = connection.getSocketPort(49152);
				result = connection.setDmpPort(port);
				if (result < 0) {
					break;
				}
				setListenPort(port);
				break;
				
			case DMP_SETROOT:
				result = connection.setDocumentRoot(getDocumentRoot());
				break;
				
			case DMP_SETPLAYLIST:
				result = connection.setDmpPlaylistFileName(getPlaylistFileName());
				break;
				
			case DMP_SETPLAYCONT:
				result = connection.setDmpPlayContents(getContentUrl(), getContentId());
				break;
				
			case DMP_SETPARAM:
				result = connection.setPlayerParams(getPlayerName(), getPlayerVolume(), getPlayerMode(), isPlayerMuted());
				break;
			
			case DMP_PLAY:
				result = connection.setDmpPlay();
				break;
				
			case DMP_STOP:
				result = connection.setDmpStop();
				break;
				
			case DMP_STOPCONTENTSTRANS:
				result = connection.stopDmpThreads();
				break;
				
			case DMP_SEEK:
				result = connection.setDmpSeek(getSeekPosition(), getSeekUnit());
				break;
			
			case DMP_SETCONTENTSSIZE:
				result = connection.setDmpContentsSize(getContentsSize());
				break;
				
			case DMP_GETVGAINFO:
				// Reuses getDmpBrowse with a fixed browse flag, a "*" filter and an empty sort.
				// Only objectId, startIndex, requestedCount and contentsResponse come from the
				// object.
				result = connection.getDmpBrowse(getObjectId(), "BrowseDirectChildren", "*",
						getStartIndex(), getRequestedCount(), "",
						getContentsResponse());
				break;
				
			case DMP_ISPREPAREDDMP:
				result = connection.isPreparedDmp();
				break;
				
			case DMP_PAUSE:
				result = connection.setDmpPause();
				break;
				
			case DMP_UNPAUSE:
				result = connection.setDmpUnPause();
				break;
				
			case DMP_GETUPLOADINFO:
				String strDmpInfo = connection.getUploadInfomation(
						getConnectServer(), getObjectId(), getContentUrl());
				setUploadInfo(strDmpInfo);				
				result = 0;
				break;
		}
		return result;
	}


	/**
	 * Called by DMP_GETPORT after a successful setDmpPort. listenPort has no getter in this class.
	 */
	public void setListenPort(int port) {
		listenPort = port;		
	}

}
