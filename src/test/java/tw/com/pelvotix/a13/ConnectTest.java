/*
 * Drives the main screen under Robolectric through its scan, code, password and page buttons and
 * dialogs, then checks the status text, the scan button text, the connect flag, the parameters and
 * tx. Actions run asynchronously, so most checks poll with await until a condition holds. Several
 * tests connect twice or drop the link in between, checking that a second connection still works
 * after a code change or a lost link.
 */
package tw.com.pelvotix.a13;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import tw.com.pelvotix.a13.bluetooth.DeviceListActivity;
import tw.com.pelvotix.a13.parameter.ParameterPageActivity;
import tw.com.pelvotix.a13.struct.Param;

/** Jobs 4 to 8: find, connect to, change the code of and leave the transmitter. */
@RunWith(RobolectricTestRunner.class)
public class ConnectTest extends Link {

	private String status() {
		return text(main, R.id.connection_status_text);
	}

	@Test
	public void scanAsksToTurnBluetoothOnFirst() {
		// With Bluetooth off, the scan button must first ask to enable it, and only a RESULT_OK
		// answer leads on to DeviceListActivity.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
		main.findViewById(R.id.btn_scan).performClick();
		Intent ask = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, ask.getAction());
		shadowOf(main).receiveResult(ask, android.app.Activity.RESULT_OK, null);
		assertEquals(DeviceListActivity.class.getName(),
				shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());
	}

	@Test
	public void rightCodeReadsEverythingAndShowsConnected() {
		// Values are put in tx.blocks before connecting, so the ParamDatasCheck expectations below
		// pass only if connecting reads them into the parameters.
		tx.blocks.get("3/1/1")[3] = 110; // CH3 end point max
		tx.blocks.get("9/1")[2] = 60; // throttle curve point 3
		tx.blocks.get("7/1")[0] = 2; // stick mode
		tx.currentModel = 4;
		tx.modelType[4] = 0x10;
		connect();
		assertEquals(main.getString(R.string.text_connect), status());
		assertEquals(main.getString(R.string.btn_disconnect), text(main, R.id.btn_scan));
		assertEquals(View.VISIBLE, main.findViewById(R.id.btn_password).getVisibility());
		ParamDatasCheck.expect(Param.Ch3_Endpoint_Max, 110);
		ParamDatasCheck.expect(Param.Thr_Postion3, 60);
		ParamDatasCheck.expect(Param.Stick_Mode, 2);
		ParamDatasCheck.expect(Param.Now_Mode, 4);
		ParamDatasCheck.expect(Param.Mode_Type, 0x10);
		// Twenty model names are expected, the first and last checked by text.
		assertEquals(20, A13.getModeName().size());
		assertEquals("ALIGN E1", A13.getModeName().get(0));
		assertEquals("ALIGN 20", A13.getModeName().get(19));
	}

	@Test
	public void wrongCodeWarnsAndDisconnects() {
		// A code other than the one tx holds must bring the warning dialog and end disconnected.
		enterCode(scanAndPick(), "9999");
		dialog(main, "Warning_Dialog");
		await(() -> status().equals(main.getString(R.string.text_disconnect)));
		assertFalse(A13.getDeviceConnectFlag());
	}

	@Test
	public void resetSendsAnEmptyCodeChangeAndDisconnects() {
		// A non-default code, so the await below can only pass once the reset has changed tx.code
		// back to DEFAULT_CODE.
		tx.code = "777";
		AlertDialog codeDialog = scanAndPick();
		codeDialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		await(() -> tx.code.equals(tx.DEFAULT_CODE));
		byte[] last = tx.received.get(tx.received.size() - 1);
		// Only bytes 1 to 3 of the last frame tx received are compared.
		assertArrayEquals(new byte[] {0, 0, 5}, new byte[] {last[1], last[2], last[3]});
		assertEquals(main.getString(R.string.btn_scan), text(main, R.id.btn_scan));
		assertEquals(main.getString(R.string.text_disconnect), status());
	}

	@Test
	public void cancelDisconnects() {
		// Cancelling the code dialog ends the connection attempt as well.
		scanAndPick().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		await(() -> status().equals(main.getString(R.string.text_disconnect)));
		assertFalse(A13.getDeviceConnectFlag());
	}

	@Test
	public void passwordButtonSetsTheCodeThatOpensTheNextConnection() {
		connect();
		main.findViewById(R.id.btn_password).performClick();
		AlertDialog edit = dialog(main, "Edit_Code_Dialog");
		((EditText) edit.findViewById(R.id.lock_text)).setText("2468");
		edit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		await(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("2468", tx.code);
		main.findViewById(R.id.btn_scan).performClick(); // disconnect
		await(() -> status().equals(main.getString(R.string.text_disconnect)));
		// The reconnect after the change must still end connected.
		connect();
		assertEquals(main.getString(R.string.text_connect), status());
	}

	@Test
	public void scanWhileConnectedDisconnects() {
		connect();
		main.findViewById(R.id.btn_scan).performClick();
		await(() -> status().equals(main.getString(R.string.text_disconnect)));
		assertFalse(A13.getDeviceConnectFlag());
		assertEquals(main.getString(R.string.btn_scan), text(main, R.id.btn_scan));
	}

	@Test
	public void lostLinkClosesTheScreensAndTheCodeDialog() {
		AlertDialog codeDialog = scanAndPick();
		// Dropping the link while the code dialog shows must close the dialog.
		tx.dropLink();
		await(() -> !codeDialog.isShowing());

		connect();
		IndexActivity index = start(IndexActivity.class, null);
		ParameterPageActivity page = start(ParameterPageActivity.class,
				new Intent(main, ParameterPageActivity.class).putExtra("system", true));
		// A second drop, now with two screens open over main, must finish both and show
		// disconnected.
		tx.dropLink();
		await(() -> index.isFinishing() && page.isFinishing());
		assertEquals(main.getString(R.string.text_disconnect), status());
	}

	@Test
	public void pageButtonOpensIndexWhenConnectedElseAfterTheWarning() {
		// Not connected: the page button first warns, and its positive button still opens
		// IndexActivity.
		main.findViewById(R.id.btn_page).performClick();
		AlertDialog warning = dialog(main, "Warning_Dialog");
		assertNotNull(warning);
		warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		await(() -> true);
		assertEquals(IndexActivity.class.getName(),
				shadowOf(main.getApplication()).getNextStartedActivity().getComponent().getClassName());

		// Connected: the same button opens IndexActivity at once, without the warning.
		connect();
		main.findViewById(R.id.btn_page).performClick();
		assertEquals(IndexActivity.class.getName(),
				shadowOf(main.getApplication()).getNextStartedActivity().getComponent().getClassName());
		assertTrue(A13.getDeviceConnectFlag());
	}
}
