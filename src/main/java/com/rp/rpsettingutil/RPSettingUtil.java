/*
 * Reads a device settings description (an XML file parsed with dom4j) and a line-based id=value
 * config file, and turns them into setting items and current values for a two-level settings list.
 * initSettingUtil records where both files live locally and where they are downloaded from, then
 * asks the shared download tool to fetch them. When the config download ends, a background thread
 * fills mapSettings with each setting id and its value. Every XML lookup goes through getDocument
 * and reads only the settings block whose index getLanguageIndex resolves from the device locale.
 * Config values come from getValue, which scans the stream that getRawStream opens: the local file
 * if it exists, else a bundled raw resource.
 */
package com.rp.rpsettingutil;

import android.content.Context;
import android.os.Environment;

import com.rp.rpdltool.RPDLFile;
import com.rp.rpdltool.RPDLToolSimpleListener;
import com.rp.rptool.util.RPLog;
import com.rp.rptool.util.RPToolUtil;
import com.mimevex.hi.magneto.R;
import com.mimevex.xftool_hi.util.zhyutils.XFLog;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.Node;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

/**
 * Shared through getInstance, but the constructor is public, so other code can also create
 * separate instances, each with its own cached document, language index and map.
 */
public class RPSettingUtil {
	
	private static final String TAG = "RPSettingUtil";
	private static RPSettingUtil instance;
	private final String NAME_SETTING = "settings.xml"; 
	private final String NAME_CONFIG = "menu.cfg";
	/**
	 * Each of these four falls back to a fixed default in its getter when null or empty, so
	 * setting one to an empty string restores the default on the next get.
	 */
	private String pathCfg;
	private String pathXml;
	private String urlCfg;
	private String urlXml;
	/**
	 * Holds the parsed settings XML once it has been read from the downloaded file; getDocument
	 * returns it on every later call.
	 */
	Document document;
	/** 标记所有的id name value */
	private Map<String, String> mapSettings;
	/**
	 * -1 means not resolved yet: getLanguageIndex tries the lookup again on each call until it
	 * stores a real index, and setLanguageIndex(-1) forces a fresh lookup.
	 */
	private int languageIndex = -1;
	
	public RPSettingUtil(){
	}
	
	/**
	 * Lazily creates the shared instance that holds all cached state.
	 */
	public static RPSettingUtil getInstance(){
		if(instance == null){
			instance = new RPSettingUtil();
		}
		return instance;
	}
	
	public String getPathCfg() {
		if(pathCfg == null || "".equals(pathCfg)){
			pathCfg = Environment.getExternalStorageDirectory() + File.separator + NAME_CONFIG;
		}
		return pathCfg;
	}
	
	public void setPathCfg(String pathCfg) {
		this.pathCfg = pathCfg;
	}
	
	public String getPathXml() {
		if(pathXml == null || "".equals(pathXml)){
			pathXml = Environment.getExternalStorageDirectory() + File.separator + NAME_SETTING; 
		}
		return pathXml;
	}
	
	public void setPathXml(String pathXml) {
		this.pathXml = pathXml;
	}

	public String getUrlXml() {
		if(urlXml == null || "".equals(urlXml)){
			urlXml = "http://192.168.100.1/mnt/extsd/target_all.xml";
		}
		return urlXml;
	}

	public void setUrlXml(String urlXml) {
		this.urlXml = urlXml;
	}
	
	public String getUrlCfg() {
		if(urlCfg == null || "".equals(urlCfg)){
			urlCfg = "http://192.168.100.1/data/menu.cfg";
		}
		return urlCfg;
	}
	
	public void setUrlCfg(String urlCfg) {
		this.urlCfg = urlCfg;
	}
	
