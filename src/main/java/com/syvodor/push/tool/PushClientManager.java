/*
 * Abstract base for the push connection held by PushService: subclasses supply connecting,
 * reconnecting, heartbeats, frame sending and closing, while the shared code routes messages to
 * apps. packageKeys maps an app key to the package that receives its messages. sendMessage looks
 * that package up, builds an action ending in the package name and limits the intent to that
 * package with setPackage, so only it can receive the broadcast. closeConnection acts on whatever
 * manager the service's static pushClient field holds.
 */
package com.syvodor.push.tool;

import android.content.Intent;
import android.os.Bundle;

import com.syvodor.push.service.PushService;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 推送服务持有的连接：连接、重连、心跳，以及向各应用发消息
 */
public abstract class PushClientManager {

	final PushService pushService;
	/** appkey -> 包名，收消息的应用 */
	final HashMap<String, String> packageKeys = new HashMap<String, String>();

	PushClientManager(PushService service) {
		pushService = service;
	}

	public PushService getService() {
		return pushService;
	}

	public abstract void connect();

	/**
	 * 自动重连打开时重新连接
	 * 
	 * @param closeFirst
	 *            先关闭可能已失效的旧连接
	 */
	public abstract void reconnect(boolean closeFirst);

	public abstract boolean isConnected();

	/** 发出一次心跳，没有连接或写失败时返回false */
	public abstract boolean sendHeartbeat();

	/** 发出心跳并等待服务器应答 */
	public abstract boolean awaitHeartbeat(long timeout);

	/** 发一帧数据给服务器 */
	public abstract boolean sendFrame(JSONObject body);

	abstract void close();

	/** 关闭当前连接，接收线程随后清理连接状态 */
	public static void closeConnection() {
		// Null when the service holds no client; then nothing is closed.
		PushClientManager manager = PushService.pushClient;
		if (manager != null) {
			manager.close();
		}
	}

	/** 把消息广播给appKey对应的应用 */
	public void sendMessage(Bundle bundle, String appKey) {
		String packageName = packageKeys.get(appKey);
		if (packageName == null) {
			Logger.warn("Log", "PushClientManager----未注册的appkey--->" + appKey);
			return;
		}
		Intent intent = new Intent("com.syvodor.push.RECEIVE." + packageName);
		intent.putExtras(bundle);
		intent.setPackage(packageName);
		pushService.sendBroadcast(intent);
	}

	/** 告诉应用推送服务已断开 */
	public void notifyDisconnected(String appKey) {
		Bundle bundle = new Bundle();
		bundle.putString("key", "MESSAGE_KEY_PUSHSTATECHANGED");
		bundle.putInt("value", 2);
		// Goes through sendMessage, so an app key with no registered package is logged and nothing
		// is sent.
		sendMessage(bundle, appKey);
	}
}
