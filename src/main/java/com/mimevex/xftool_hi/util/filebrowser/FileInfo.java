package com.mimevex.xftool_hi.util.filebrowser;

import java.io.Serializable;

/**
 * One file on the camera: its URL, thumbnail URL, type (0 video, 1 photo), position in the list
 * and name. It travels inside XFFile in intent extras, so it is serializable.
 */
public class FileInfo implements Serializable {
	/**
	 * Every field must stay serializable, because instances go into intent extras.
	 */
	private String path;
	private String thumbUrl;
	private int type;
	private int pathID;
	private String name;

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public void setThumbUrl(String thumbUrl) {
		this.thumbUrl = thumbUrl;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setPathID(int pathID) {
		this.pathID = pathID;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
