/*
 * Extends DlnaResponse with a start/end range pair. setType stores the type as the inherited code.
 * The range values are write-only in this class.
 */
package app.dmp;

import app.dlna.control.DlnaResponse;

public class DmpSessionParams extends DlnaResponse{
	
	private int rangeStart;
	private int rangeEnd;
	
	public DmpSessionParams() {
		super();
		
	}
	/**
	 * Sets the type, which getCode returns.
	 */
	public void setType(int type) {
		setCode(type);
	}
	public void setRangeStart(int rangeStart) {
		this.rangeStart = rangeStart;
	}
	public void setRangeEnd(int rangeEnd) {
		this.rangeEnd = rangeEnd;
	}
	

}
