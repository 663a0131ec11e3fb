package tw.com.pelvotix.a13.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import tw.com.pelvotix.a13.R;

/**
 * All arguments live in static fields shared by every instance, so the latest newInstance call
 * decides what any later onCreateDialog shows. That includes a dialog the system recreates.
 */
public class WarningDialog extends DialogFragment {

    // Debugging
    private static final String TAG = "MRSWarningDialog";
    private static final boolean D = true;

    private static String mTitle = null;
    private static String mMessage = null;

    private static String mPositiveButtonText = null;
    private static String mNegativeButtonText = null;
    private static DialogInterface.OnClickListener mPositiveButtonOnClickListener = null;
    private static DialogInterface.OnClickListener mNegativeButtonOnClickListener = null;

    public static WarningDialog newInstance(String title, String message,
            String positiveButtonText,
            DialogInterface.OnClickListener positiveButtonOnClickListener,
            String negativeButtonText,
            DialogInterface.OnClickListener negativeButtonOnClickListener) {
        WarningDialog warningDialog = new WarningDialog();
        mTitle = title;
        mMessage = message;
        mPositiveButtonText = positiveButtonText;
        mNegativeButtonText = negativeButtonText;
        mPositiveButtonOnClickListener = positiveButtonOnClickListener;
        mNegativeButtonOnClickListener = negativeButtonOnClickListener;

        return warningDialog;
    }

    /**
     * The negative text and listener are cleared so that a previous two-button call does not leave
     * a stale button behind.
     */
    public static WarningDialog newInstance(String title, String message,
            String positiveButtonText,
            DialogInterface.OnClickListener positiveButtonOnClickListener) {
        WarningDialog warningDialog = new WarningDialog();
        mTitle = title;
        mMessage = message;
        mPositiveButtonText = positiveButtonText;
        mPositiveButtonOnClickListener = positiveButtonOnClickListener;
        mNegativeButtonText = null;
        mNegativeButtonOnClickListener = null;

        return warningDialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.dialog);
        builder.setTitle(mTitle);
        builder.setMessage(mMessage);

        builder.setPositiveButton(mPositiveButtonText,
                mPositiveButtonOnClickListener);

        // A null text leaves the negative button out of the AlertDialog.
        builder.setNegativeButton(mNegativeButtonText,
                mNegativeButtonOnClickListener);

        // Create the AlertDialog object and return it
        Dialog dialog = builder.create();

        return dialog;
    }
}
