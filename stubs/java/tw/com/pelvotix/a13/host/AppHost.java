package tw.com.pelvotix.a13.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tw.com.pelvotix.a13.WelcomeActivity;
import tw.com.pelvotix.a13.bluetooth.BluetoothLeService;
import tw.com.pelvotix.a13.stubs.A13Transmitter;
import tw.com.pelvotix.a13.stubs.UpdateServer;

/**
 * Stand-in for the Android host, not part of the app: under Robolectric it starts the launcher
 * activity, then each activity the app asks for, letting the app's own timers fire, and prints
 * every screen it reaches with its visible texts. It stops when the app asks for no new screen.
 * Bluetooth is on and the transmitter stand-in is powered on in range. Run it with the README's
 * start command.
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {
	private static final long WAIT_MS = 4000;
	private static String updateUrl;

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		boot(app);
		A13Transmitter.powerOn(app);
		Intent next = new Intent(app, WelcomeActivity.class);
		while (next != null) {
			Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName())
					.asSubclass(Activity.class);
			Activity activity = Robolectric.buildActivity(screen, next).setup().get();
			System.out.println("== " + screen.getSimpleName());
			print(activity.getWindow().getDecorView());
			next = waitForNextScreen(app);
		}
	}

	/**
	 * The platform's part: the app's own service created and bound, Bluetooth on, storage
	 * mounted; and the update server stand-in started, the "url" setting pointing at it.
	 */
	public static void boot(Application app) {
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		try {
			if (updateUrl == null)
				updateUrl = UpdateServer.start(0, UpdateServer.folder());
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
		app.getSharedPreferences("tw.com.pelvotix", Context.MODE_PRIVATE).edit().putString("url", updateUrl).commit();
		BluetoothLeService service = Robolectric.buildService(BluetoothLeService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName(app, BluetoothLeService.class), service.onBind(null));
		shadowOf(((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter()).setEnabled(true);
	}

	static Intent waitForNextScreen(Application app) throws InterruptedException {
		long end = System.currentTimeMillis() + WAIT_MS;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent next = shadowOf(app).getNextStartedActivity();
			if (next != null && next.getComponent() != null)
				return next;
			Thread.sleep(100);
		}
		return null;
	}

	static void print(View view) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println("   " + ((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i));
	}
}
