/*
 * Lazily created singleton that holds the currently selected RPDevice and passes download and
 * setting calls unchanged to the RPDLTool and RPSettingUtil singletons. Download listeners are
 * registered on the shared RPDLTool, so each setter replaces whatever listener of that kind the
 * tool held before. Setting lookups are answered by RPSettingUtil, which initSettingUtil first
 * configures with the given URLs and paths; the getters below read from that same singleton.
 */
package com.rp.rptool.util;

import android.content.Context;

import com.rp.rpdltool.RPDLFile;
import com.rp.rpdltool.RPDLTool;
import com.rp.rpdltool.RPDLToolCallbackListener;
import com.rp.rpdltool.RPDLToolInfoListener;
import com.rp.rpdltool.RPDLToolSimpleListener;
import com.rp.rpsettingutil.RPSetItem;
import com.rp.rpsettingutil.RPSettingUtil;
import com.rp.rptool.model.RPDevice;

import java.util.List;
import java.util.Map;

public class RPToolUtil {
	
	private static final String TAG = "RPToolUtil";
	
	private static RPToolUtil instance;

	private static final int RESP_CALLBACK_MSG = 1001;
	private static final int RESP_FILELIST = 1002;
	
	private boolean isRightBuildProp = false;
	private RPDevice device;
	
	
	/**
	 * Synchronized so that two threads asking at the same time on first use still create only one
	 * instance; every later call returns that same object.
	 */
	public static synchronized RPToolUtil getInstance() {
		if (instance == null) {
			instance = new RPToolUtil();
		}
		return instance;
	}
	
	public RPDevice getDevice() {
		return device;
	}
	
	public void setDevice(RPDevice device) {
		this.device = device;
	}
	
	/**
	 * Does nothing while no device has been set, so a sid given before setDevice is dropped rather
	 * than stored.
	 */
	public void setDeviceSid(int sid) {
		if (device != null) {
			device.setSid(sid);
		}
	}
	
	/**
	 * Returns -1 while device is null, so a caller cannot tell "no device" apart from a device
	 * whose sid is itself -1.
	 */
	public int getDeviceSid() {
		return (device == null) ? -1 : device.getSid();
	}
	
	public void setDLCallbackListener(RPDLToolCallbackListener callbackListener) {
		RPDLTool.getInstance().setCallbackListener(callbackListener);
	}
	
	public void setSimpleDLListener(RPDLToolSimpleListener simpleListener) {
		RPDLTool.getInstance().setSimpleListener(simpleListener);
	}
	
	public void setDLInfoListener(RPDLToolInfoListener infoListener) {
		RPDLTool.getInstance().setInfoListener(infoListener);
	}
	
	public void downloadFile(RPDLFile dlFile) {
		RPDLTool.getInstance().downloadFile(dlFile);
	}
	
	public void exitDownload() {
		RPDLTool.getInstance().exitDownload();
	}
	
	public void onResumeDownload() {
		RPDLTool.getInstance().onResumeDownload();
	}
	
	public void onStopDownload() {
		RPDLTool.getInstance().onStopDownload();
	}
	
	public void initSettingUtil(Context context, String xmlUrl, String cfgUrl, String path_cfg, String path_settings) {
		RPSettingUtil.getInstance().initSettingUtil(context, xmlUrl, cfgUrl, path_cfg, path_settings);
	}
	
	public List<String> getAllGroupNames(Context context) {
		return RPSettingUtil.getInstance().getAllGroupNames(context);
	}
	
	public List<List<String>> getAllGpSetNames(Context context) {
		return RPSettingUtil.getInstance().getAllGpSetNames(context);
	}
	
	public Map<String, String> getAllIdNames(Context context) {
		return RPSettingUtil.getInstance().getAllIdNames(context);
	}
	
	/**
	 * Looks an item up by its group and child position; the overload below finds it by idName
	 * instead.
	 */
	public RPSetItem getItem(Context context, int groupId, int childId) {
		return RPSettingUtil.getInstance().getItem(context, groupId, childId);
	}
	
	public RPSetItem getItem(Context context, String idName) {
		return RPSettingUtil.getInstance().getItem(context, idName);
	}
	
	public String getValue(Context context, String idName) {
		return RPSettingUtil.getInstance().getValue(context, idName);
	}
	
	public RPSetItem getItemByCmdSend(Context context, long cmd_sendTar) {
		return RPSettingUtil.getInstance().getItemByCmdSend(context, cmd_sendTar);
	}
	
	public RPSetItem getItemByCmdResp(Context context, long cmd_respTar) {
		return RPSettingUtil.getInstance().getItemByCmdResp(context, cmd_respTar);
	}
	
	/**
	 * Unlike the lookups above, reading and writing a value by idName takes no Context.
	 */
	public void setIdNameValue(String idName, String value) {
		RPSettingUtil.getInstance().setIdNameValue(idName, value);
	}
	
	public String getIdNameValue(String idName) {
		return RPSettingUtil.getInstance().getIdNameValue(idName);
	}
	
	public String getDefaultWiFiPwd(Context context) {
		return RPSettingUtil.getInstance().getDefaultWiFiPwd(context);
	}

}
