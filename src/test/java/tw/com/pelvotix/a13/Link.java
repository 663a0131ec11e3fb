package tw.com.pelvotix.a13;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import tw.com.pelvotix.a13.bluetooth.DeviceListActivity;
import tw.com.pelvotix.a13.bluetooth.Transmission;
import tw.com.pelvotix.a13.host.AppHost;
import tw.com.pelvotix.a13.parameter.ParameterPageActivity;
import tw.com.pelvotix.a13.stubs.A13Transmitter;
import tw.com.pelvotix.a13.struct.ParamDatas;

/** Test helper: the app's main screen with the transmitter stand-in powered on. */
public abstract class Link {
	protected A13Transmitter tx;
	protected MainActivity main;
	private final java.util.List<org.robolectric.android.controller.ActivityController<?>> started = new java.util.ArrayList<>();

	/** Starts an activity as the system would, to be destroyed after the test. */
	protected <T extends Activity> T start(Class<T> screen, Intent intent) {
		return launch(screen, intent).get();
	}

	/** As start, handing back the activity's controller. */
	protected <T extends Activity> org.robolectric.android.controller.ActivityController<T> launch(Class<T> screen, Intent intent) {
		org.robolectric.android.controller.ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
		started.add(0, controller);
		return controller;
	}

	@Before
	public void powerOn() {
		A13.paramDatas = new ParamDatas();
		A13.setTransmission(new Transmission());
		AppHost.boot(RuntimeEnvironment.getApplication());
		tx = A13Transmitter.powerOn(RuntimeEnvironment.getApplication());
		main = start(MainActivity.class, null);
	}

	@After
	public void powerOff() {
		tx.powerOff();
		A13.getTransmission().closeTask(); // its retry timer outlives the test otherwise
		for (org.robolectric.android.controller.ActivityController<?> controller : started)
			controller.pause().stop().destroy();
		A13.setDeviceConnectFlag(false);
	}

	/** Runs the main looper until the condition holds, for up to ten seconds. */
	public static void await(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	protected static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	protected static AlertDialog dialog(Activity activity, String tag) {
		await(() -> activity.getFragmentManager().findFragmentByTag(tag) != null);
		return (AlertDialog) ((DialogFragment) activity.getFragmentManager().findFragmentByTag(tag)).getDialog();
	}

	/** Scan, pick the stand-in from the device list, and wait for the code dialog. */
	protected AlertDialog scanAndPick() {
		main.findViewById(R.id.btn_scan).performClick();
		Intent scan = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(DeviceListActivity.class.getName(), scan.getComponent().getClassName());
		DeviceListActivity list = start(DeviceListActivity.class, scan);
		await(() -> list.getListAdapter().getCount() > 0);
		assertEquals(A13Transmitter.NAME, list.getListAdapter().getItem(0));
		shadowOf(list.getListView()).performItemClick(0);
		shadowOf(main).receiveResult(scan, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
		return dialog(main, "Input_Code_Dialog");
	}

	protected void enterCode(AlertDialog codeDialog, String code) {
		((EditText) codeDialog.findViewById(R.id.lock_text)).setText(code);
		codeDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/** Opens the settings pages as Index's system (true) or model (false) button does. */
	protected ParameterPageActivity openPages(boolean system) {
		return start(ParameterPageActivity.class, pagesIntent(system));
	}

	/** The intent that Index's system (true) or model (false) button starts. */
	protected Intent pagesIntent(boolean system) {
		IndexActivity index = start(IndexActivity.class, null);
		index.findViewById(system ? R.id.btn_system : R.id.btn_model_ajust).performClick();
		return shadowOf(index.getApplication()).getNextStartedActivity();
	}

	/** Turns the shown pager to a page and returns that page's view once the pager has made it. */
	protected static View page(ParameterPageActivity pages, boolean system, int position) {
		int pager = system ? R.id.parameter_pager : R.id.parameter_pager_2;
		((android.support.v4.view.ViewPager) pages.findViewById(pager)).setCurrentItem(position);
		String tag = "android:switcher:" + pager + ":" + position;
		await(() -> pages.getSupportFragmentManager().findFragmentByTag(tag) != null
				&& pages.getSupportFragmentManager().findFragmentByTag(tag).getView() != null);
		return pages.getSupportFragmentManager().findFragmentByTag(tag).getView();
	}

	/** The payloads of the class/packet frames the transmitter has had since frame number from. */
	protected java.util.List<byte[]> sentSince(int from, int cls, int packet) {
		java.util.List<byte[]> found = new java.util.ArrayList<byte[]>();
		for (byte[] b : tx.received.subList(from, tx.received.size()))
			if (b[2] == cls && b[3] == packet)
				found.add(java.util.Arrays.copyOfRange(b, 4, b.length - 1));
		return found;
	}

	/** The first ListView in a view tree, as a dialog shows it. */
	protected static ListView listIn(View view) {
		if (view instanceof ListView)
			return (ListView) view;
		if (view instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
				ListView found = listIn(((android.view.ViewGroup) view).getChildAt(i));
				if (found != null)
					return found;
			}
		return null;
	}

	/** Connects with the right code and waits for the full read to end. */
	protected void connect() {
		enterCode(scanAndPick(), tx.code);
		await(A13::getDeviceConnectFlag);
	}
}
