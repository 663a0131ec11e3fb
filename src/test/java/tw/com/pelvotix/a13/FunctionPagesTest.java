/*
 * Each test connects, opens one function page of the non-system pages by position, changes a value
 * with its plus, minus or switch controls, and awaits the matching entry in tx.blocks. Other tests
 * move tx.sticks and wait for the page's bars or text to follow the radio frames. The pages also
 * redraw their views, checked through private fields read by reflection, and one test checks that
 * a set value survives a full re-read of all parameters.
 */
package tw.com.pelvotix.a13;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.Spinner;
import android.widget.Switch;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import tw.com.pelvotix.a13.parameter.ParameterPageActivity;
import tw.com.pelvotix.a13.struct.Param;

/** Jobs 28 to 37: the function pages of a helicopter model, with the transmitter stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FunctionPagesTest extends Link {
	private ParameterPageActivity pages;

	private View open(int position) {
		connect();
		pages = openPages(false);
		assertEquals(pages.getString(R.string.function_menu_title), text(pages, R.id.page_title));
		return page(pages, false, position);
	}

	private static void click(View page, int row, int button) {
		page.findViewById(row).findViewById(button).performClick();
	}

	@Test
	public void dualRateAndExpoSendClass5() {
		View page = open(1);
		click(page, R.id.ail_rate_up, R.id.sb_minus);
		click(page, R.id.ail_exp_up, R.id.sb_plus);
		await(() -> tx.blocks.get("5/1/0")[1] == 1);
		// The whole block is compared, so the two clicks must change only these two entries.
		assertEquals("[0, 1, 99, 1, 99]", Arrays.toString(tx.blocks.get("5/1/0")));
		assertEquals("1%", text(page.findViewById(R.id.ail_exp_up), R.id.sb_value));
		// The curve view's private exp1 field must follow the expo value.
		assertEquals(1f, ReflectionHelpers.<Float>getField(page.findViewById(R.id.expview), "exp1"), 0f);
	}

	@Test
	public void endPointsSendClass3() {
		View page = open(2);
		click(page, R.id.ch2, R.id.sbe_btn_min);
		View ch2Min = page.findViewById(R.id.ch2).findViewById(R.id.sbe_seekbar_min);
		await(() -> ch2Min.getVisibility() == View.VISIBLE);
		// Opening ch1's panel must close ch2's.
		click(page, R.id.ch1, R.id.sbe_btn_min); // the other rows' panels close
		await(() -> ch2Min.getVisibility() == View.GONE);
		// The minus button inside ch1's minimum panel sends the new value.
		click(page.findViewById(R.id.ch1), R.id.sbe_seekbar_min, R.id.sb_minus);
		await(() -> tx.blocks.get("3/1/0")[1] == 99);
	}

	@Test
	public void subTrimSendsClass6Packet4() {
		View page = open(3);
		click(page, R.id.ch2, R.id.sb_plus);
		await(() -> tx.blocks.get("6/3")[1] == 1);
	}

	@Test
	public void reverseSendsClass2AndBarsFollowTheRadio() {
		View page = open(4);
		((Switch) page.findViewById(R.id.ele).findViewById(R.id.btn_sw)).setChecked(true);
		await(() -> tx.blocks.get("2/1")[0] == 2);
		// The bar text of ele must follow the value tx reports on channel 2.
		tx.sticks[1] = 40;
		await(() -> text(page.findViewById(R.id.ele), R.id.sbr_value).contains("40"));
	}

	@Test
	public void throttleCurveSendsOnlyTheChangedPointAndCopies() {
		View page = open(5);
		click(page, R.id.thr_postion3, R.id.sb_minus);
		await(() -> tx.blocks.get("9/1")[2] == 49);
		// Entry 0 is still 0, so only the changed point was sent.
		assertEquals(0, tx.blocks.get("9/1")[0]);
		page.findViewById(R.id.btn_thr_copy).performClick();
		AlertDialog copy = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		((Spinner) shadowOf(copy).getView()).setSelection(2);
		await(() -> true);
		copy.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		await(() -> tx.blocks.get("9/1")[12] == 49);
		assertEquals(Arrays.toString(Arrays.copyOfRange(tx.blocks.get("9/1"), 0, 5)),
				Arrays.toString(Arrays.copyOfRange(tx.blocks.get("9/1"), 10, 15)));
	}

	@Test
	public void pitchCurveSendsClass4() {
		View page = open(6);
		View curve = page.findViewById(R.id.curveview);
		// Laid out at 100 by 100 and drawn once, so the curve's positions are in pixels.
		curve.layout(0, 0, 100, 100); // one unit per pixel
		curve.draw(new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)));
		click(page, R.id.postion2, R.id.sb_plus);
		await(() -> tx.blocks.get("4/1")[1] == 26);
		// postion2 is measured from the top, so 100 minus it gives the value 26.
		assertEquals(26f, 100 - ReflectionHelpers.<Float>getField(curve, "postion2"), 0.01f);
	}

	@Test
	public void holdAndCutSendHoldFirstAndShowCh10() {
		tx.modelType[0] = 0x10; // a helicopter: type 0 disables hold and cut
		View page = open(7);
		click(page, R.id.thr_hold, R.id.sb_minus);
		await(() -> tx.blocks.get("14/1")[0] == (byte) 0xDE && tx.blocks.get("14/1")[2] == (byte) 0xE8);
		tx.sticks[9] = 100;
		await(() -> text(page, R.id.text_thr_cut).equals(pages.getString(R.string.fps7_flaneout_text)));
	}

	@Test
	public void aSetValueSurvivesAFullReRead() {
		tx.modelType[0] = 0x10; // a helicopter: type 0 disables hold and cut
		View page = open(7);
		click(page, R.id.thr_hold, R.id.sb_minus);
		await(() -> tx.blocks.get("14/1")[0] == (byte) 0xDE);
		// Zeroing the local value means only a fresh read of all parameters can bring 990 back.
		A13.getParameter().set(Param.Thr_Hold.Idx, 0);
		A13.getTransmission().ReadAllParameter();
		await(() -> A13.getParameter().get(Param.Thr_Hold.Idx) == 990);
		assertEquals(1000f, A13.getParameter().get(Param.Thr_Shutdown.Idx), 0f);
	}

	@Test
	public void gyroGainsSendClass13() {
		View page = open(8);
		click(page, R.id.idle1, R.id.sb_plus);
		// One plus on idle1 must change entries 2 and 3 of the block.
		await(() -> tx.blocks.get("13/1")[2] == (byte) 0xE6 && tx.blocks.get("13/1")[3] == 0x05);
	}

	@Test
	public void swashplateSignCarriesTheReverse() {
		tx.blocks.get("12/1")[3] = 30;
		View page = open(9);
		((Switch) page.findViewById(R.id.rud).findViewById(R.id.btn_sw)).setChecked(true);
		// The reverse switch flips the sign of the stored value from 30 to -30.
		await(() -> tx.blocks.get("12/1")[3] == -30);
		// Swashplatw_Ele_Rev stays 0, so the reverse is kept only in the sign.
		assertEquals(0f, A13.getParameter().get(Param.Swashplatw_Ele_Rev.Idx), 0f);
	}

	@Test
	public void monitorFollowsTheRadio() {
		View page = open(10);
		// The pit bar must show the value tx reports on channel 6.
		tx.sticks[5] = -60;
		await(() -> text(page.findViewById(R.id.pit), R.id.sbr_value).contains("-60"));
		assertTrue(A13.getDeviceConnectFlag());
	}
}
