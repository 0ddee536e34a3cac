// Stand-in for ShareSDK's cn.sharesdk.framework.Platform (ShareSDK is served by no public registry).
// A plain sign-in service: it reaches no network and signs nobody in on its own. showUser reports an
// error through the listener unless a test has named an account with signInAs.
package cn.sharesdk.framework;

import java.util.HashMap;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public abstract class Platform {
	public static final int ACTION_USER_INFOR = 8;

	/** Accounts a test lets sign in, by platform name: {userId, userName}. */
	private static final HashMap<String, String[]> ACCOUNTS = new HashMap<String, String[]>();

	public static void signInAs(String platformName, String userId, String userName) {
		if (userId == null) {
			ACCOUNTS.remove(platformName);
		} else {
			ACCOUNTS.put(platformName, new String[] { userId, userName });
		}
	}

	protected final Context context;
	private final PlatformDb db = new PlatformDb();
	private PlatformActionListener listener;

	public Platform(Context context) {
		this.context = context;
	}

	public abstract String getName();

	public PlatformDb getDb() {
		return db;
	}

	public boolean isValid() {
		return db.getUserId() != null;
	}

	public void removeAccount() {
		db.set(null, null);
	}

	public void setPlatformActionListener(PlatformActionListener l) {
		listener = l;
	}

	public void SSOSetting(boolean disabled) {
	}

	public void showUser(String account) {
		final String[] user = ACCOUNTS.get(getName());
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener == null) {
					return;
				}
				if (user == null) {
					listener.onError(Platform.this, ACTION_USER_INFOR,
							new IllegalStateException(getName() + ": no sign-in service"));
					return;
				}
				db.set(user[0], user[1]);
				HashMap<String, Object> res = new HashMap<String, Object>();
				res.put("id", user[0]);
				res.put("nickname", user[1]);
				listener.onComplete(Platform.this, ACTION_USER_INFOR, res);
			}
		});
	}
}
