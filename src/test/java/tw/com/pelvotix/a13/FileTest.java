/*
 * Saves the parameters of a connected model to a .a13 file in an A13 folder under external storage
 * and loads one back, checking the local parameters and tx. The tests open the model page
 * (position 1 of the system pages), then drive the save dialogs or the load dialog's file list.
 * The load tests check that a good file restores the saved values in both places, and that a bad
 * one changes neither.
 */
package tw.com.pelvotix.a13;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import tw.com.pelvotix.a13.parameter.ParameterPageActivity;
import tw.com.pelvotix.a13.struct.Param;

/** Job 16: save the parameters to a .a13 file and load one into the transmitter. */
@RunWith(RobolectricTestRunner.class)
public class FileTest extends Link {
	private ParameterPageActivity pages;
	private View models;

	private void openModels() {
		connect();
		pages = openPages(true);
		models = page(pages, true, 1);
	}

	private void save(String name) {
		models.findViewById(R.id.btn_save).performClick();
		// The open dialog's positive button starts a new file, which brings up the create dialog
		// for the name.
		dialog(pages, "Open_File_Dialog").getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // New
		AlertDialog create = dialog(pages, "Create_File_Dialog");
		((EditText) create.findViewById(R.id.filedialog_input_name)).setText(name);
		create.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Done when the toast has come and the open dialog's fragment is gone, so the next dialog
		// lookup finds a fresh one.
		await(() -> ShadowToast.getTextOfLatestToast() != null
				&& pages.getFragmentManager().findFragmentByTag("Open_File_Dialog") == null);
	}

	/** Opens the load dialog and returns its list of folders and files. */
	private ListView openLoadDialog() {
		models.findViewById(R.id.btn_read).performClick();
		return listIn(dialog(pages, "Open_File_Dialog").getWindow().getDecorView());
	}

	private void load(String fileName) {
		ListView files = openLoadDialog();
		// The item clicked is the one whose "name" matches; with no match nothing is clicked and
		// only the timeout of await ends the wait.
		for (int i = 0; i < files.getCount(); i++)
			if (fileName.equals(name(files, i)))
				files.performItemClick(files.getChildAt(i), i, i);
		// Either a toast or any frame reaching tx ends the wait, covering both a refused and an
		// accepted file.
		await(() -> ShadowToast.getTextOfLatestToast() != null || tx.received.size() > 0);
	}

	@Test
	public void savedParametersLoadBackAndGoToTheTransmitter() {
		tx.blocks.get("3/1/1")[3] = 110;
		tx.blocks.get("4/1")[2] = 60;
		// A negative byte, so the round trip must keep the sign.
		tx.blocks.get("12/1")[2] = -55; // elevator mix 55, reversed
		openModels();
		save("mine");
		assertEquals(pages.getString(R.string.dialog_toast_save_success), ShadowToast.getTextOfLatestToast());
		File file = new File(Environment.getExternalStorageDirectory(), "A13/mine.a13");
		assertTrue(file.exists());

		// Every saved value is changed in tx and locally, so the checks below can pass only if the
		// load restores them.
		tx.blocks.get("3/1/1")[3] = 90;
		tx.blocks.get("4/1")[2] = 10;
		tx.blocks.get("12/1")[2] = 55;
		tx.modelName[0] = "OTHER";
		A13.getParameter().set(Param.Ch3_Endpoint_Max.Idx, 90);
		// Cleared so the toast seen during load is a new one, not the save toast.
		ShadowToast.reset();
		load("mine.a13");
		// The local value is back right after load; the values in tx arrive asynchronously, hence
		// the await.
		assertEquals(110f, A13.getParameter().get(Param.Ch3_Endpoint_Max.Idx), 0f);
		await(() -> tx.blocks.get("3/1/1")[3] == 110 && tx.blocks.get("4/1")[2] == 60
				&& "ALIGN E1".equals(tx.modelName[0]) && tx.blocks.get("12/1")[2] == -55);
	}

	@Test
	public void theOpenDialogGoesUpAndBackIntoAFolder() {
		openModels();
		ListView files = openLoadDialog();
		// The list opens inside A13, so ".." comes first; going up and back into A13 must show
		// ".." again.
		assertEquals("..", name(files, 0)); // in A13, below the storage root
		files.performItemClick(files.getChildAt(0), 0, 0);
		await(() -> true);
		int a13 = 0;
		while (!"A13".equals(name(files, a13)))
			a13++;
		files.performItemClick(files.getChildAt(a13), a13, a13);
		await(() -> true);
		assertEquals("..", name(files, 0));
	}

	private static String name(ListView files, int position) {
		return (String) ((Map<?, ?>) files.getItemAtPosition(position)).get("name");
	}

	@Test
	public void aDamagedFileIsRefusedAndChangesNothing() throws Exception {
		openModels();
		File dir = new File(Environment.getExternalStorageDirectory(), "A13");
		dir.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(dir, "broken.a13"))) {
			// Eight arbitrary bytes that the load must reject with the format error toast.
			out.write(new byte[] {1, 2, 3, 4, 5, 6, 7, 8});
		}
		float before = A13.getParameter().get(Param.Ch3_Endpoint_Max.Idx);
		// The count of frames tx has received, to prove the refused load sent nothing.
		int sent = tx.received.size();
		load("broken.a13");
		await(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(pages.getString(R.string.dialog_toast_err_format), ShadowToast.getTextOfLatestToast());
		assertEquals(before, A13.getParameter().get(Param.Ch3_Endpoint_Max.Idx), 0f);
		assertEquals(sent, tx.received.size());
	}
}
