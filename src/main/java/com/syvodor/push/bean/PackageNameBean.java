/*
 * Holds the main-service flag and a package-name-to-appkey map; getRegisterList returns the map
 * itself, so edits change this bean.
 */
package com.syvodor.push.bean;

import java.util.HashMap;

/**
 * 共用推送服务的应用：本应用是否主服务，以及已注册应用的 包名->appkey
 */
public class PackageNameBean {
	private boolean main;
	private HashMap<String, String> registerList = new HashMap<String, String>();

	public boolean isMain() {
		return main;
	}

	public HashMap<String, String> getRegisterList() {
		return registerList;
	}
}
