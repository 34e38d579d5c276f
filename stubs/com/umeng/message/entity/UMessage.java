/* Stand-in for Umeng Push's UMessage (not served by any registry): reads the fields this app uses
 * from a push payload ({"body": {"title", "text", "custom"}, "extra": {...}}). */
package com.umeng.message.entity;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class UMessage {

	public String title;
	public String text;
	public String custom;
	public Map<String, String> extra = new HashMap<String, String>();

	public UMessage(JSONObject json) throws JSONException {
		JSONObject body = json.getJSONObject("body");
		title = body.optString("title");
		text = body.optString("text");
		custom = body.optString("custom");
		JSONObject extraJson = json.optJSONObject("extra");
		if (extraJson != null) {
			Iterator<String> keys = extraJson.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				extra.put(key, extraJson.getString(key));
			}
		}
	}
}
