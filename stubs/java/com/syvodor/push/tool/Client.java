package com.syvodor.push.tool;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Stands in for the SDK's native TCP library (liblptcpjin.so, JNI class Client), which is not
 * available: the same calls over a plain java.net.Socket, text in UTF-8.
 */
public class Client {

	private Socket socket;
	private Reader in;
	private OutputStream out;

	/** The native library needs no loading here. */
	public static boolean isLibraryLoaded() {
		return true;
	}

	/** Opens the connection; false when it can't be made. */
	public boolean LPTcpConnect(String host, int port) {
		try {
			socket = new Socket();
			socket.connect(new InetSocketAddress(host, port), 10000);
			in = new InputStreamReader(socket.getInputStream(), "UTF-8");
			out = socket.getOutputStream();
			return true;
		} catch (Exception e) {
			LPTcpCloseConnect();
			return false;
		}
	}

	/** Writes the text; false when there is no connection or the write fails. */
	public synchronized boolean LPTcpSend(String data) {
		try {
			out.write(data.getBytes("UTF-8"));
			out.flush();
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/** Blocks for the next chunk of text; "Error" at end of stream or on failure, never null. */
	public String LPTcpRecv() {
		char[] buf = new char[8192];
		try {
			int n = in.read(buf);
			return n < 0 ? "Error" : new String(buf, 0, n);
		} catch (Exception e) {
			return "Error";
		}
	}

	public int LPTcpCloseConnect() {
		try {
			socket.close();
			return 0;
		} catch (Exception e) {
			return -1;
		}
	}
}