	/**
	 * Builds a language key from the locale: Chinese with country CN gives "zhCN", Chinese with
	 * any other country, for example TW, gives "zhHK", and every other language uses its bare
	 * code, for example "en".
	 */
	public int getLanguageIndex(Context context){
		if(languageIndex == -1){
			Locale locale = context.getResources().getConfiguration().locale;
			String strLan = locale.getLanguage();
			String strCou = locale.getCountry();
			String language;
			if(strLan.equals("zh")){
				if(strCou.equals("CN")){
					language = strLan + "CN";
				}else{
					language = strLan + "HK";
				}
			}else{
				language = strLan;
			}
			Document doc = getDocument(context);
			// Without a settings document nothing is resolved yet, and -1 stays.
			if(doc == null)return languageIndex;
			// The index found here picks the /device/settings[@index] block that every other
			// lookup reads, so each language carries its own copy of the groups and sets.
			String xpath = "/device/languages/language[@language_android='" + language +"']";
			List list = doc.selectNodes(xpath);
			// When no language entry matches, index 2 is used and cached exactly like a found one.
			if(list.size() <= 0){
				languageIndex = 2;
			}else{
				Element ele = (Element) list.get(0);
				RPLog.debug_log(XFLog.LV_DEBUG, TAG, "language = " + language + " value = " +ele.getStringValue());
				// The element text must be an integer; otherwise parseInt throws and languageIndex
				// stays -1.
				languageIndex = Integer.parseInt(ele.getStringValue());
			}
		}
		return languageIndex;
	}
	
	public void setLanguageIndex(int languageIndex) {
		this.languageIndex = languageIndex;
	}
	
