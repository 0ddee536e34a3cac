/*
 * Bean for one article with a title, an addtime and content; addtime is a String, so any date
 * handling must parse it first.
 */
package com.garteno.huatuo.model;

/**
 * 药师说
 */
public class PharmacistSpeakModel {
	private String title;
	private String addtime;
	private String content;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getAddtime() {
		return addtime;
	}

	public void setAddtime(String addtime) {
		this.addtime = addtime;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
