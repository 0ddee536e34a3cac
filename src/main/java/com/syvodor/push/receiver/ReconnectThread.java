/*
 * Runs one heartbeat round on its own thread: it sends a heartbeat frame and records whether it
 * went out, then either tunes the interval or handles the lost connection.
 */
package com.syvodor.push.receiver;

/**
 * 心跳闹钟到时运行：连接正常则发心跳，否则通知各应用并重连
 */
class ReconnectThread extends Thread {

	private final CheckConnectRecevier receiver;

	ReconnectThread(CheckConnectRecevier receiver) {
		this.receiver = receiver;
	}

	@Override
	public void run() {
		boolean connected = receiver.manager.sendHeartbeat();
		CheckConnectRecevier.updateHeartbeatTime(receiver, connected);
		if (connected) {
			CheckConnectRecevier.adjustHeartInterval(receiver);
		} else {
			CheckConnectRecevier.handleDisconnect(receiver);
		}
	}
}
