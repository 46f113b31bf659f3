/*
 * Runs three DMP lifecycle steps: initialise the service, select a server by uuid, and terminate.
 * Each step builds a fresh DmpCommand, executes it immediately and returns its native status.
 */
package app.dmp;

import android.content.Context;

public class DmpController {
	
	private int serviceState = 0;
	private int serviceCode = 0;
	private Context context;
	
	public DmpController(Context context) {
		this.context = context;
	}

	public int startService() {
		DmpCommand command = new DmpCommand();
		command.setOpcode(DmpCommand.DMP_INIT);
		return command.execute();
	}
	
	public int connectServer(String uuid) {
		DmpCommand command = new DmpCommand();
		command.setOpcode(DmpCommand.DMP_SETCON);
		command.setConnectServer(uuid);
		return command.execute();
	}

	public int stopService() {
		DmpCommand command = new DmpCommand();
		command.setOpcode(DmpCommand.DMP_TERMINATE);
		return command.execute();
	}


}
