package com.mimevex.xftool_hi.util.live;

/**
 * A camera state report: its work mode, state, event number and the seconds spent in the state.
 */
public class SyncStateMessage {
	public int mode;
	public int state;
	/**
	 * Indexes Common.aEventStringRes, which covers 0 to 18.
	 */
	public int event;
	public int pasttime;
}
