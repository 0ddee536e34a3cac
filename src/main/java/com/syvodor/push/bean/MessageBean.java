/*
 * Serializable push message holding an id, a status code, display texts, a click URL, and a
 * free-form action with its payload. The two-argument constructor sets action and payload, sets
 * content and extra to empty strings, and sets code to 0. The no-argument constructor leaves
 * messageId, code, content, extra, action and payload null. In both cases title, subtitle, url,
 * icon and summary start as empty strings.
 */
package com.syvodor.push.bean;

import java.io.Serializable;

public class MessageBean implements Serializable {
	
	private String messageId;//消息的唯一ID
	private Integer code;//消息状态码
	private String title = "";//标题     
	private String subtitle = "";//系统推送的标题
	private String content;//主体内容   
	private String url = "";//点击后展示页面地址  
	private String icon = "";//图标     
	private String summary = "";//系统推送的提要
	private String extra;//其他扩张字段
	private String action;//操作类型     
	/**
	 * Typed as Object. Java serialization of a MessageBean succeeds only if the runtime value held
	 * here is itself serializable.
	 */
	private Object payload;//业务字段所有内容   

	/**
	 *
	 * @param action 操作类型
	 * @param payload 业务字段内容
	 */
	public MessageBean(String action, Object payload) {
		this.action = action;
		this.payload = payload;
		this.content = "";
		this.code = 0;
		this.extra = "";
	}

	/**
	 * Leaves code null, so a caller that unboxes getCode() to an int gets a NullPointerException
	 * until setCode is called.
	 */
	public MessageBean(){}

	public final String getMessageId() {
		return messageId;
	}

	public final void setAction(String s) {
		action = s;
	}

	public final String getAction() {
		return action;
	}

	public final void setPayload(Object obj) {
		payload = obj;
	}

	public final Object getPayload() {
		return payload;
	}

	public final void setMessageId(String s) {
		messageId = s;
	}

	public final String getTitle() {
		return title;
	}

	public final void setTitle(String s) {
		title = s;
	}

	public final String getSubtitle() {
		return subtitle;
	}

	public final void setSubtitle(String s) {
		subtitle = s;
	}

	public final String getUrl() {
		return url;
	}

	public final void setUrl(String s) {
		url = s;
	}

	public final String getIcon() {
		return icon;
	}

	public final void setIcon(String s) {
		icon = s;
	}

	public final String getSummary() {
		return summary;
	}

	public final void setSummary(String s) {
		summary = s;
	}

	public final String getContent() {
		return content;
	}

	public final void setContent(String s) {
		content = s;
	}

	public final void setCode(Integer integer) {
		code = integer;
	}

	public final Integer getCode() {
		return code;
	}

	public final void setExtra(String s) {
		extra = s;
	}

	public final String getExtra() {
		return extra;
	}

}
