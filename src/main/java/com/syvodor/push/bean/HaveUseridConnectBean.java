/*
 * Holds a user id, device id, server ip and port as strings. ip and port have setters but no
 * getters, so this class never gives them back.
 */
package com.syvodor.push.bean;

/**
 * 是否有userid的push
 */
public class HaveUseridConnectBean {
	private String userId;			//用户ID
	private String deviceId;		//设备ID
	private String ip;				//服务器ip
	private String port;			//服务器端口

	public final String getUserId() {
		return userId;
	}

	public final void setUserId(String s) {
		userId = s;
	}

	public final String getDeviceId() {
		return deviceId;
	}

	public final void setDeviceId(String s) {
		deviceId = s;
	}

	public final void setIp(String s) {
		ip = s;
	}

	public final void setPort(String s) {
		port = s;
	}

}
