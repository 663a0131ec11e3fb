/*
 * Shows a dialog that asks for a new file name and passes the resulting path to the host activity,
 * which must be a ParameterPageActivity. newInstance stores the directory, file type and task code
 * in static fields. onCreate turns the file type into a suffix and loads the title, and
 * onCreateDialog builds the text input and the two buttons. OK joins directory, "/", name and
 * suffix and calls doFileTask, falling back to a timestamp name when the field is empty. Cancel
 * calls openFile with the same type and task code.
 */
package tw.com.pelvotix.a13.filesystem;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import tw.com.pelvotix.a13.R;
import tw.com.pelvotix.a13.parameter.ParameterPageActivity;

/**
 * 建立一個FileDialog，開啟DialogFragment
 */
public class CreateFileDialog extends DialogFragment {
	
	// Debugging
	private static final String TAG = "A13CreateFileDialog";
	private static final boolean D = true;

    public static final int FILE_TYPE_APSM = 0;

    /**
     * These fields are static, so every instance shares them. A later newInstance call overwrites
     * the values that an open dialog will read when its buttons are pressed. newInstance writes
     * only to these fields and not to the fragment it returns.
     */
    private static int mFileType;
    private static int mDoWork;
    private static String mOldPath = null;
    private static String suffix = null;
    private static String title = null;
    private EditText inputName;
    private View inputView;

    public static CreateFileDialog newInstance(String OldPath, int fileType,
    		int doWork) {
    	CreateFileDialog createFileDialog = new CreateFileDialog();
        mOldPath = OldPath;
        mDoWork = doWork;
        mFileType = fileType;
        return createFileDialog;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	
        // Only FILE_TYPE_APSM gets a suffix, and any other type produces names with no extension.
        // This runs before onCreateDialog, which reads suffix and title.
        switch (mFileType) {
            case FILE_TYPE_APSM:
                suffix = ".a13";
                break;
            default:
                suffix = "";
                break;
        }
        
        title = getResources().getString(R.string.dialog_title_new_file);
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        inputView = getActivity().getLayoutInflater().inflate(
                R.layout.filedialog_text_input, null);
        inputName = (EditText) inputView
                .findViewById(R.id.filedialog_input_name);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),
                R.style.dialog);
        builder.setTitle(title);
        builder.setView(inputView);

        builder.setNegativeButton(
                getResources().getString(R.string.dialog_btn_cancel),
                new DialogInterface.OnClickListener() {
                     // Cancel does more than dismiss: it hands control back to the host's openFile
                     // with the stored type and task code.
                     public void onClick(DialogInterface  dialog, int whichButton) {
                        ((ParameterPageActivity) getActivity()).openFile(
                                mFileType, mDoWork);
                    }
                });
        builder.setPositiveButton(
                getResources().getString(R.string.dialog_btn_ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        String path;
                        String filename;
                       
                        if (D) {
                            Log.d(TAG, "New Path: " + mOldPath + "/" +  inputName.getText().toString() + suffix);
                        }

                        // isEmpty tests only for zero length, so a name made of spaces is
                        // accepted. For example, "run1" with FILE_TYPE_APSM and mOldPath "/x"
                        // gives filename "run1.a13" and path "/x/run1.a13".
                        if (!inputName.getText().toString().isEmpty()) {
                            filename = inputName.getText().toString() + suffix;
                            path = mOldPath + "/" + filename;
                            ((ParameterPageActivity) getActivity()).doFileTask(path,
                                    filename, mFileType, mDoWork);
                        } else {
                            // no file name, use the current time instead
                        	Toast.makeText(
                                    getActivity(),
                                    getResources().getString(
                                            R.string.dialog_toast_no_file_name),
                                    Toast.LENGTH_SHORT).show();
                            // The fallback name is eight date digits, an underscore and six time
                            // digits taken from the device clock, followed by the suffix.
                            SimpleDateFormat sdfDateTime = new SimpleDateFormat(
                                    "yyyyMMdd_HHmmss", Locale.getDefault());
                            String newtime = sdfDateTime.format(new Date(System
                                    .currentTimeMillis()));

                            filename = newtime + suffix;
                            path = mOldPath + "/" + filename;
                            ((ParameterPageActivity) getActivity()).doFileTask(path, filename,
                                    mFileType, mDoWork);
                        }
                    }
                });

        return builder.create();
    }

}
