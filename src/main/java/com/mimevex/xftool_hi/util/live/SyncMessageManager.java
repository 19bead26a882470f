/*
 * Parses one camera state string into a Message carrying a SyncStateMessage. A malformed part
 * anywhere rejects the whole string with null.
 */
package com.mimevex.xftool_hi.util.live;

import android.os.Message;

import java.util.HashMap;
import java.util.Map;

public class SyncMessageManager {

	/**
	 * Turns "mode=&lt;m&gt;&amp;state=&lt;s&gt;&amp;event=&lt;e&gt;&amp;pasttime=&lt;t&gt;" into a Message of what 0 holding a
	 * SyncStateMessage; anything else gives null.
	 */
	public static Message parseSyncMessage(String data) {
		if (data == null) {
			return null;
		}
		Map<String, Integer> values = new HashMap<String, Integer>();
		try {
			for (String pair : data.split("&")) {
				// Splits on the first "=" only; a part with no "=" fails the whole string, e.g.
				// "mode=1&state" gives null.
				String[] keyValue = pair.split("=", 2);
				if (keyValue.length < 2) {
					return null;
				}
				// A repeated key keeps its last value, and extra keys are parsed but ignored. A
				// value that is not a number throws and gives null.
				values.put(keyValue[0], Integer.parseInt(keyValue[1].trim()));
			}
		} catch (NumberFormatException e) {
			return null;
		}
		if (!values.containsKey("mode") || !values.containsKey("state")
				|| !values.containsKey("event") || !values.containsKey("pasttime")) {
			return null;
		}
		SyncStateMessage state = new SyncStateMessage();
		state.mode = values.get("mode");
		state.state = values.get("state");
		state.event = values.get("event");
		state.pasttime = values.get("pasttime");
		Message msg = Message.obtain();
		msg.what = 0;
		msg.obj = state;
		return msg;
	}
}
