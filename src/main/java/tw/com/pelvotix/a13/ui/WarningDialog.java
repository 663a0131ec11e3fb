/*
 * Wraps an AlertDialog in a DialogFragment that shows a title, a message and up to two buttons.
 * The caller builds it with newInstance and then shows the fragment. newInstance puts the texts
 * into the argument bundle and the click listeners into fields, and onCreateDialog reads both back
 * when the dialog is built.
 */
package tw.com.pelvotix.a13.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import tw.com.pelvotix.a13.R;

/**
 * The texts travel in the arguments, so a dialog the system recreates shows its own. The
 * listeners belong to the instance; a recreated dialog has none, and its buttons only close it.
 */
public class WarningDialog extends DialogFragment {

    // Debugging
    private static final String TAG = "MRSWarningDialog";
    private static final boolean D = true;

    /**
     * These are assigned only inside newInstance, right after construction and before the fragment
     * can be shown.
     */
    private DialogInterface.OnClickListener mPositiveButtonOnClickListener = null;
    private DialogInterface.OnClickListener mNegativeButtonOnClickListener = null;

    public static WarningDialog newInstance(String title, String message,
            String positiveButtonText,
            DialogInterface.OnClickListener positiveButtonOnClickListener,
            String negativeButtonText,
            DialogInterface.OnClickListener negativeButtonOnClickListener) {
        WarningDialog warningDialog = new WarningDialog();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", message);
        args.putString("positive", positiveButtonText);
        args.putString("negative", negativeButtonText);
        warningDialog.setArguments(args);
        warningDialog.mPositiveButtonOnClickListener = positiveButtonOnClickListener;
        warningDialog.mNegativeButtonOnClickListener = negativeButtonOnClickListener;

        return warningDialog;
    }

    /**
     * A dialog with the positive button alone.
     */
    public static WarningDialog newInstance(String title, String message,
            String positiveButtonText,
            DialogInterface.OnClickListener positiveButtonOnClickListener) {
        // The negative text is null here. AlertDialog hides a button whose label is empty, so only
        // the positive button appears.
        return newInstance(title, message, positiveButtonText, positiveButtonOnClickListener, null, null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // getActivity requires the fragment to be attached, which holds while onCreateDialog runs
        // during showing.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.dialog);
        // Every text comes from getArguments, so this relies on newInstance having set the bundle.
        // A fragment made with the bare constructor has none.
        builder.setTitle(getArguments().getString("title"));
        builder.setMessage(getArguments().getString("message"));

        builder.setPositiveButton(getArguments().getString("positive"),
                mPositiveButtonOnClickListener);

        builder.setNegativeButton(getArguments().getString("negative"),
                mNegativeButtonOnClickListener);

        // Create the AlertDialog object and return it
        Dialog dialog = builder.create();

        return dialog;
    }
}
