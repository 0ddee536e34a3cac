/*
 * Robolectric tests that drive the account screens by clicking their views and then check toasts,
 * dialogs, started intents and the member that HuatuoApplication holds, against the shop reached
 * through the ShopRule rule. Before each test, reset clears the in-memory member, the chosen
 * platform, the static login screen reference and both third-party sign-ins, so no test starts
 * logged in. The static helpers for typing, reading text, opening the last started screen, logging
 * in and finding the message dialog are shared with the other test classes. restart drops only the
 * in-memory member, so a member who comes back after it must have been restored from stored data.
 */
package com.garteno.huatuo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;

import com.garteno.huatuo.model.UserInfo;
import com.garteno.huatuo.utils.HuatuoApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The account jobs: login (remembered, third-party), register, forgot and change password, logout, my centre, avatar. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
	/**
	 * shop.call reads the same data the app gets, so figures such as the coin balance are taken
	 * from it rather than written into the tests.
	 */
	@Rule
	public ShopRule shop = new ShopRule();

	@Before
	public void reset() {
		HuatuoApplication.getInstance().setUserInfo(null);
		HuatuoApplication.getInstance().platform = null;
		LoginActivity.loginInstance = null;
		// Both platforms used by these tests are signed out with a null id and name; a test that
		// needs a third-party account signs in after this.
		Platform.signInAs("SinaWeibo", null, null);
		Platform.signInAs("QZone", null, null);
	}

	static UserInfo user() {
		return HuatuoApplication.getInstance().getUserInfo();
	}

	static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** The activity started last, built and set up with its intent. */
	static <T extends Activity> T next(Class<T> type) {
		Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// The intent is removed from the application's list of started activities, so a second
		// call does not return it again.
		assertEquals(type.getName(), i.getComponent().getClassName());
		// setup runs the activity through create, start and resume with that intent, so it sees
		// the extras the caller set.
		return Robolectric.buildActivity(type, i).setup().get();
	}

	/** Logs in through the login screen; returns it. */
	static LoginActivity login(String name, String pwd) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.userNameText, name);
		type(login, R.id.passwordText, pwd);
		login.findViewById(R.id.loginBtn).performClick();
		// Returns only once a member is set, so callers can use user() right away.
		ShopRule.waitFor(() -> user() != null);
		return login;
	}

	/** The message dialog (dialog_delete_confirm) once it shows; the loading dialog may show first. */
	static Dialog messageDialog() {
		// The check for the confirm view matters: a loading dialog without that view can be the
		// latest dialog while the request runs.
		ShopRule.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.dialog_delete_tv_confirm) != null);
		return ShadowDialog.getLatestDialog();
	}

	/** An app start after the process died: the member in memory is gone, the preferences stay. */
	static void restart() {
		HuatuoApplication.getInstance().setUserInfo(null);
		// Building GuideActivity runs the start-up path; callers then wait for user() to become
		// non-null.
		Robolectric.buildActivity(GuideActivity.class).setup();
	}

	@Test
	public void loginRefusesAWrongPasswordAndIsRememberedForTheNextStart() throws Exception {
		// A wrong password for user test shows the message dialog and leaves no member.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.userNameText, "test");
		type(login, R.id.passwordText, "654321");
		login.findViewById(R.id.loginBtn).performClick();
		assertEquals("用户名或密码错误，请重新输入", text(messageDialog().getWindow().getDecorView(), R.id.dialog_delete_tv_message));
		assertNull(user());

		// The correct password on the same screen logs in as member 1001, with the coin balance
		// matching the shop's own figure.
		type(login, R.id.passwordText, "123456");
		login.findViewById(R.id.loginBtn).performClick();
		ShopRule.waitFor(() -> user() != null);
		assertEquals("1001", user().getMemberId());
		assertEquals(shop.call("/member/GetMemberCoin?memberId=1001").get("CoinRemain").toString(), user().getCoinRemain());
		// On success the login screen finishes and starts MainActivity with jumpTag 1.
		assertTrue(login.isFinishing());
		Intent main = shadowOf(login).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertEquals("1", main.getStringExtra("jumpTag")); // opens on my centre

		// The member returns after restart with the same id and name, so the login was stored.
		restart();
		ShopRule.waitFor(() -> user() != null);
		assertEquals("1001", user().getMemberId());
		assertEquals("test", user().getMemberName());
	}

	@Test
	public void thirdPartyLoginSignsInThroughTheSignInService() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// With no platform account signed in, the tap ends in the auth_error toast and no member.
		login.findViewById(R.id.qqBtn).performClick(); // nobody signed in at the service
		ShopRule.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(login.getString(R.string.auth_error), ShadowToast.getTextOfLatestToast());
		assertNull(user());
		Platform.signInAs("SinaWeibo", "", "微博小华"); // the shop refuses it: the screen stays and says why
		login.findViewById(R.id.sinaBtn).performClick();
		ShopRule.waitFor(() -> "授权信息有误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(login.isFinishing());

		// With id wb42 the shop accepts; the member takes the platform's display name and the
		// application keeps the platform.
		Platform.signInAs("SinaWeibo", "wb42", "微博小华");
		login.findViewById(R.id.sinaBtn).performClick();
		ShopRule.waitFor(() -> user() != null);
		assertEquals("微博小华", user().getMemberName());
		String memberId = user().getMemberId();
		assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		assertEquals("SinaWeibo", HuatuoApplication.getInstance().platform.getName());

		// the same account again is the same member
		reset();
		// reset signed the platform out too, so the same account is signed in again; the member id
		// must equal the first login's.
		Platform.signInAs("SinaWeibo", "wb42", "微博小华");
		login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.sinaBtn).performClick();
		ShopRule.waitFor(() -> user() != null);
		assertEquals(memberId, user().getMemberId());
	}

	@Test
	public void registerChecksTheFormThenLogsTheNewMemberIn() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// The register button on the login screen starts RegesiterActivity.
		login.findViewById(R.id.regesiterBtn).performClick();
		RegesiterActivity reg = next(RegesiterActivity.class);
		type(reg, R.id.userNameText, "小李");
		type(reg, R.id.passwordText, "abcdef");
		type(reg, R.id.checkPasswordText, "abcdeg");
		type(reg, R.id.et_email, "li@huatuo.cn");
		// The mismatched confirmation is caught before any request, so the toast is checked
		// without waiting.
		reg.findViewById(R.id.registerBtn).performClick();
		assertEquals("两次密码输入不一致，请重新输入...", ShadowToast.getTextOfLatestToast());
		type(reg, R.id.checkPasswordText, "abcdef");
		reg.findViewById(R.id.registerBtn).performClick();
		ShopRule.waitFor(() -> user() != null);
		assertEquals("小李", user().getMemberName());
		assertTrue(reg.isFinishing());
		assertEquals(MainActivity.class.getName(), shadowOf(reg).getNextStartedActivity().getComponent().getClassName());
		// the same name can't be taken twice
		reset();
		// A second registration under the same name is refused by the shop and logs nobody in.
		reg = Robolectric.buildActivity(RegesiterActivity.class).setup().get();
		type(reg, R.id.userNameText, "小李");
		type(reg, R.id.passwordText, "123456");
		type(reg, R.id.checkPasswordText, "123456");
		type(reg, R.id.et_email, "li2@huatuo.cn");
		reg.findViewById(R.id.registerBtn).performClick();
		ShopRule.waitFor(() -> "该用户名已被注册".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(user());
		// the first password logs in
		login("小李", "abcdef");
		// Logging in with the first registration's password shows that registration was stored.
		assertEquals("小李", user().getMemberName());
	}

	@Test
	public void forgotPasswordMailsANewOneThatLogsIn() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.forgetBtn).performClick();
		ForgetPwdActivity forget = next(ForgetPwdActivity.class);
		type(forget, R.id.userNameText, "test");
		// With only the user name filled, the form is refused at once with a toast.
		forget.findViewById(R.id.sureBtn).performClick();
		assertEquals("请输入用户名和邮箱...", ShadowToast.getTextOfLatestToast());
		type(forget, R.id.et_email, "other@huatuo.cn");
		forget.findViewById(R.id.sureBtn).performClick();
		// An email different from the registered one is refused by the shop and the screen stays
		// open.
		ShopRule.waitFor(() -> "邮箱与注册时填写的不一致".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(!forget.isFinishing());
		type(forget, R.id.et_email, "test@huatuo.cn");
		forget.findViewById(R.id.sureBtn).performClick();
		ShopRule.waitFor(forget::isFinishing);
		// mailTo returns the mail the shop sent to that address; the new password is the text
		// after the full-width colon.
		String mail = shop.server.shop().mailTo("test@huatuo.cn");
		login("test", mail.substring(mail.indexOf('：') + 1));
		assertEquals("1001", user().getMemberId());
	}

	@Test
	public void changePasswordChecksBothEntriesAndTheOldOne() {
		login("test", "123456");
		ChangePwdActivity change = Robolectric.buildActivity(ChangePwdActivity.class).setup().get();
		type(change, R.id.et_old_pwd, "123456");
		type(change, R.id.et_new_pwd, "888888");
		type(change, R.id.et_confirm_new_pwd, "888889");
		// Different new and confirmed passwords are refused before any request.
		change.findViewById(R.id.btn_change_pwd).performClick();
		assertEquals("两次密码输入不一致，请重新输入...", ShadowToast.getTextOfLatestToast());
		// A wrong old password is refused by the shop.
		type(change, R.id.et_old_pwd, "000000");
		type(change, R.id.et_confirm_new_pwd, "888888");
		change.findViewById(R.id.btn_change_pwd).performClick();
		ShopRule.waitFor(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
		type(change, R.id.et_old_pwd, "123456");
		change.findViewById(R.id.btn_change_pwd).performClick();
		// The right old password finishes the screen with the success toast.
		ShopRule.waitFor(change::isFinishing);
		assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());

		restart(); // the remembered login holds the new password
		ShopRule.waitFor(() -> user() != null);
		// The remembered login still signs in as 1001 after the change.
		assertEquals("1001", user().getMemberId());
	}

	@Test
	public void myCentreShowsTheMemberOpensEachEntryAndLogsOut() throws Exception {
		login("test", "123456");
		// newOrderStatus is written to the huatuo preferences before MainActivity is built, and
		// with it the new-order badge is expected to be visible.
		RuntimeEnvironment.getApplication().getSharedPreferences("huatuo", 0).edit().putInt("newOrderStatus", 0).commit();
		MainActivity main = next(MainActivity.class);
		// MainActivity hosts the centre as a child activity under the id MyHuaTuoActivity.
		Activity centre = main.getLocalActivityManager().getActivity("MyHuaTuoActivity");
		assertEquals("test", text(centre.getWindow().getDecorView(), R.id.mainuserNameText));
		assertEquals(shop.call("/member/GetMemberCoin?memberId=1001").get("CoinRemain").toString(), text(centre.getWindow().getDecorView(), R.id.coinText));
		assertEquals(View.VISIBLE, centre.findViewById(R.id.tv_new_order_remind_icon).getVisibility());

		// entries and screens are parallel arrays: the i-th button must start the i-th activity,
		// so they change together.
		int[] entries = { R.id.myOrderBtn, R.id.myPointBtn, R.id.myCardBtn, R.id.favorBtn, R.id.addrManagerBtn, R.id.productEvaBtn,
				R.id.historyBtn, R.id.changePwdBtn };
		Class<?>[] screens = { MyOrderActivity.class, MyPointActivity.class, MyCouponActivity.class, FavoriteActivity.class,
				AddressManagerActivity.class, ProductEvaActivity.class, HistoryActivity.class, ChangePwdActivity.class };
		for (int i = 0; i < entries.length; i++) {
			centre.findViewById(entries[i]).performClick();
			// The starts are read from MainActivity's shadow, the parent that hosts the centre.
			assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		}
		((MyHuaTuoActivity) centre).refushDian(); // my orders seen: the badge goes
		assertEquals(View.GONE, centre.findViewById(R.id.tv_new_order_remind_icon).getVisibility());

		// Logging out clears the member, opens the login screen and removes the stored password.
		centre.findViewById(R.id.logoutBtn).performClick();
		assertNull(user());
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertNull(PreferenceManager.getDefaultSharedPreferences(main).getString("password", null));
		restart(); // logged out stays logged out
		// Idling the main looper runs what the restart posted, so a stored login, if any remained,
		// would have set the member before this check.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertNull(user());
	}

	/** The media store: answers the file path of the picture last put in the album. */
	public static class Album extends ContentProvider {
		/**
		 * Static so the test can set it before Robolectric's provider instance is queried.
		 */
		static String path;

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Every query gets one row holding path, whatever the uri or selection, so a query
			// asking for one column reads the file path.
			MatrixCursor c = new MatrixCursor(projection);
			c.addRow(new Object[] { path });
			return c;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return "image/jpeg";
		}

		/**
		 * Writes are not supported here: insert gives null, delete and update change nothing and
		 * give 0.
		 */
		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** A photo saved as a file; put in the album. */
	private static Uri photo(File file) throws Exception {
		// An 800 by 600 picture, wider than high, so a square upload later shows that the crop
		// took effect.
		Bitmap photo = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
		photo.eraseColor(0xFF3366CC);
		try (FileOutputStream out = new FileOutputStream(file)) {
			photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// The returned uri is under the media authority registered for Album, so resolving it
		// yields this file's path.
		Album.path = file.getPath();
		return Uri.parse("content://media/external/images/media/7");
	}

	@Test
	public void avatarFromAlbumOrCameraIsCroppedUploadedAndShown() throws Exception {
		// Mounted external storage and the media provider are set up before the centre is built.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.setupContentProvider(Album.class, "media");
		login("test", "123456");
		ActivityController<MyHuaTuoActivity> controller = Robolectric.buildActivity(MyHuaTuoActivity.class).setup();
		MyHuaTuoActivity centre = controller.get();
		centre.findViewById(R.id.iv_head_icon).performClick();
		// Tapping the head icon shows the album or camera chooser dialog.
		Dialog chooser = ShadowDialog.getLatestDialog();
		assertTrue(chooser.isShowing());
		chooser.findViewById(R.id.choose_album).performClick();
		// The album choice starts a GET_CONTENT request for a result; its intent is kept to
		// deliver results with receiveResult.
		Intent pick = shadowOf(centre).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());

		// a documents provider that gives no file path: the user is told
		shadowOf(centre).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://com.example.documents/document/7")));
		assertEquals("请检查该文件是否存在...", ShadowToast.getTextOfLatestToast());
		File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "album.jpg");
		// The album uri resolves through Album to the file path, which the centre passes to the
		// crop screen as PATH.
		shadowOf(centre).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo(photo)));
		Intent cropIntent = shadowOf(centre).getNextStartedActivityForResult().intent;
		assertEquals(photo.getPath(), cropIntent.getStringExtra("PATH"));
		CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, cropIntent).setup().get();
		// Rotating and confirming sets an OK result whose intent is delivered back to the centre.
		crop.findViewById(R.id.rotateRight).performClick();
		crop.findViewById(R.id.okBtn).performClick();
		Intent cropped = shadowOf(crop).getResultIntent();
		assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
		shadowOf(centre).receiveResult(cropIntent, Activity.RESULT_OK, cropped);
		// The upload has finished once the head image path is not empty; the image at that address
		// must be square, as the crop makes it.
		ShopRule.waitFor(() -> !user().getHeadImagePath().isEmpty());
		assertEquals("头像上传成功", ShadowToast.getTextOfLatestToast());
		String head = user().getHeadImagePath();
		try (InputStream in = new URL(head).openStream()) { // the stand-in holds the square crop
			Bitmap up = BitmapFactory.decodeStream(in);
			assertEquals(up.getWidth(), up.getHeight());
		}
		ImageView shown = centre.findViewById(R.id.iv_head_icon);
		// The head icon must show a square bitmap, that is the crop rather than the 800 by 600
		// photo.
		ShopRule.waitFor(() -> shown.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth() == ((BitmapDrawable) shown.getDrawable()).getBitmap().getHeight());

		// the camera: its photo goes the same way
		centre.findViewById(R.id.iv_head_icon).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.choose_cam).performClick();
		Intent camera = shadowOf(centre).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The camera writes to the uri in EXTRA_OUTPUT; the test writes the photo there itself.
		Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		photo(new File(out.getPath()));
		centre = controller.recreate().get(); // recreated while the camera was in front
		// The result reaches the recreated instance with no data intent, so the photo path must
		// survive recreation rather than come from the result.
		shadowOf(centre).receiveResult(camera, Activity.RESULT_OK, null);
		cropIntent = shadowOf(centre).getNextStartedActivityForResult().intent;
		assertEquals(out.getPath(), cropIntent.getStringExtra("PATH"));
		crop = Robolectric.buildActivity(CropImageActivity.class, cropIntent).setup().get();
		crop.findViewById(R.id.okBtn).performClick();
		shadowOf(centre).receiveResult(cropIntent, Activity.RESULT_OK, shadowOf(crop).getResultIntent());
		// The second upload is done once the head path differs from the first one.
		ShopRule.waitFor(() -> !head.equals(user().getHeadImagePath()));
		assertNotNull(user().getHeadImagePath());
	}
}
