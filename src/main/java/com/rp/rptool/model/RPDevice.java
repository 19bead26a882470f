package com.rp.rptool.model;

/**
 * The connected device, known by its session id.
 */
public class RPDevice {
	/**
	 * sid stays 0 until setSid is called.
	 */
	private int sid;

	public int getSid() {
		return sid;
	}

	public void setSid(int sid) {
		this.sid = sid;
	}
}
