/*
 * Bean read by ShareUtil.showShare: the title becomes the subject and chooser label, the text
 * becomes the body, the url is appended unless the text already holds it, and imagePath is
 * attached when it names a file.
 */
package com.garteno.huatuo.onekeyshare;

/**
 * 分享的内容：标题、文字、链接和图片地址
 */
public class ShareModel {
	private String title;
	private String text;
	private String url;
	private String imagePath;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}
}
