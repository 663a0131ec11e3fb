/*
 * Picks a language from the main screen's language dialog and checks that the MainActivity started
 * from the restart intent shows German labels. It then resets the locale to English as a fresh app
 * start would, and checks that a new MainActivity finishes itself and restarts in the stored
 * language. toEnglish also runs in a finally block, so later tests in the same process start in
 * English.
 */
package tw.com.pelvotix.a13;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Configuration;
import android.widget.ListView;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 3: the language menu changes the app's language, and the choice is kept across starts. */
@RunWith(RobolectricTestRunner.class)
public class LanguageTest extends Link {

	@Test
	public void pickedLanguageShowsAndIsKeptAtTheNextStart() {
		main.findViewById(R.id.btn_language).performClick();
		// The dialog fragment is added asynchronously after the click, hence the wait before
		// reading it.
		await(() -> main.getFragmentManager().findFragmentByTag("Language_Menu_Dialog") != null);
		ListView languages = listIn(((android.app.DialogFragment) main.getFragmentManager()
				.findFragmentByTag("Language_Menu_Dialog")).getDialog().getWindow().getDecorView());
		assertEquals(9, languages.getCount());
		// Position 3 of the nine entries. Choosing it finishes main and records the restart intent
		// read below.
		languages.performItemClick(null, 3, 3); // Deutsch
		assertTrue(main.isFinishing());
		Intent restart = shadowOf(main).getNextStartedActivity();
		MainActivity german = start(MainActivity.class, restart);
		assertEquals("Suchen", text(german, R.id.btn_scan));
		assertEquals("Getrennt", text(german, R.id.connection_status_text));

		try {
			// Resets both the default locale and the resource configuration, so only a stored
			// choice can bring German back.
			toEnglish(); // a new start of the app, in the phone's own language
			MainActivity next = start(MainActivity.class, new Intent(main, MainActivity.class));
			// This MainActivity finishes at once and starts a replacement. That replacement still
			// shows German, which is what proves the choice was kept.
			assertTrue(next.isFinishing());
			MainActivity restarted = start(MainActivity.class, shadowOf(next).getNextStartedActivity());
			assertEquals("Suchen", text(restarted, R.id.btn_scan));
		} finally {
			toEnglish();
		}
	}

	private void toEnglish() {
		// Setting the default Locale alone would not change how the resources resolve;
		// updateConfiguration switches them too.
		Locale.setDefault(Locale.ENGLISH);
		Configuration english = new Configuration();
		english.locale = Locale.ENGLISH;
		main.getResources().updateConfiguration(english, main.getResources().getDisplayMetrics());
	}
}
