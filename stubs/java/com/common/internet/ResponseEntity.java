// Stand-in for the FastHttp library's com.common.internet.ResponseEntity (served by no public registry):
// the outcome of one request. Status 0 ok, 1 bad address, 2 network error, 3 server busy.
package com.common.internet;

public class ResponseEntity {
	public static final int SUCCESS = 0;
	public static final int BAD_URL = 1;
	public static final int NET_ERROR = 2;
	public static final int SERVER_BUSY = 3;

	private final int status;
	private final String content;

	ResponseEntity(int status, String content) {
		this.status = status;
		this.content = content;
	}

	public int getStatus() {
		return status;
	}

	public String getContentAsString() {
		return content;
	}
}
