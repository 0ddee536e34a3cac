/*
 * The start command (not a test: its name doesn't end in Test, so surefire runs it only when asked):
 *   mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 * Runs the app under Robolectric against the stand-ins of stubs/ on 127.0.0.1: the shop backend
 * (stub.shop.ShopServer, HttpsUtil.BASE_URL points at it) and the push server (stub.push.PushServer,
 * Consts points at it). It starts StartActivity, waits out the splash, goes through the guide into
 * MainActivity, waits for the home tab to fill from the backend, opens the other tabs (my centre
 * asks for a login, done with the seeded member test/123456) and saves a PNG of every screen it
 * reaches under target/screens/.
 */
package stub;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garteno.huatuo.GuideActivity;
import com.garteno.huatuo.LoginActivity;
import com.garteno.huatuo.MainActivity;
import com.garteno.huatuo.R;
import com.garteno.huatuo.StartActivity;
import com.garteno.huatuo.utils.HttpsUtil;
import com.syvodor.push.service.PushService;
import com.syvodor.push.tool.Consts;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import stub.push.PushServer;
import stub.shop.ShopServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class StartApp {

	private final File dir = new File("target/screens");
	private ServiceController<PushService> pushService;

	@Test
	public void start() throws Exception {
		ShopServer shop = ShopServer.start(0);
		PushServer push = PushServer.start();
		try {
			HttpsUtil.BASE_URL = shop.baseUrl();
			HttpsUtil.KUAIDI_URL = shop.baseUrl() + "/kuaidi/api";
			Consts.SERVER_HOST = "127.0.0.1";
			Consts.SERVER_PORT = push.getPort();
			Consts.HTTP_PORT = push.getHttpPort();
			allowActivityGroup();
			Application app = RuntimeEnvironment.getApplication();
			shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
			dir.mkdirs();
			run(app);
		} finally {
			if (pushService != null) {
				pushService.destroy();
			}
			push.stop();
			shop.stop();
		}
	}

	private void run(Application app) throws Exception {
		// splash, then (after its 1 s) the guide
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		pump(app);
		save(start, "01-start");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, next(start, GuideActivity.class)).setup().get();
		save(guide, "02-guide");
		guide.findViewById(R.id.btn).performClick();

		// the main screen with the home tab, filled from the backend
		final MainActivity main = Robolectric.buildActivity(MainActivity.class, next(guide, MainActivity.class)).setup().get();
		await("home columns", () -> count(child(main, "HomeActivity"), R.id.lv_home_page_columns) > 0);
		settle(app);
		save(main, "03-home");

		main.findViewById(R.id.sortRadio).performClick();
		settle(app);
		save(main, "04-sort");

		main.findViewById(R.id.shopingRadio).performClick();
		settle(app);
		save(main, "05-cart");

		main.findViewById(R.id.moreRadio).performClick();
		settle(app);
		save(main, "06-more");

		// my centre: a guest is sent to the login first
		main.findViewById(R.id.mycenterRadio).performClick();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next(main, LoginActivity.class)).setup().get();
		save(login, "07-login");
		((TextView) login.findViewById(R.id.userNameText)).setText("test");
		((TextView) login.findViewById(R.id.passwordText)).setText("123456");
		login.findViewById(R.id.loginBtn).performClick();
		await("login", () -> shadowOf(login).peekNextStartedActivity() != null);
		final MainActivity centre = Robolectric.buildActivity(MainActivity.class, next(login, MainActivity.class)).setup().get();
		await("my centre", () -> "test".equals(text(child(centre, "MyHuaTuoActivity"), R.id.mainuserNameText)));
		settle(app);
		save(centre, "08-my-centre");
	}

	/** Robolectric's ActivityGroup support needs the platform's sandbox-activity flag answered false (see BUILD.md). */
	private static void allowActivityGroup() {
		final Object orig = ReflectionHelpers.getStaticField(com.android.sdksandbox.flags.Flags.class, "FEATURE_FLAGS");
		Object proxy = java.lang.reflect.Proxy.newProxyInstance(com.android.sdksandbox.flags.FeatureFlags.class.getClassLoader(),
				new Class<?>[] { com.android.sdksandbox.flags.FeatureFlags.class },
				(p, m, args) -> m.getName().equals("sandboxActivitySdkBasedContext") ? Boolean.FALSE : m.invoke(orig, args));
		ReflectionHelpers.setStaticField(com.android.sdksandbox.flags.Flags.class, "FEATURE_FLAGS", proxy);
	}

	/** What the system does meanwhile: hands the intents sent to the push service to it, runs the main looper. */
	private void pump(Application app) {
		for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null;) {
			if (PushService.class.getName().equals(intent.getComponent().getClassName())) {
				if (pushService == null) {
					pushService = Robolectric.buildService(PushService.class, intent).create();
				}
				pushService.withIntent(intent).startCommand(0, 1);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void await(String what, BooleanSupplier done) throws InterruptedException {
		for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end; Thread.sleep(20)) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
		}
		throw new AssertionError("timed out waiting for " + what);
	}

	/** Lets the requests and image loads of a newly shown screen come back. */
	private void settle(Application app) throws InterruptedException {
		for (int i = 0; i < 50; i++) {
			pump(app);
			Thread.sleep(20);
		}
	}

	private static Intent next(Activity from, Class<?> to) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertTrue(from.getClass().getSimpleName() + " did not start " + to.getSimpleName(),
				intent != null && to.getName().equals(intent.getComponent().getClassName()));
		return intent;
	}

	private static Activity child(MainActivity main, String id) {
		return main.getLocalActivityManager().getActivity(id);
	}

	private static int count(Activity a, int listId) {
		if (a == null) {
			return 0;
		}
		ListAdapter adapter = ((ListView) a.findViewById(listId)).getAdapter();
		return adapter == null ? 0 : adapter.getCount();
	}

	private static String text(Activity a, int id) {
		return a == null ? null : ((TextView) a.findViewById(id)).getText().toString();
	}

	private void save(Activity activity, String name) throws Exception {
		View decor = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"));
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("StartApp: saved " + new File(dir, name + ".png"));
	}
}
