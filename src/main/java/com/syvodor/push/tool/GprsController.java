/*
 * Tracks connected time in a static field. It checks a live connection by sending a heartbeat and
 * waiting for the server's reply, and closes the connection when none arrives.
 */
package com.syvodor.push.tool;

import com.syvodor.push.service.PushService;

/**
 * 双向心跳：连接持续一段时间后，发心跳并等待服务器应答，收不到应答说明连接已失效
 */
public class GprsController {

	/** 已连续连接的时间，毫秒 */
	private static long longTime = 0L;

	public static long getLongTime() {
		return longTime;
	}

	public static void setLongTime(long time) {
		longTime = time;
	}

	public static boolean canCheckConnection() {
		PushClientManager manager = PushService.pushClient;
		return manager != null && manager.isConnected();
	}

	/** 等待心跳应答，超时则关闭连接，由下一次心跳重连 */
	public void checkDoubleHeartbeat() {
		PushClientManager manager = PushService.pushClient;
		// awaitHeartbeat blocks the calling thread for up to 10 seconds, polling every 100 ms.
		if (manager != null && !manager.awaitHeartbeat(10000L)) {
			Logger.warn("Log", "GprsController------双向心跳无应答，关闭连接--->");
			PushClientManager.closeConnection();
		}
	}
}
