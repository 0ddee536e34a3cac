/*
 * Checks that a frame starts and ends with the tags, parses the JSON between them and copies
 * action, messageId, title, content and extra into a MessageBean. A bad frame or bad JSON is
 * logged as a warning and returns null.
 */
package com.syvodor.push.tool;

import com.syvodor.push.bean.MessageBean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 把一帧数据 START_TAG + JSON + END_TAG 解析成MessageBean，payload是整个JSON对象
 */
public class MessageParser {

	static final String START_TAG = "<zyp>";
	static final String END_TAG = "</zyp>";

	/** 帧格式不对或JSON没有action时返回null */
	public static MessageBean parse(String record) {
		if (!record.startsWith(START_TAG) || !record.endsWith(END_TAG)) {
			Logger.warn("Log", "MessageParser----帧格式不对--->" + record);
			return null;
		}
		try {
			JSONObject body = new JSONObject(record.substring(START_TAG.length(), record.length() - END_TAG.length()));
			// getString makes action mandatory, so a missing one throws and yields null. The other
			// fields default: messageId to null and the rest to empty strings.
			MessageBean bean = new MessageBean(body.getString("action"), body);
			bean.setMessageId(body.optString("messageId", null));
			bean.setTitle(body.optString("title"));
			bean.setContent(body.optString("content"));
			bean.setExtra(body.optString("extra"));
			return bean;
		} catch (JSONException e) {
			Logger.warn("Log", "MessageParser----JSON不对--->" + record);
			return null;
		}
	}
}
