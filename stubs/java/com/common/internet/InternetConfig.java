// Stand-in for the FastHttp library's com.common.internet.InternetConfig (served by no public registry).
package com.common.internet;

public class InternetConfig {
	private int key;

	public void setKey(int key) {
		this.key = key;
	}
}
