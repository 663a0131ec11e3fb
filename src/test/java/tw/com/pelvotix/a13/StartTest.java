/*
 * Tests the splash and license screens on their own, without Link, so no transmitter or connection
 * is involved. The splash picks its next screen from the agreement value stored in the
 * tw.com.pelvotix preferences, and the license screen writes that value when its start button is
 * pressed.
 */
package tw.com.pelvotix.a13;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.widget.Button;
import android.widget.CheckBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Jobs 1 and 2: the splash and the license screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	/**
	 * Builds a splash and checks that nothing has started yet. After 2.6 s of real time it returns
	 * the intent the splash has started, so the splash must hand over within that window.
	 */
	private Intent splashNext() throws InterruptedException {
		Application app = RuntimeEnvironment.getApplication();
		Robolectric.buildActivity(WelcomeActivity.class).setup();
		assertEquals(null, shadowOf(app).getNextStartedActivity());
		Thread.sleep(2600);
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void splashOpensLicenseOnFirstUseAndMainOnceAgreed() throws Exception {
		// No stored agreement yet, so the splash goes to the license screen.
		assertEquals(LicenseActivity.class.getName(), splashNext().getComponent().getClassName());
		// commit writes synchronously, so the value is stored before the second splash reads it.
		RuntimeEnvironment.getApplication().getSharedPreferences("tw.com.pelvotix", Context.MODE_PRIVATE)
				.edit().putString(A13.AGREEMENT_KEY, A13.AGREE).commit();
		assertEquals(MainActivity.class.getName(), splashNext().getComponent().getClassName());
	}

	@Test
	public void startFollowsTheBoxThenStoresTheAgreementAndOpensMain() {
		LicenseActivity license = Robolectric.buildActivity(LicenseActivity.class).setup().get();
		Button start = license.findViewById(R.id.first_use_start);
		CheckBox agree = license.findViewById(R.id.first_use_agree);
		// The start button follows the checkbox both ways: disabled, enabled, then disabled again.
		assertFalse(start.isEnabled());
		agree.setChecked(true);
		assertTrue(start.isEnabled());
		agree.setChecked(false);
		assertFalse(start.isEnabled());
		agree.setChecked(true);
		// Pressing start stores AGREE, starts MainActivity and finishes the license screen.
		start.performClick();
		assertEquals(A13.AGREE, license.getSharedPreferences("tw.com.pelvotix", Context.MODE_PRIVATE)
				.getString(A13.AGREEMENT_KEY, null));
		assertEquals(MainActivity.class.getName(),
				shadowOf(license).getNextStartedActivity().getComponent().getClassName());
		assertTrue(license.isFinishing());
	}
}