	/**
	 * Runs getAllIdNames on a new thread and then replaces mapSettings with its result. Values
	 * stored earlier through setIdNameValue are dropped, and the map becomes null if the lookup
	 * finds nothing. getIdNameValue answers from whatever map is present at the moment.
	 */
	public void initAllIdNames(final Context context) {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				mapSettings = getAllIdNames(context);
			}
		}).start();
	}

	/**
	 * path_cfg and path_settings are directories. The file names are appended here, and the same
	 * directory and name are handed to RPDLFile as the download target. An empty URL argument
	 * leaves the getter's default URL in place. Call this before any lookup, so that getPathXml
	 * and getPathCfg point at the download targets instead of the external-storage defaults.
	 */
	public void initSettingUtil(final Context context, String xmlUrl, String cfgUrl, String path_cfg, String path_settings) {
		setPathXml(path_settings + File.separator + NAME_SETTING);
		setUrlXml(xmlUrl);
		setPathCfg(path_cfg + File.separator + NAME_CONFIG);
		setUrlCfg(cfgUrl);
		
		RPDLFile cfgFile = new RPDLFile(NAME_CONFIG, 
				getUrlCfg(), path_cfg);
		RPDLFile xmlFile = new RPDLFile(NAME_SETTING, 
				getUrlXml(), path_settings);

		RPLog.debug_log(XFLog.LV_DEBUG, TAG, "cfgFile -- " + cfgFile);
		RPLog.debug_log(XFLog.LV_DEBUG, TAG, "xmlFile -- " + xmlFile);
		// The listener is set before downloadFile is called, so the callbacks for both requests
		// can reach it.
		RPToolUtil.getInstance().setSimpleDLListener(new RPDLToolSimpleListener() {
			
			@Override
			public void downloadSuccessRtn(String fileName) {
				RPLog.debug_log(XFLog.LV_DEBUG, TAG, "initLocalRawFiles option_download success --- " + fileName);
				// Only the menu.cfg result triggers the map load; the settings.xml result is only
				// logged.
				if(fileName.equals(NAME_CONFIG)){
					initAllIdNames(context);
				}
			}
			
			@Override
			public void downloadFailRtn(String fileName) {
				RPLog.debug_log(XFLog.LV_DEBUG, TAG, "initLocalRawFiles option_download fail --- " + fileName);
				// The map loads once the menu.cfg download ends either way; after a failure it
				// reads the bundled or already present cfg.
				if(fileName.equals(NAME_CONFIG)){
					initAllIdNames(context);
				}
			}
		});
		// If settings.xml has not arrived when the map loads, getDocument parses the bundled
		// settings resource instead.
		RPToolUtil.getInstance().downloadFile(cfgFile);
		RPToolUtil.getInstance().downloadFile(xmlFile);
	}

	/**
	 * 获得所有的组名
	 */
	public List<String> getAllGroupNames(Context context){
		// Returns the text of each group_type/value under the current language's settings block,
		// in document order. The result is null when the document is missing or no values are
		// found, never an empty list.
		List<String> listGpNames = null;
		Document doc = getDocument(context);
		if(doc == null){
			RPLog.debug_log(XFLog.LV_DEBUG, TAG, "document == null");
			return null;
		}
		String xpath = "/device/settings[@index='" + getLanguageIndex(context) + "']/group_type/value";
		RPLog.debug_log(XFLog.LV_DEBUG, TAG, "xpath = " + xpath);
		List list = doc.selectNodes(xpath);
		RPLog.debug_log(XFLog.LV_DEBUG, TAG, "group names length = " + list.size());
		if (list == null || list.size() <= 0) {
			RPLog.debug_log(XFLog.LV_DEBUG, TAG, "group names length <= 0");
			return null;
		}
		listGpNames = new ArrayList<String>();
		for (int i = 0; i < list.size(); i++) {
			Element element = (Element) list.get(i);
			listGpNames.add(element.getStringValue());
		}
		return listGpNames;
	}
	
	/**
	 * 提供二级列表的数据
	 * @return 组项对应的子项集合
	 */
	public List<List<String>> getAllGpSetNames(Context context){
		// Builds one inner list per group, each holding the name attribute of every set in that
		// group in document order. The outer index is therefore the group's position and the inner
		// index is the set's position. A set without a name attribute adds null.
		List<List<String>> listGsNames;
		Document doc = getDocument(context);
		if(doc == null){
			return null;
		}
		List list = doc.selectNodes("/device/settings[@index='"
				+ getLanguageIndex(context) + "']/group");
		listGsNames = new ArrayList<List<String>>();
		if (list == null || list.size() <= 0) {
			return null;
		}
		for (int i = 0; i < list.size(); i++) {
			Node node = (Node) list.get(i);
			List setList = node.selectNodes("set");
			List<String> listSetNames = new ArrayList<String>();
			for (int j = 0; j < setList.size(); j++) {
				Element eleTar = (Element) setList.get(j);
				String name = eleTar.attributeValue("name");
				listSetNames.add(name);
			}
			listGsNames.add(listSetNames);
		}
		return listGsNames;
	}
	
	/**
	 * 包括每一个id_name的value值
	 */
	public Map<String, String> getAllIdNames(Context context) {
		// Maps every set id under the current language's groups to its config value via getValue.
		// Each getValue call reopens the config and scans it from the top, so the work grows with
		// the number of sets times the number of config lines. A repeated id keeps its last value,
		// and an id missing from the config maps to null.
		Map<String , String> mapIdValue;
		Document doc = getDocument(context);
		if(doc == null)return null;
		List list = doc.selectNodes("/device/settings[@index='" + getLanguageIndex(context) + "']/group");
		RPLog.debug_log(XFLog.LV_DEBUG, TAG, "group length = " + list.size());
		if (list == null || list.size() <= 0) {
			return null;
		}
		mapIdValue = new HashMap<String, String>();
		for (int i = 0; i < list.size(); i++) {
			Node node = (Node) list.get(i);
			List setList = node.selectNodes("set");
			RPLog.debug_log(XFLog.LV_DEBUG, TAG, "sets length = " + setList.size());
			for (int j = 0; j < setList.size(); j ++) {
				Element eleTar = (Element) setList.get(j);
				String id_name = eleTar.attributeValue("id");
				String id_value = getValue(context, id_name);
				mapIdValue.put(id_name, id_value);
			}
		}
		RPLog.debug_log(XFLog.LV_DEBUG, TAG, "end group length = " + list.size());
		return mapIdValue;
	}
	
	public RPSetItem getItem(Context context, int groupId, int childId){
		RPSetItem item;
		Document doc = getDocument(context);
		if(doc == null){
			return null;
		}
		// Selects by the index attributes of the group and the set, not by position. For example,
		// groupId 1 and childId 3 select set index='3' inside group index='1'. Only the first
		// match is used.
		String xpath = "/device/settings[@index='"
				+ getLanguageIndex(context) + "']/group[@index='"+groupId+"']/set[@index='"+childId+"']";
		List list = doc.selectNodes(xpath);
		if(list.size() <= 0){
			RPLog.debug_log(XFLog.LV_ERROR, TAG, "gid:"+groupId+" cid:"+childId+" list size <= 0");
			return null;
		}
		Element eleTar = (Element) list.get(0);
		String id_name = eleTar.attributeValue("id");
		String name = eleTar.attributeValue("name");
		String cmd_sendStr = eleTar.attributeValue("cmd_send");
		long cmd_send = 0x00;
		if(cmd_sendStr != null && !cmd_sendStr.equals("")){
			// cmd_send and cmd_resp are hex text without a prefix, for example "A01" becomes 2561;
			// a missing or empty attribute gives 0.
			cmd_send = Long.parseLong(cmd_sendStr, 16);
		}
		String cmd_respStr = eleTar.attributeValue("cmd_resp");
		long cmd_resp = 0x00;
		if(cmd_respStr != null && !cmd_respStr.equals("")){
			cmd_resp = Long.parseLong(cmd_respStr, 16);
		}
		String ui_type = eleTar.attributeValue("ui_type");
		List valueList = eleTar.selectNodes("value");
		int number = valueList.size();
		// Stays null rather than empty when the set has no value children, and RPSetItem receives
		// it that way.
		List<String> arrayValues = null;
		if(number > 0){
			arrayValues = new ArrayList<String>();
			for(int i=0 ; i<number; i++){
				Element nodeValue = (Element) valueList.get(i);
				// Only this overload upper-cases values, for example "on" becomes "ON"; the id,
				// cmd_send and cmd_resp lookups keep the text as written.
				arrayValues.add(nodeValue.getStringValue().toUpperCase());
			}
		}
		String work_modeStr = eleTar.attributeValue("work_mode");
		String config_idStr = eleTar.attributeValue("config_id");
		int work_mode = 0, config_id = 0;
		// A missing or empty attribute gives 0.
		if(work_modeStr != null && !work_modeStr.equals("")){
			work_mode = Integer.parseInt(work_modeStr);
		}
		if(config_idStr != null && !config_idStr.equals("")){
			config_id = Integer.parseInt(config_idStr);
		}
		item = new RPSetItem(id_name, name, cmd_send, cmd_resp, ui_type, arrayValues, work_mode, config_id);
		return item;
	}
	
	public RPSetItem getItem(Context context, String idName){
		RPSetItem item = null;
		Document doc = getDocument(context);
		if(doc == null){
			return null;
		}
		// Searches all groups of the current language for a set whose id equals idName; if ids
		// repeat, the first match in document order wins.
		String xpath = "/device/settings[@index='"
				+ getLanguageIndex(context) + "']/group/set[@id='"+idName+"']";
		List list = doc.selectNodes(xpath);
		if(list.size() <= 0){
			RPLog.debug_log(XFLog.LV_ERROR, TAG, "idName:"+idName+" list size <= 0");
			return null;
		}
		Element eleTar = (Element) list.get(0);
		String id_name = eleTar.attributeValue("id");
		String name = eleTar.attributeValue("name");
		String cmd_sendStr = eleTar.attributeValue("cmd_send");
		long cmd_send = 0x00;
		if(cmd_sendStr != null && !cmd_sendStr.equals("")){
			cmd_send = Long.parseLong(cmd_sendStr, 16);
		}
		String cmd_respStr = eleTar.attributeValue("cmd_resp");
		long cmd_resp = 0x00;
		if(cmd_respStr != null && !cmd_respStr.equals("")){
			cmd_resp = Long.parseLong(cmd_respStr, 16);
		}
		String ui_type = eleTar.attributeValue("ui_type");
		List valueList = eleTar.selectNodes("value");
		int number = valueList.size();
		List<String> arrayValues = null;
		if(number > 0){
			arrayValues = new ArrayList<String>();
			for(int i=0 ; i<number; i++){
				Element nodeValue = (Element) valueList.get(i);
				arrayValues.add(nodeValue.getStringValue());
				RPLog.debug_log(XFLog.LV_DEBUG, TAG, "value["+i+"] "+nodeValue.getStringValue());
			}
		}
		String work_modeStr = eleTar.attributeValue("work_mode");
		String config_idStr = eleTar.attributeValue("config_id");
		int work_mode = 0, config_id = 0;
		if(work_modeStr != null && !work_modeStr.equals("")){
			work_mode = Integer.parseInt(work_modeStr);
		}
		if(config_idStr != null && !config_idStr.equals("")){
			config_id = Integer.parseInt(config_idStr);
		}
		item = new RPSetItem(id_name, name, cmd_send, cmd_resp, ui_type, arrayValues, work_mode, config_id);
		RPLog.debug_log(XFLog.LV_DEBUG, TAG, "item = "+item);
		return item;
	}
	
	public String getValue(Context context, String idName){
		String result = null;
		Document document = getDocument(context);
		// The settings document acts only as a gate here: when it is null, the config is never
		// read.
		if(document == null){
			return null;
		}
		// The stream is closed when the lookup ends.
		try (InputStream is = getRawStream(context);
				BufferedReader bf = new BufferedReader(new InputStreamReader(is,"UTF-8"))) {
			String tmp;
			while((tmp = bf.readLine()) != null){
				// Matches the whole id before any '=', so an id that is a prefix of another id
				// finds its own line; only the first matching line counts.
				if(tmp.split("=")[0].trim().equals(idName)){
					RPLog.debug_log(XFLog.LV_DEBUG, TAG, "target line ---- "+ tmp +" target = "+idName);
					String[] array = tmp.split("=");
					// String.split drops trailing empty strings, so a line "ssid=" also has length
					// 1 here and takes its value from the next line, just like a bare "ssid".
					if(array.length < 2){
						RPLog.debug_log(XFLog.LV_DEBUG, TAG, "-------- 不存在等号 --------");
						tmp = bf.readLine();
						RPLog.debug_log(XFLog.LV_DEBUG, TAG, "-------- 不存在等号 --------下一行为：" + tmp);
						// When the id line has no '=', the value is taken from the next line; a
						// missing next line or one without a value gives null.
						String[] next = (tmp == null ? "" : tmp).split("=");
						result = next.length < 2 ? null : next[1].trim();
						RPLog.debug_log(XFLog.LV_DEBUG, TAG, "-------- nxt line valueStr " + result);
					}else{
						// With more than one '=', only the text between the first and second is
						// kept; for example, "ssid = a=b" gives "a".
						result = tmp.split("=")[1].trim();
						RPLog.debug_log(XFLog.LV_DEBUG, TAG, "-------- valueStr " + result);
					}
					break;
				}
			}
		} catch (IOException e) {
			// An I/O error ends the scan, and result keeps whatever was found before it, null if
			// nothing matched yet.
			e.printStackTrace();
		}

		// A list item's value is one of its values in settings.xml, text or number, as it stands.
		if(result == null || "".equals(result) ){
			// A value of only spaces, for example "ssid= ", trims to empty and becomes null, so
			// callers see null for both absent and blank values.
			result =null;
		}
		return result;
	}
	
	public RPSetItem getItemByCmdSend(Context context, long cmd_sendTar){
		RPSetItem item;
		Document doc = getDocument(context);
		if(doc == null){
			return null;
		}
		// The target becomes upper-case hex without leading zeros, for example 2561 becomes "A01".
		// It must equal the cmd_send attribute text exactly, so an attribute written "0A01" or
		// "a01" is not found.
		String hexStr = Long.toHexString(cmd_sendTar).toUpperCase();
		RPLog.debug_log(XFLog.LV_DEBUG, TAG, "hex Str = "+ hexStr);
		String xpath = "/device/settings[@index='"
				+ getLanguageIndex(context) + "']/group/set[@cmd_send='"+hexStr+"']";
		List list = doc.selectNodes(xpath);
		if(list.size() <= 0){
			RPLog.debug_log(XFLog.LV_ERROR, TAG, "cmd_sendTar:"+cmd_sendTar+" list size <= 0");
			return null;
		}
		Element eleTar = (Element) list.get(0);
		String id_name = eleTar.attributeValue("id");
		String name = eleTar.attributeValue("name");
		String cmd_sendStr = eleTar.attributeValue("cmd_send");
		// Parsed without the empty check because the XPath has just matched it against a non-empty
		// hex string.
		long cmd_send = Long.parseLong(cmd_sendStr, 16);
		String cmd_respStr = eleTar.attributeValue("cmd_resp");
		// As in getItem, a missing or empty cmd_resp gives 0.
		long cmd_resp = 0x00;
		if(cmd_respStr != null && !cmd_respStr.equals("")){
			cmd_resp = Long.parseLong(cmd_respStr, 16);
		}
		String ui_type = eleTar.attributeValue("ui_type");
		List valueList = eleTar.selectNodes("value");
		int number = valueList.size();
		List<String> arrayValues = null;
		if(number > 0){
			arrayValues = new ArrayList<String>();
			for(int i=0 ; i<number; i++){
				Element nodeValue = (Element) valueList.get(i);
				arrayValues.add(nodeValue.getStringValue());
				RPLog.debug_log(XFLog.LV_DEBUG, TAG, "value["+i+"] "+nodeValue.getStringValue());
			}
		}
		String work_modeStr = eleTar.attributeValue("work_mode");
		String config_idStr = eleTar.attributeValue("config_id");
		int work_mode = 0, config_id = 0;
		if(work_modeStr != null && !work_modeStr.equals("")){
			work_mode = Integer.parseInt(work_modeStr);
		}
		if(config_idStr != null && !config_idStr.equals("")){
			config_id = Integer.parseInt(config_idStr);
		}
		item = new RPSetItem(id_name, name, cmd_send, cmd_resp, ui_type, arrayValues, work_mode, config_id);
		RPLog.debug_log(XFLog.LV_DEBUG, TAG, "item = "+item);
		return item;
	}
	
	public RPSetItem getItemByCmdResp(Context context, long cmd_respTar){
		RPSetItem item;
		Document doc = getDocument(context);
		if(doc == null){
			return null;
		}
		// Same hex conversion and exact text match as getItemByCmdSend, applied to cmd_resp.
		String hexStr = Long.toHexString(cmd_respTar).toUpperCase();
		RPLog.debug_log(XFLog.LV_DEBUG, TAG, "hex Str = "+ hexStr);
		String xpath = "/device/settings[@index='"
				+ getLanguageIndex(context) + "']/group/set[@cmd_resp='"+hexStr+"']";
		List list = doc.selectNodes(xpath);
		if(list.size() <= 0){
			RPLog.debug_log(XFLog.LV_ERROR, TAG, "cmd_respTar:"+cmd_respTar+" list size <= 0");
			return null;
		}
		Element eleTar = (Element) list.get(0);
		String id_name = eleTar.attributeValue("id");
		String name = eleTar.attributeValue("name");
		String cmd_sendStr = eleTar.attributeValue("cmd_send");
		// As in getItem, a missing or empty cmd_send gives 0.
		long cmd_send = 0x00;
		if(cmd_sendStr != null && !cmd_sendStr.equals("")){
			cmd_send = Long.parseLong(cmd_sendStr, 16);
		}
		String cmd_respStr = eleTar.attributeValue("cmd_resp");
		// Parsed without the empty check because the matched attribute equals the non-empty
		// hexStr.
		long cmd_resp = Long.parseLong(cmd_respStr, 16);
		String ui_type = eleTar.attributeValue("ui_type");
		List valueList = eleTar.selectNodes("value");
		int number = valueList.size();
		List<String> arrayValues = null;
		if(number > 0){
			arrayValues = new ArrayList<String>();
			for(int i=0 ; i<number; i++){
				Element nodeValue = (Element) valueList.get(i);
				arrayValues.add(nodeValue.getStringValue());
				RPLog.debug_log(XFLog.LV_DEBUG, TAG, "value["+i+"] "+nodeValue.getStringValue());
			}
		}
		String work_modeStr = eleTar.attributeValue("work_mode");
		String config_idStr = eleTar.attributeValue("config_id");
		int work_mode = 0, config_id = 0;
		if(work_modeStr != null && !work_modeStr.equals("")){
			work_mode = Integer.parseInt(work_modeStr);
		}
		if(config_idStr != null && !config_idStr.equals("")){
			config_id = Integer.parseInt(config_idStr);
		}
		item = new RPSetItem(id_name, name, cmd_send, cmd_resp, ui_type, arrayValues, work_mode, config_id);
		RPLog.debug_log(XFLog.LV_DEBUG, TAG, "item = "+item);
		return item;
	}
	
	/**
	 * The caller owns the returned stream and must close it; getValue does so through
	 * try-with-resources.
	 */
	private InputStream getRawStream(Context context){
		InputStream is;
		if(getPathCfg() == null || "".equals(getPathCfg())){
			is= context.getResources().openRawResource(R.raw.menu);
		}else {
			File f = new File(getPathCfg());
			// If the file disappears between the exists check and the open, the
			// FileNotFoundException path also falls back to the bundled menu resource.
			if(f.exists()){			    
				try {
					is = new BufferedInputStream(new FileInputStream(new File(getPathCfg())));
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					is= context.getResources().openRawResource(R.raw.menu);
				}
			}else {
				is= context.getResources().openRawResource(R.raw.menu);
			}
		}
		return is;
	}
	
	private Document getDocument(Context context){
		// The downloaded settings.xml, once parsed, is cached for the life of the singleton; the
		// bundled one stands in until the download is there.
		if(document != null)return document;
		File dlXml = null;
		if(getPathXml() != null && !getPathXml().equals("")){
			dlXml = new File(getPathXml());
		}
		SAXReader reader = new SAXReader();
		// the settings file may be downloaded, so external entities are not resolved
		try {
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (SAXException e) {
			e.printStackTrace();
		}
		try {
			// A missing downloaded file falls back to the bundled raw settings resource, which is
			// not kept; a parse error leaves document null and every caller then returns null.
			if(dlXml != null && dlXml.exists()){
				document = reader.read(dlXml);
			}
			else {
				try (InputStream inputStream = context.getResources().openRawResource(R.raw.settings)) {
					return reader.read(inputStream);
				}
			}
		} catch (DocumentException | IOException e) {
			e.printStackTrace();
		}
		// Reached only after reading the downloaded file or after an error, because the bundled
		// branch returns from inside the try.
		if(document != null){
			RPLog.debug_log(XFLog.LV_DEBUG, TAG, "name=="+document.getName()+"path=="+document.getPath());
		}
		return document;
	}

	/**
	 * Creates the map on first use so values can be stored before the background load ends; that
	 * load then replaces the whole map.
	 */
	public void setIdNameValue(String idName, String value) {
		if(mapSettings == null){
			mapSettings = new HashMap<String, String>();
		}
		mapSettings.put(idName , value);
	}
	
	/**
	 * Returns null both for an unknown id and for an id stored with a null value.
	 */
	public String getIdNameValue(String idName){
		if(mapSettings != null && mapSettings.containsKey(idName)){
			return mapSettings.get(idName);
		}
		return null;
	}
	
	/**
	 * Gives the position of idName's stored value in that setting's value list, by exact,
	 * case-sensitive match. For example, values ["off","on"] with stored "on" give 1. Returns -1
	 * when the setting, its values or the stored value are missing, or when nothing matches.
	 */
	public int getIdNameValueIndex(Context context, String idName){
		getItem(context, idName);
		List<String> arrayVal = getArrayValue(context, idName);
		if(arrayVal == null || arrayVal.size() ==0)return -1;
		String target = getIdNameValue(idName);
		if(target == null)return -1;
		for (int i = 0; i < arrayVal.size(); i++) {
			if(target.equals(arrayVal.get(i))){
				return i;
			}
		}
		return -1;
	}

	/**
	 * Returns the text of the first dev_wifi_pwd element under /device/info. The built-in default
	 * is returned only when that element is absent, and null when there is no settings document at
	 * all.
	 */
	public String getDefaultWiFiPwd(Context context) {
		String df_pwd = "66666666";
		Document doc = getDocument(context);
		if(doc == null){
			return null;
		}
		String xpath = "/device/info/dev_wifi_pwd";
		List list = doc.selectNodes(xpath);
		int number = list.size();
		if(number <= 0){
			return df_pwd;
		}
		Element eleTar = (Element) list.get(0);
		df_pwd = eleTar.getStringValue();
		return df_pwd;
	}

	/**
	 * Values come through the id lookup, so they keep their written case; the result is null when
	 * the id is not found or the set has no values.
	 */
	public List<String> getArrayValue(Context context, String idName) {
		RPSetItem item = getItem(context, idName);
		if(item == null){
			return null;
		}
		List<String> listStr = item.getArrayValues();
		
		return listStr;
	}
	
}
