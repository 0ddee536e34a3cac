// Stand-in for ShareSDK's cn.sharesdk.framework.PlatformDb: the signed-in user of a Platform stand-in.
package cn.sharesdk.framework;

public class PlatformDb {
	private String userId;
	private String userName;

	void set(String userId, String userName) {
		this.userId = userId;
		this.userName = userName;
	}

	public String getUserId() {
		return userId;
	}

	public String getUserName() {
		return userName;
	}
}
