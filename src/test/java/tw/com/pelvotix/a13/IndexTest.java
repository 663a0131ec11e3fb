/*
 * Tests the home screen (IndexActivity) against the transmitter object `tx` that Link powers on.
 * Each test sets fields on `tx`, connects through Link, and opens the home screen from the main
 * screen's page button. It then polls with `await` until labels, signal bars, dialogs or stored
 * transmitter blocks reach the expected values. Timer settings live in static A13 state shared by
 * all tests, so the countdown test puts its mode and minutes back in a finally block.
 */
package tw.com.pelvotix.a13;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import tw.com.pelvotix.a13.ui.VerticalSeekBar;

/** Jobs 9 to 13: the home screen with the transmitter stand-in. */
@RunWith(RobolectricTestRunner.class)
public class IndexTest extends Link {
	/**
	 * The five signal bar views, in the order litBars checks them.
	 */
	private static final int[] BARS = {R.id.img_signal1, R.id.img_signal2, R.id.img_signal3, R.id.img_signal4, R.id.img_signal5};

	private IndexActivity openIndex() {
		// With Robolectric the click only records an intent on the application. The next lines
		// read that intent and start the activity through Link.start, so it is torn down after the
		// test.
		main.findViewById(R.id.btn_page).performClick();
		Intent intent = shadowOf(main.getApplication()).getNextStartedActivity();
		return start(IndexActivity.class, intent);
	}

	/**
	 * Counts the bars whose background is opaque green 0xFF00FF00. The cast assumes every bar's
	 * background is a ColorDrawable; any other drawable throws ClassCastException.
	 */
	private static int litBars(IndexActivity index) {
		int lit = 0;
		for (int id : BARS)
			if (((ColorDrawable) index.findViewById(id).getBackground()).getColor() == 0xFF00FF00)
				lit++;
		return lit;
	}

	@Test
	public void informationFramesShowTheLiveStatus() {
		tx.modelType[0] = 0x10; // a helicopter, read before Index opens
		tx.battery = 55;
		tx.signal = 50;
		tx.flightMode = 0x47;
		connect();
		IndexActivity index = openIndex();
		// Seeing 55% proves the first status frame has reached the screen before the other labels
		// are checked.
		await(() -> text(index, R.id.labelBattery).equals("55%"));
		// Before the shift the uptime label has two two-digit fields.
		assertTrue(text(index, R.id.labelTime).matches("\\d\\d:\\d\\d"));
		tx.powerOn -= 3725000; // 1 h 2 min 5 s more
		// After the shift it has three fields. Moving powerOn back 3,725,000 ms adds 3725 s, which
		// is 1 h 2 min 5 s. The seconds pattern accepts 05 to 19, leaving slack for time already
		// elapsed since connect and for polling.
		await(() -> text(index, R.id.labelTime).matches("01:02:(0[5-9]|1\\d)"));
		// The expected text depends on modelType having been set before connect, because the
		// helicopter item list is chosen from it.
		assertEquals(index.getResources().getStringArray(R.array.helicopter_item_list)[1], text(index, R.id.labelMode));
		// With these settings a signal of 50 lights three bars, 100 lights five and 10 lights one.
		assertEquals(3, litBars(index));
		tx.signal = 100;
		await(() -> litBars(index) == 5);
		tx.signal = 10;
		await(() -> litBars(index) == 1);
	}

	@Test
	public void timerCountsWhileThrottleIsUpThenResets() {
		connect();
		IndexActivity index = openIndex();
		// No stick is moved here, so with the throttle `tx` starts with, the timer counts up.
		await(() -> text(index, R.id.labelTimer).equals("00:02"));
		tx.sticks[2] = -100; // throttle below -90 pauses it
		// Waits until the app itself reads -100 on index 2 before sampling, so the label cannot
		// still tick once from the old throttle.
		Link.await(() -> A13.getRadio().get(2) == -100);
		String paused = text(index, R.id.labelTimer);
		sleep(2200);
		assertEquals(paused, text(index, R.id.labelTimer));
		// A tap on the timer asks for confirmation first. Only the positive button resets the
		// label to 00:00.
		index.findViewById(R.id.view_timer).performClick();
		dialog(index, "Warning_Dialog").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		await(() -> text(index, R.id.labelTimer).equals("00:00"));
	}

	@Test
	public void countDownEndsInTheTimeUpDialog() {
		// Mode 1 with 0 min and 2 s counts down: the label goes 00:01, then 00:00.
		A13.setTimerMode(1);
		A13.setTimerMin(0);
		A13.setTimerSec(2);
		try {
			connect();
			IndexActivity index = openIndex();
			await(() -> text(index, R.id.labelTimer).equals("00:01"));
			await(() -> text(index, R.id.labelTimer).equals("00:00"));
			// Reaching 00:00 opens a Warning_Dialog carrying the timer warning message.
			assertEquals(index.getString(R.string.timer_warning_message), shadowOf(dialog(index, "Warning_Dialog")).getMessage());
		} finally {
			A13.setTimerMode(0);
			A13.setTimerMin(3);
		}
	}

