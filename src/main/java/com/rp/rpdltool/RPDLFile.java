package com.rp.rpdltool;

/**
 * A file to download: its name, its URL and the folder it is saved in; size is 0 when unknown.
 */
public class RPDLFile {
	private String name;
	private String url;
	private String folder;
	private long size;

	/**
	 * Size 0 means unknown. The download then uses the server's length, and sends no progress if
	 * that is missing too.
	 */
	public RPDLFile(String name, String url, String folder) {
		this(name, url, folder, 0);
	}

	public RPDLFile(String name, String url, String folder, long size) {
		this.name = name;
		this.url = url;
		this.folder = folder;
		this.size = size;
	}

	public String getName() {
		return name;
	}

	public String getUrl() {
		return url;
	}

	public String getFolder() {
		return folder;
	}

	public long getSize() {
		return size;
	}

	@Override
	public String toString() {
		return "RPDLFile{" + name + ", " + url + " -> " + folder + "}";
	}
}
