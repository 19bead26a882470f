package com.rp.rpsettingutil;

import java.util.List;

/**
 * One setting of settings.xml: its id, shown name, command codes, kind of row ("list", "switch"
 * or "action"), choices and the (work mode, config id) pair the camera keeps it under.
 */
public class RPSetItem {
	private String id_name;
	private String name;
	private long cmd_send;
	private long cmd_resp;
	private String ui_type;
	/**
	 * The choices are kept as given, not copied, so changes made through the getter reach this
	 * item.
	 */
	private List<String> arrayValues;
	private int work_mode;
	private int config_id;

	/**
	 * The arguments follow the field order. work_mode and config_id are both ints, so swapping
	 * them still compiles.
	 */
	public RPSetItem(String id_name, String name, long cmd_send, long cmd_resp, String ui_type,
			List<String> arrayValues, int work_mode, int config_id) {
		this.id_name = id_name;
		this.name = name;
		this.cmd_send = cmd_send;
		this.cmd_resp = cmd_resp;
		this.ui_type = ui_type;
		this.arrayValues = arrayValues;
		this.work_mode = work_mode;
		this.config_id = config_id;
	}

	public String getId_name() {
		return id_name;
	}

	public String getName() {
		return name;
	}

	public long getCmd_send() {
		return cmd_send;
	}

	public String getUi_type() {
		return ui_type;
	}

	public List<String> getArrayValues() {
		return arrayValues;
	}

	public int getWork_mode() {
		return work_mode;
	}

	public int getConfig_id() {
		return config_id;
	}

	/**
	 * The command codes are left out of this text.
	 */
	@Override
	public String toString() {
		return "RPSetItem{" + id_name + ", " + name + ", " + ui_type + ", " + arrayValues + ", work_mode="
				+ work_mode + ", config_id=" + config_id + "}";
	}
}