	@Test
	public void trimButtonsSendTheFourTrims() {
		connect(); // stick mode 1: aileron right horizontal, elevator right vertical
		IndexActivity index = openIndex();
		// The right vertical trim is built from the app's VerticalSeekBar.
		assertTrue(index.findViewById(R.id.right_vertical_trim).findViewById(R.id.sbr_seekbar) instanceof VerticalSeekBar);
		index.findViewById(R.id.right_horizontal_trim).findViewById(R.id.sb_plus).performClick();
		index.findViewById(R.id.right_vertical_trim).findViewById(R.id.sb_minus).performClick();
		// One plus on the horizontal trim and one minus on the vertical trim leave block 6/1 as 1
		// at index 0 and -1 at index 1. With the right horizontal trim as aileron, its value label
		// then reads 1.
		await(() -> tx.blocks.get("6/1")[0] == 1 && tx.blocks.get("6/1")[1] == -1);
		assertEquals("1", text(index.findViewById(R.id.right_horizontal_trim), R.id.sbr_value));
	}

	@Test
	public void bindGoesThroughBindingToBound() {
		connect();
		IndexActivity index = openIndex();
		// Bind first asks for confirmation in a Warning_Dialog. Its positive button starts
		// binding.
		index.findViewById(R.id.btn_bind).performClick();
		dialog(index, "Warning_Dialog").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		await(() -> text(index, R.id.labelBind).equals(index.getString(R.string.binding_text)));
		assertEquals(View.VISIBLE, index.findViewById(R.id.labelBind).getVisibility());
		// Every step reuses the Warning_Dialog tag, so this lookup is made only after the label
		// already shows the binding text.
		AlertDialog binding = dialog(index, "Warning_Dialog");
		assertEquals(index.getString(R.string.warning_binding_message), shadowOf(binding).getMessage());
		binding.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Confirming the binding dialog moves the label to the bind-ok text and opens a third
		// dialog under the same tag.
		await(() -> text(index, R.id.labelBind).equals(index.getString(R.string.bind_ok_text)));
		AlertDialog bound = dialog(index, "Warning_Dialog");
		assertEquals(index.getString(R.string.warning_bind_ok_message), shadowOf(bound).getMessage());
		bound.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Confirming that last dialog hides the label and leaves the bind button enabled again.
		await(() -> index.findViewById(R.id.labelBind).getVisibility() == View.GONE);
		assertTrue(index.findViewById(R.id.btn_bind).isEnabled());
		index.findViewById(R.id.btn_bind).performClick(); // a second bind shows binding again
		dialog(index, "Warning_Dialog").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		await(() -> text(index, R.id.labelBind).equals(index.getString(R.string.binding_text)));
		assertEquals(index.getString(R.string.warning_binding_message), shadowOf(dialog(index, "Warning_Dialog")).getMessage());
	}

	@Test
	public void modelNameAndPictureFollowTheModelOrTheCustomPicture() throws Exception {
		// Model index 2 shows as ALIGN 03: the shown number is the index plus one.
		tx.currentModel = 2;
		connect();
		IndexActivity index = openIndex();
		assertEquals("ALIGN 03", text(index, R.id.btn_model));
		ImageView picture = index.findViewById(R.id.model_image);
		assertEquals(R.drawable.pic_m470, shadowOf(picture.getDrawable()).getCreatedFromResId());

		File file = new File(index.getCacheDir(), "model.png");
		// A real 4 by 4 PNG on disk gives the app a file it can decode from the URI.
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// The URI travels as the string extra uriString. Once the picture is decoded, the
		// ImageView holds a BitmapDrawable instead of the resource image.
		index.sendBroadcast(new Intent(A13.BROADCAST_MESSAGE_CUSTOM_IMAGE).putExtra("uriString", Uri.fromFile(file).toString()));
		await(() -> picture.getDrawable() instanceof BitmapDrawable);
		android.graphics.drawable.Drawable custom = picture.getDrawable();
		index.sendBroadcast(new Intent("tw.com.pelvotix.message.update_ui"));
		// Always true, so this only idles the main looper once and lets the update_ui receiver
		// run.
		await(() -> true);
		// The very same drawable object must still be shown: an update must not put the model's
		// resource picture back.
		assertSame(custom, picture.getDrawable()); // an update keeps it
		IndexActivity again = openIndex();
		// A new home screen also shows a bitmap, so the custom picture is not tied to the first
		// activity instance.
		assertTrue(((ImageView) again.findViewById(R.id.model_image)).getDrawable() instanceof BitmapDrawable);
	}

	/**
	 * Turns an interrupt into an AssertionError, so the test fails instead of each caller
	 * declaring the checked exception.
	 */
	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}
}
