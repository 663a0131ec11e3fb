/*
 * Covers the firmware update path: the update page (position 9 of the system pages) or
 * UpdateFirmwareActivity lists the file UpdateServer offers, downloads it, and sends it to the
 * transmitter, whose received image tx.firmware must equal the served file byte for byte. Further
 * tests cover a missing file on the server, no network, updating before any download, a
 * transmitter already in update mode, and the raw 0x91 frames that Transmission turns into update
 * broadcasts.
 */
package tw.com.pelvotix.a13;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.Spinner;

import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowProgressDialog;
import org.robolectric.shadows.ShadowToast;

import tw.com.pelvotix.a13.bluetooth.Transmission;
import tw.com.pelvotix.a13.parameter.ParameterPageActivity;
import tw.com.pelvotix.a13.stubs.UpdateServer;

/** Job 27: firmware from the update server to the transmitter, in PF9 and UpdateFirmwareActivity. */
@RunWith(RobolectricTestRunner.class)
public class FirmwareTest extends Link {
	private static final String FILE = "A13_FW_V1.1.bin";
	private ParameterPageActivity pages;

	private View updatePage() {
		connect();
		pages = openPages(true);
		return page(pages, true, 9);
	}

	/** Picks the served file, downloads it, updates, and waits for the success dialog. */
	private void downloadAndUpdate(Activity screen, View page) throws Exception {
		Spinner files = page.findViewById(R.id.spinner);
		// The file list fills asynchronously; download works on the first entry, so it must be
		// FILE.
		await(() -> files.getAdapter().getCount() > 0 && FILE.equals(files.getAdapter().getItem(0)));
		page.findViewById(R.id.btn_download).performClick();
		AlertDialog done = dialog(screen, "Warning_Dialog");
		assertEquals(screen.getString(R.string.ppf9_download_success), shadowOf(done).getMessage());
		done.dismiss();
		// Waiting for the old warning fragment to go lets the next dialog lookup find the update
		// result, not the download message.
		await(() -> screen.getFragmentManager().findFragmentByTag("Warning_Dialog") == null);
		page.findViewById(R.id.btn_update).performClick();
		await(() -> tx.firmware != null);
		assertArrayEquals(Files.readAllBytes(UpdateServer.folder().resolve(FILE)), tx.firmware);
		assertEquals("更新成功", shadowOf(dialog(screen, "Warning_Dialog")).getMessage());
	}

	@Test
	public void updatePageSendsTheDownloadedFirmware() throws Exception {
		View page = updatePage();
		downloadAndUpdate(pages, page);
		await(() -> !A13.getDeviceConnectFlag()); // the transmitter restarts into the new firmware
		connect();
		main.findViewById(R.id.btn_page).performClick();
		assertEquals(IndexActivity.class.getName(), shadowOf(main.getApplication()).getNextStartedActivity().getComponent().getClassName());
		// the page opens again and its list comes while its screen is stopped, so no receiver has it
		boolean[] listSent = new boolean[1];
		main.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context c, Intent intent) {
				listSent[0] |= intent.getBooleanExtra("list", false);
			}
		}, new IntentFilter("tw.com.pelvotix.message.update_ui"));
		ActivityController<ParameterPageActivity> again = launch(ParameterPageActivity.class, pagesIntent(true));
		// Stopped before the list can arrive, so the spinner must get FILE after restart, not from
		// a live receiver.
		again.pause().stop();
		Spinner files = page(again.get(), true, 9).findViewById(R.id.spinner);
		await(() -> listSent[0]);
		again.restart().resume();
		assertEquals(FILE, files.getAdapter().getItem(0));
	}

	@Test
	public void aFileTheServerLostFailsTheDownloadAndSaysSo() {
		View page = updatePage();
		Spinner files = page.findViewById(R.id.spinner);
		await(() -> FILE.equals(files.getAdapter().getItem(0)));
		SharedPreferences settings = pages.getSharedPreferences("tw.com.pelvotix", 0);
		// Appending "gone/" to the stored url points the download at a folder without the file.
		settings.edit().putString("url", settings.getString("url", null) + "gone/").commit();
		page.findViewById(R.id.btn_download).performClick();
		await(() -> pages.getString(R.string.ppf9_download_failed).equals(ShadowToast.getTextOfLatestToast()));
		// The progress dialog must be closed after the failure.
		assertFalse(ShadowProgressDialog.getLatestDialog().isShowing());
	}

	@Test
	public void withoutANetworkThereIsNothingToDownload() {
		ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// No active network: the download button is shown dimmed to 0.3 and disabled.
		shadowOf(network).setActiveNetworkInfo(null);
		View download = updatePage().findViewById(R.id.btn_download);
		await(() -> download.getAlpha() == 0.3f);
		assertFalse(download.isEnabled());
	}

	@Test
	public void updateWithoutADownloadAsksForOne() {
		// Update before any download must ask for a download instead of sending anything.
		updatePage().findViewById(R.id.btn_update).performClick();
		assertEquals(pages.getString(R.string.ppf9_download_message), shadowOf(dialog(pages, "Warning_Dialog")).getMessage());
	}

	@Test
	public void transmitterInUpdateModeOpensTheUpdateScreen() throws Exception {
		tx.updateMode = true;
		scanAndPick();
		// The flag becomes true when a 0x91 frame reaches handleFrame in BluetoothLeService, which
		// makes the page button open UpdateFirmwareActivity.
		await(A13::getUpdateFirmware);
		await(() -> text(main, R.id.connection_status_text).equals(main.getString(R.string.text_connect)));
		main.findViewById(R.id.btn_page).performClick();
		Intent next = shadowOf(main.getApplication()).getNextStartedActivity();
		assertEquals(UpdateFirmwareActivity.class.getName(), next.getComponent().getClassName());
		UpdateFirmwareActivity update = start(UpdateFirmwareActivity.class, next);
		downloadAndUpdate(update, update.getWindow().getDecorView());
	}

	@Test
	public void requestFramesGiveThePacketToSendAndTheProgress() {
		Context context = RuntimeEnvironment.getApplication();
		Intent[] got = new Intent[1];
		context.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context c, Intent intent) {
				got[0] = intent;
			}
		}, new IntentFilter(A13.BROADCAST_MESSAGE_UPDATE_FIRMWARE));
		// Only the context is given; the frames go straight to ReadUpdateFirmware, without
		// Bluetooth.
		Transmission trans = new Transmission(null, null, null, context);
		// sub-command frame: word 35 << 3 | 2, num 7, count 5
		trans.ReadUpdateFirmware(new byte[] {(byte) 0x91, 0x1A, 0x01, 7, 0, 5, 0});
		await(() -> got[0] != null);
		assertEquals(35, got[0].getIntExtra("id", -1));
		assertEquals(7, got[0].getIntExtra("num", -1));
		assertEquals(5, got[0].getIntExtra("count", -1));
		// Cleared so the next await waits for the second broadcast.
		got[0] = null;
		// main command 0x000C: the finish ack, 1 = bad image
		trans.ReadUpdateFirmware(new byte[] {(byte) 0x91, 0x0C, 0x00, 1, 0, 0, 0});
		await(() -> got[0] != null);
		assertEquals(true, got[0].getBooleanExtra("finish", false));
		assertEquals(1, got[0].getIntExtra("ack", -1));
	}
}
