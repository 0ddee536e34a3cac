/*
 * Shows a ViewFlipper of intro pages driven by a GestureDetector that receives the touches the
 * activity's views leave unconsumed. Single taps and leftward flings move forward, other flings
 * move back, and neither wraps past either end. While the pages are shown, autoLogin restores the
 * last member session in HuatuoApplication from saved preferences, independently of the page flow.
 */
package com.garteno.huatuo;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ViewFlipper;

import com.common.internet.ResponseEntity;
import com.garteno.huatuo.model.UserInfo;
import com.garteno.huatuo.utils.HuatuoApplication;
import com.garteno.huatuo.utils.ReqUtil;

import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Intro pages shown after the splash: a tap or a swipe to the left turns the page, the button on the
 * last page opens MainActivity (without extras, so it shows the home tab) and closes the guide.
 * Meanwhile the member remembered from the last login is logged in again.
 */
public class GuideActivity extends Activity {
	/**
	 * Its displayed child index is the current page; nextPage and the fling handler read it to
	 * stop at both ends.
	 */
	private ViewFlipper viewpager;
	private GestureDetector gestureDetector;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guid);
		viewpager = (ViewFlipper) findViewById(R.id.viewpager);
		autoLogin();
		Button startBtn = (Button) findViewById(R.id.btn);
		startBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(GuideActivity.this, MainActivity.class));
				finish();
			}
		});
		gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				nextPage();
				// Returning true makes gestureDetector.onTouchEvent report the tap as handled, so
				// onTouchEvent does not pass it to the superclass.
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// A negative horizontal velocity is a swipe to the left. Any other fling,
				// including a mostly vertical one, goes back a page unless the first page is
				// shown.
				if (velocityX < 0) {
					nextPage();
				} else if (viewpager.getDisplayedChild() > 0) {
					viewpager.showPrevious();
				}
				return true;
			}
		});
	}

	/**
	 * 上次登录的会员（LoginActivity、RegesiterActivity 保存的会员名和 MD5 密码，注销时删除）在启动时再登录一次
	 */
	private void autoLogin() {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		String name = sp.getString("memberName", null);
		final String pwd = sp.getString("password", null);
		// No request is made when no name or password was saved, or when HuatuoApplication already
		// holds a member.
		if (name == null || pwd == null || HuatuoApplication.getInstance().getUserInfo() != null) {
			return;
		}
		HashMap<String, String> map = new HashMap<String, String>();
		try {
			// If encoding throws, memberName is left out of the request.
			map.put("memberName", LoginActivity.isContainChinese(name) ? URLEncoder.encode(name, "utf-8") : name);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The saved value is sent as it is, without hashing it again.
		map.put("password", pwd);
		ReqUtil.connect(map, "member", "login", 3, this, ReqUtil.getCallBack(this, new ReqUtil.SuccessCallBack() {
			@Override
			public void get(ResponseEntity status) {
				try {
					JSONObject object = new JSONObject(status.getContentAsString());
					// On a non-zero error code or a malformed reply nothing is shown, and no
					// member is set.
					if ("0".equals(object.getString("errorCode"))) {
						UserInfo userInfo = new UserInfo();
						userInfo.setMemberId(object.getString("memberId"));
						userInfo.setMemberName(object.getString("memberName"));
						userInfo.setGradeId(object.getString("gradeId"));
						userInfo.setCoinRemain(object.getString("CoinRemain"));
						userInfo.setHeadImagePath(object.getString("headimage"));
						// Keeps the saved password value, which later requests such as AddAddress
						// send as "password".
						userInfo.setPwd(pwd);
						HuatuoApplication.getInstance().setUserInfo(userInfo);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}));
	}

	/** Turns to the next page; the last page stays until its button is pressed. */
	private void nextPage() {
		// Example: with 3 pages the indices run from 0 to 2. At index 2 nothing happens, so the
		// start button is the only way out.
		if (viewpager.getDisplayedChild() < viewpager.getChildCount() - 1) {
			viewpager.showNext();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches go to the gesture detector first; the superclass sees them only when the
		// detector reports nothing handled.
		return gestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
	}
}
