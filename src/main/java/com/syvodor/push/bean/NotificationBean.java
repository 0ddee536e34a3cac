/*
 * Serializable description of a system notification. It holds an int icon, a priority, several
 * titles and text variants, big-picture and large-icon URL strings, a tag, a ticker and optional
 * JSON data. Every member is a plain accessor except setJsonData, which parses its string into a
 * JSONObject. actionUrl has a setter but no getter, so this class never gives it back.
 */
package com.syvodor.push.bean;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationBean implements Serializable {
    private int smallIcon;

    private int priority;

    private String actionUrl;

    private String contentInfo;

    private String tag;

    private String ticker;

    private String notificationTitle;

    private String contentTitle;

    private String contentText;

    private JSONObject jsonData;

    private String subText;

    private String summaryText;

    private String bigText;

    private String bigPicture;

    private String largeIconUrl;

	public final void setSmallIcon(int i) {
        smallIcon = i;
	}

	public final int getSmallIcon() {
		return smallIcon;
	}

	public final String getNotificationTitle() {
		return notificationTitle;
	}

	public final void setNotificationTitle(String s) {
        notificationTitle = s;
	}

	public final void setPriority(int i) {
        priority = i;
	}

	public final int getPriority() {
		return priority;
	}

	public final void setContentTitle(String s) {
		contentTitle = s;
	}

	/**
	 * A null or empty string clears jsonData. Otherwise the string is parsed, and malformed JSON
	 * also leaves jsonData null instead of throwing, so getJsonData returns null both for bad
	 * input and for no input. For example, "{\"a\":1}" gives an object with key a, and "abc" gives
	 * null. Each call replaces the previous value, so a failed parse also discards earlier data.
	 */
	public final void setJsonData(String s) {
		if (s == null || s.length() <= 0) {
            jsonData = null;
            return;
		}
		try {
			jsonData = new JSONObject(s);
		} catch (JSONException e) {
			jsonData = null;
		}
	}

	public final String getContentText() {
		return contentText;
	}

	public final JSONObject getJsonData() {
		return jsonData;
	}

	public final void setContentText(String s) {
		contentText = s;
	}

	public final String getSubText() {
		return subText;
	}

	public final void setSubText(String s) {
        subText = s;
	}

	public final String getBigText() {
		return bigText;
	}

	public final void setBigText(String s) {
        bigText = s;
	}

	public final String getBigPicture() {
		return bigPicture;
	}

	public final String getContentInfo() {
		return contentInfo;
	}

	public final void setContentInfo(String s) {
        contentInfo = s;
	}

	public final void setBigPicture(String s) {
        bigPicture = s;
	}

	public final void setLargeIconUrl(String s) {
        largeIconUrl = s;
	}

	public final String getLargeIconUrl() {
		return largeIconUrl;
	}

	public final void setActionUrl(String s) {
        actionUrl = s;
	}

	public final void setTag(String s) {
        tag = s;
	}

	public final String getTag() {
		return tag;
	}

	public final String getSummaryText() {
		return summaryText;
	}

	public final void setTicker(String s) {
        ticker = s;
	}

	public final String getContentTitle() {
		return contentTitle;
	}

	public final String getTicker() {
		return ticker;
	}

	public final void setSummaryText(String s) {
        summaryText = s;
	}
}
