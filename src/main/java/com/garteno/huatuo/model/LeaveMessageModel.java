/*
 * Bean for one customer message: the user name, the message content, a reply flag and the reply
 * text.
 */
package com.garteno.huatuo.model;

/**
 * 留言咨询，isreply "1" 为已回复
 */
public class LeaveMessageModel {
	private String userName;
	private String content;
	/**
	 * The flag is a String, not a boolean; compare it with equals on the literal, since == on
	 * Strings compares references.
	 */
	private String isreply;
	private String reply;

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getIsreply() {
		return isreply;
	}

	public void setIsreply(String isreply) {
		this.isreply = isreply;
	}

	public String getReply() {
		return reply;
	}

	public void setReply(String reply) {
		this.reply = reply;
	}
}
