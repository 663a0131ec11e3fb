/*
 * Drives the settings pages reached through the home screen's system button. Each test connects,
 * opens the pages and turns the system pager to one position: 0 is the menu, 1 the model page, 2
 * the stick, trainer and warning settings, 3 failsafe, 4 bind and PWM, 5 the timer, 6 channels, 7
 * sound and 8 factory reset. It then works that page's controls and waits for `tx`'s blocks, model
 * arrays or the app's A13 parameters to change. Blocks are keyed by strings such as 7/1 or 11/1/7
 * and compared byte by byte.
 */
package tw.com.pelvotix.a13;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import tw.com.pelvotix.a13.parameter.ChannelDialog;
import tw.com.pelvotix.a13.parameter.ParameterPageActivity;
import tw.com.pelvotix.a13.struct.Param;
import tw.com.pelvotix.a13.struct.ParamDatas;

/** Jobs 14, 15 and 17 to 26: the system pages, with the transmitter stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SystemPagesTest extends Link {
	/**
	 * Set by open, then used by the rest of each test.
	 */
	private ParameterPageActivity pages;

	/**
	 * Connects first, then opens the system pages and returns the view of the page at position.
	 */
	private View open(int position) {
		connect();
		pages = openPages(true);
		return page(pages, true, position);
	}

	/**
	 * Presses the positive button, then idles the main looper once, since `await(() -> true)`
	 * returns after a single idle, so work the click posts has run.
	 */
	private static void ok(AlertDialog dialog) {
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		await(() -> true);
	}

	@Test
	public void menusTabsArrowsAndTheFunctionSwitch() {
		tx.modelType[0] = 0xF0; // a multicopter: no pitch page
		View menu = open(0);
		assertEquals(pages.getString(R.string.system_menu_title), text(pages, R.id.page_title));
		ImageView tab1 = pages.findViewById(R.id.parameter_page_tab_1);
		// Only the first tab shows the enabled image, and tab 11 is hidden.
		assertEquals(R.drawable.tab_enable, shadowOf(tab1.getDrawable()).getCreatedFromResId());
		assertEquals(View.GONE, pages.findViewById(R.id.parameter_page_tab_11).getVisibility());
		// On the first page the left arrow is invisible (alpha 0) and also disabled.
		assertEquals(0f, pages.findViewById(R.id.btn_left).getAlpha(), 0f);
		assertFalse(pages.findViewById(R.id.btn_left).isEnabled());
		TextView failsafe = findButton(menu, pages.getString(R.string.ppf3_title));
		failsafe.performClick(); // android:onClick="btn_failsafe"
		await(() -> text(pages, R.id.page_title).equals(pages.getString(R.string.ppf3_title)));
		// From the failsafe page, the right arrow moves on to the ppf4 page.
		pages.findViewById(R.id.btn_right).performClick();
		await(() -> text(pages, R.id.page_title).equals(pages.getString(R.string.ppf4_title)));
		// The function button swaps to the second pager and its own title.
		pages.findViewById(R.id.btn_fuction).performClick();
		assertEquals(pages.getString(R.string.function_menu_title), text(pages, R.id.page_title));
		assertEquals(View.VISIBLE, pages.findViewById(R.id.parameter_pager_2).getVisibility());
		java.util.ArrayList<View> pitch = new java.util.ArrayList<View>();
		// For a multicopter, page 0 of the second pager has no pitch entry and tab 8 is hidden.
		page(pages, false, 0).findViewsWithText(pitch, pages.getString(R.string.fps6_title), View.FIND_VIEWS_WITH_TEXT);
		assertEquals(0, pitch.size());
		assertEquals(View.GONE, pages.findViewById(R.id.parameter_page_tab_8).getVisibility());
		pages.findViewById(R.id.btn_system).performClick();
		assertEquals(pages.getString(R.string.system_menu_title), text(pages, R.id.page_title));
		assertEquals(0f, pages.findViewById(R.id.btn_left).getAlpha(), 0f);
		// Home finishes the pages activity.
		pages.findViewById(R.id.btn_home).performClick();
		assertTrue(pages.isFinishing());
	}

	/**
	 * Returns the first view whose text contains label. It throws IndexOutOfBoundsException if
	 * there is none.
	 */
	private static TextView findButton(View root, String label) {
		java.util.ArrayList<View> found = new java.util.ArrayList<View>();
		root.findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
		return (TextView) found.get(0);
	}

	@Test
	public void selectingAModelMakesItCurrentAndReReads() {
		View page = open(1);
		ListView models = page.findViewById(R.id.model_listview);
		// Item 5 is picked, but only the confirmation makes it current.
		shadowOf(models).performItemClick(5);
		ok(dialog(pages, "Warning_Dialog"));
		// Both `tx` and the app's Now_Mode must reach 5. The name then reads ALIGN 06, the index
		// plus one.
		await(() -> tx.currentModel == 5 && A13.getParameter().get(Param.Now_Mode.Idx) == 5);
		await(() -> text(page, R.id.ppf1_model_title).equals("ALIGN 06"));
	}

	@Test
	public void modelTypeRenameCopyAndReset() {
		View page = open(1);
		((Spinner) page.findViewById(R.id.mode_type)).setSelection(2); // helicopter
		// Spinner position 2 writes type code 0x10 into slot 0, the current model.
		await(() -> tx.modelType[0] == 0x10);
		page.findViewById(R.id.btn_edit_name).performClick();
		// The rename dialog is not a tagged fragment, so it is found as the latest AlertDialog.
		AlertDialog rename = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		((EditText) shadowOf(rename).getView()).setText("HELI 1");
		ok(rename);
		await(() -> "HELI 1".equals(tx.modelName[0]));
		page.findViewById(R.id.btn_copy).performClick();
		AlertDialog copy = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		((Spinner) shadowOf(copy).getView()).setSelection(7);
		// Idles once so the spinner's selection is handled before OK is pressed.
		await(() -> true);
		ok(copy);
		// Copy target slot 7 takes both slot 0's name and its type code.
		await(() -> "HELI 1".equals(tx.modelName[7]) && tx.modelType[7] == 0x10);
		page.findViewById(R.id.btn_reset).performClick();
		ok(dialog(pages, "Warning_Dialog"));
		// Reset gives slot 0 the name ALIGN E1.
		await(() -> "ALIGN E1".equals(tx.modelName[0]));
	}

	@Test
	public void customPictureShowsOnTheHomeScreen() throws Exception {
		View page = open(1);
		page.findViewById(R.id.ppf1_image).performClick();
		Intent pick = shadowOf(pages).getNextStartedActivityForResult().intent;
		// The picture opens an ACTION_PICK request for a result. The result fed back below carries
		// a file URI.
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		File file = new File(pages.getCacheDir(), "pick.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		shadowOf(pages).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		// The choice is stored as custom true plus the URI string in the tw.com.pelvotix
		// preferences.
		await(() -> pages.getSharedPreferences("tw.com.pelvotix", 0).getBoolean("custom", false));
		assertEquals(Uri.fromFile(file).toString(), pages.getSharedPreferences("tw.com.pelvotix", 0).getString("uriString", null));
	}

	@Test
	public void stickModeAndCalibration() {
		View page = open(2);
		page.findViewById(R.id.btn_mode3).performClick();
		ok(dialog(pages, "Calibration_Warning_Dialog"));
		// Choosing mode 3 and confirming the calibration warning stores byte 2 at index 0 of block
		// 7/1.
		await(() -> tx.blocks.get("7/1")[0] == 2);
		page.findViewById(R.id.btn_calibration).performClick();
		// Snapshot of the received frame count, so sentSince sees only frames sent after this
		// point.
		int mark = tx.received.size();
		page.findViewById(R.id.cd_btn_1).performClick(); // start: 0 then 1
		await(() -> sentSince(mark, 7, 3).size() == 2);
		// Two class 7 packet 3 frames arrive; the second carries payload 1, and the button turns
		// into finish.
		assertArrayEquals(new byte[] {1}, sentSince(mark, 7, 3).get(1));
		assertEquals(pages.getString(R.string.ppf2_calibration_dialog_btn_finish), text(page, R.id.cd_btn_1));
		page.findViewById(R.id.cd_btn_2).performClick(); // cancel
		// Cancel sends a third frame with payload 2 and turns the button back into start.
		await(() -> sentSince(mark, 7, 3).size() == 3);
		assertArrayEquals(new byte[] {2}, sentSince(mark, 7, 3).get(2));
		assertEquals(pages.getString(R.string.ppf2_calibration_dialog_btn_start), text(page, R.id.cd_btn_1));
	}

	@Test
	public void trainerRolesAndChannelSwitches() {
		tx.blocks.put("8/1", new byte[] {0, (byte) 0xAA, 5, 1}); // student, CH1 and CH3, PWM 2
		View page = open(2);
		page.findViewById(R.id.btn_mode).performClick();
		((Switch) page.findViewById(R.id.coach)).setChecked(true);
		// Coach on changes byte 1 from 0xAA to 0xAE. The next assert checks that bytes 2 and 3 (5
		// and 1) are left as they were.
		await(() -> tx.blocks.get("8/1")[1] == (byte) 0xAE);
		assertArrayEquals(new byte[] {0, (byte) 0xAE, 5, 1}, tx.blocks.get("8/1"));
		((Switch) page.findViewById(R.id.teach_ch2).findViewById(R.id.btn_sw)).setChecked(true);
		// teach_ch2 sets bit value 2 in byte 2, so 5 becomes 7.
		await(() -> (tx.blocks.get("8/1")[2] & 2) != 0);
	}

	@Test
	public void multicopterTrainerRolesKeepThePwm() {
		tx.modelType[0] = 0xF0;
		tx.blocks.put("8/1", new byte[] {(byte) 0xAA, 0, 0, 1}); // client, PWM 2
		View page = open(2);
		page.findViewById(R.id.btn_mode).performClick();
		((Switch) page.findViewById(R.id.sw_server)).setChecked(true);
		// The server switch changes byte 0 from 0xAA to 0xAE while PWM byte 3 stays 1.
		await(() -> tx.blocks.get("8/1")[0] == (byte) 0xAE);
		assertArrayEquals(new byte[] {(byte) 0xAE, 0, 0, 1}, tx.blocks.get("8/1"));
	}

	@Test
	public void voiceWarningsOneByOneAndAll() {
		tx.blocks.get("7/7")[1] = 1; // English
		View page = open(2);
		page.findViewById(R.id.btn_warning).performClick();
		((Switch) page.findViewById(R.id.signal_low).findViewById(R.id.btn_sw)).setChecked(true);
		// signal_low sets bit 0x80 of byte 4.
		await(() -> (tx.blocks.get("7/7")[4] & 0x80) != 0);
		((Switch) page.findViewById(R.id.all_warning)).setChecked(true);
		// All warnings on sets bits 0x81 of byte 5 and every bit of byte 2. The 0xFF mask is
		// needed because Java bytes are signed. The language byte stays 1.
		await(() -> (tx.blocks.get("7/7")[5] & 0x81) == 0x81 && (tx.blocks.get("7/7")[2] & 0xFF) == 0xFF);
		assertEquals(1, tx.blocks.get("7/7")[1]);
		((Switch) page.findViewById(R.id.all_warning)).setChecked(false);
		await(() -> tx.blocks.get("7/7")[2] == 0); // only the single switch that is on
		// Only byte 4's single bit survives, with bytes 0 and 1 untouched.
		assertArrayEquals(new byte[] {100, 1, 0, 0, (byte) 0x80, 0}, tx.blocks.get("7/7"));
	}

	@Test
	public void failsafeCapturesAndReleasesEachChannelUpToCh14() {
		// Index 13 is channel 14.
		tx.sticks[13] = 20;
		View page = open(3);
		View ch14 = page.findViewById(R.id.fs_ch14);
		((Switch) ch14.findViewById(R.id.btn_sw)).setChecked(true);
		// The app must read 20 on channel 14 before the capture, or confirm would store an older
		// value.
		await(() -> A13.getRadio().get(13) == 20);
		ch14.findViewById(R.id.btn_confirm).performClick();
		// 20% maps to 1500 + 20 * 5 = 1600 = 0x0640, stored low byte first at indexes 13 and 14.
		await(() -> tx.blocks.get("11/1/7")[13] == 0x40 && tx.blocks.get("11/1/7")[14] == 0x06); // 1600
		assertEquals("20%", text(ch14, R.id.value));
		ch14.findViewById(R.id.btn_confirm).performClick();
		// A second confirm releases the channel: 4095 = 0x0FFF, whose high byte is 0x0F. A third
		// confirm captures it again.
		await(() -> tx.blocks.get("11/1/7")[14] == 0x0F); // 4095: released
		ch14.findViewById(R.id.btn_confirm).performClick();
		await(() -> tx.blocks.get("11/1/7")[14] == 0x06);
		((Switch) ch14.findViewById(R.id.btn_sw)).setChecked(false); // off releases it too
		await(() -> tx.blocks.get("11/1/7")[14] == 0x0F);
		assertEquals("OFF", text(ch14, R.id.value));
	}

	@Test
	public void bindAndPwm() {
		View page = open(4);
		page.findViewById(R.id.btn_bind).performClick();
		ok(dialog(pages, "Warning_Dialog"));
		// The confirmed bind sets `tx.binding` to 2.
		await(() -> tx.binding == 2);
		page.findViewById(R.id.btn_mode).performClick();
		page.findViewById(R.id.btn_pwm2).performClick();
		// PWM2 stores 1 in byte 3 of block 8/1.
		await(() -> tx.blocks.get("8/1")[3] == 1);
	}

	@Test
	public void timerSettingsAreWhatTheHomeTimerUses() {
		View page = open(5);
		((Spinner) page.findViewById(R.id.mode_spinner)).setSelection(1);
		EditText min = page.findViewById(R.id.edit_min), sec = page.findViewById(R.id.edit_sec);
		min.setText("4");
		min.onEditorAction(EditorInfo.IME_ACTION_DONE);
		// Two editor actions on min: the second checks that an action arriving without a key event
		// is handled too.
		min.onEditorAction(EditorInfo.IME_ACTION_GO); // comes without a key event
		sec.setText("30");
		sec.onEditorAction(EditorInfo.IME_ACTION_DONE);
		// Mode 1, 4 min and 30 s reach the static A13 timer settings that the home screen's timer
		// reads.
		await(() -> A13.getTimerMode() == 1);
		assertEquals(4, A13.getTimerMin());
		assertEquals(30, A13.getTimerSec());
		// Puts back mode 0, 3 min and 0 s, so later tests start from those values.
		A13.setTimerMode(0);
		A13.setTimerMin(3);
		A13.setTimerSec(0);
	}

	@Test
	public void channelAssignmentAndWheelStep() {
		View page = open(6);
		assertEquals(View.GONE, page.findViewById(R.id.select_ch6).getVisibility()); // a helicopter
		// Sets the type straight in the app's parameters and broadcasts update_ui so the page
		// rebuilds and shows the CH6 selector.
		A13.getParameter().set(Param.Mode_Type.Idx, 0xF0); // then a multicopter's re-read
		pages.sendBroadcast(new Intent("tw.com.pelvotix.message.update_ui"));
		await(() -> page.findViewById(R.id.select_ch6).getVisibility() == View.VISIBLE);
		((Spinner) page.findViewById(R.id.select_ch7).findViewById(R.id.ch_spinner)).setSelection(5);
		// Position 5 of the CH7 selector stores 9 at index 7 of block 10/1.
		await(() -> tx.blocks.get("10/1")[7] == 9);
		page.findViewById(R.id.wheel).findViewById(R.id.sb_plus).performClick();
		// One wheel step up stores 2 in block 7/9.
		await(() -> tx.blocks.get("7/9")[0] == 2);
	}

	@Test
	public void channelDialogStoresTheTypeCodesItReadsBack() {
		open(6);
		// Shown directly, not from a page button. Position 2 stores type 0x10, and a second
		// instance under a new tag reads that value back as position 2.
		ChannelDialog.newInstance().show(pages.getFragmentManager(), "Channel_Dialog");
		((Spinner) dialog(pages, "Channel_Dialog").findViewById(R.id.mode_type)).setSelection(2);
		await(() -> A13.getParameter().get(Param.Mode_Type.Idx) == 0x10);
		dialog(pages, "Channel_Dialog").dismiss();
		ChannelDialog.newInstance().show(pages.getFragmentManager(), "Channel_Dialog_2");
		assertEquals(2, ((Spinner) dialog(pages, "Channel_Dialog_2").findViewById(R.id.mode_type)).getSelectedItemPosition());
	}

	@Test
	public void soundVoiceVolumeAndLanguage() {
		View page = open(7);
		page.findViewById(R.id.seekbar_sound).findViewById(R.id.sb_plus).performClick();
		// Sound plus stores 1 in block 7/4; voice minus takes block 7/7 from 100 to 99; the
		// English button stores 1 in byte 1 of block 7/7.
		await(() -> tx.blocks.get("7/4")[0] == 1);
		page.findViewById(R.id.seekbar_voice).findViewById(R.id.sb_minus).performClick();
		await(() -> tx.blocks.get("7/7")[0] == 99);
		page.findViewById(R.id.btn_voice_en).performClick();
		await(() -> tx.blocks.get("7/7")[1] == 1);
	}

	@Test
	public void factoryResetRestoresEveryModel() {
		// Non-default name and stick byte, set before connect, give the reset something to undo.
		tx.modelName[3] = "MINE";
		tx.blocks.get("7/1")[0] = 3;
		View page = open(8);
		page.findViewById(R.id.btn_restore).performClick();
		ok(dialog(pages, "Warning_Dialog"));
		// Slot 3 returns to ALIGN 04 and the stick byte to 1.
		await(() -> "ALIGN 04".equals(tx.modelName[3]) && tx.blocks.get("7/1")[0] == 1);
		await(() -> "ALIGN 04".equals(A13.getModeName().get(3)));
		// The app's own name list is restored too, up to slot 9 as ALIGN 10.
		assertEquals("ALIGN 10", A13.getModeName().get(9));
		main.findViewById(R.id.btn_scan).performClick(); // disconnect, then read it all again
		await(() -> !A13.getDeviceConnectFlag());
		connect();
		ParamDatas factory = new ParamDatas(); // the defaults PF8 shows, with its model type 0
		factory.set(Param.Mode_Type.Idx, 0);
		// Values that change while connected are skipped, along with Param.Length. Every other
		// parameter must equal the default exactly.
		java.util.List<Param> live = Arrays.asList(Param.Time, Param.Binding, Param.Battery, Param.Signal, Param.Normal, Param.Teach_Line);
		for (Param p : Param.values())
			if (p != Param.Length && !live.contains(p))
				assertEquals(p.name(), factory.get(p.Idx), A13.getParameter().get(p.Idx), 0f);
	}
}
