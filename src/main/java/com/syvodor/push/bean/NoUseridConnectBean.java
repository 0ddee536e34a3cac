/*
 * Mutable record for a connection without a user id. It holds request settings (retry count,
 * timeout, appKey, server address, client id) and the server's reply (result code, assigned id,
 * ip, update status, port). Fields are independent and not validated. retryCount, clientId, ip and
 * port have setters only, so this class never gives their values back.
 */
package com.syvodor.push.bean;

/**
 * 没有userid的推送
 */
public class NoUseridConnectBean {
	private int retryCount;
	private int timeout;
	private String appKey;
	private String serverAddress;
	private String clientId;
	/**
	 * Stays 0 until setResult is called, so a reply code of 0 cannot be told apart from no reply.
	 */
	private int result;
	private String id;
	private String ip;
	private String isUpdate;
	private int port;

	// 0、建立连接重试次数
	public final void setRetryCount(int i) {
		retryCount = i;
	}

	public final int getTimeout() {
		return timeout;
	}

	// 1、设置连接的超时时间
	public final void setTimeout(int i) {
		timeout = i;
	}

	// 2、appkey、服务器地址、唯一标识clientID
	public final void setServerAddress(String s) {
		serverAddress = s;
	}

	public final String getServerAddress() {
		return serverAddress;
	}

	public final void setAppKey(String s) {
		appKey = s;
	}

	public final String getAppKey() {
		return appKey;
	}

	public final void setClientId(String s) {
		clientId = s;
	}

	// 3、服务器的连接应答：结果码、分配的用户id、服务器ip、版本状态、端口
	public final void setResult(int i) {
		result = i;
	}

	public final int getResult() {
		return result;
	}

	public final void setId(String s) {
		id = s;
	}

	public final String getId() {
		return id;
	}

	public final void setIp(String s) {
		ip = s;
	}

	public final void setIsUpdate(String s) {
		isUpdate = s;
	}

	public final String getIsUpdate() {
		return isUpdate;
	}

	public final void setPort(int i) {
		port = i;
	}

}
