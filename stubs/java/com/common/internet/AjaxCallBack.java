// Stand-in for the FastHttp library's com.common.internet.AjaxCallBack (served by no public registry).
package com.common.internet;

public interface AjaxCallBack {
	/** Called on the main thread with the outcome of a request. */
	void callBack(ResponseEntity entity);

	/** True when the caller no longer wants the outcome. */
	boolean stop();
}
