/*
 * Shows a dialog describing the pro edition, with a go button and a cancel button. The go button
 * calls the listener passed to newInstance, and cancel only closes the dialog.
 */
package ru.sollenix.gymapplib.pro;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import java.util.HashMap;

import ru.sollenix.gymapplib.R;
import ru.sollenix.gymapplib.dialog.MapPositiveClickListener;

/**
 * Tells of the pro edition; the listener opens its store page.
 */
public class AboutProDialog extends DialogFragment {
    private MapPositiveClickListener listener;

    public static AboutProDialog newInstance(MapPositiveClickListener listener) {
        AboutProDialog dialog = new AboutProDialog();
        // The listener is held in this field and is called only from the positive button.
        dialog.listener = listener;
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.pro_title)
                .setMessage(R.string.pro_message)
                .setPositiveButton(R.string.pro_go, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        // The listener receives an empty map, so nothing from the dialog is passed
                        // on.
                        listener.positiveClick(new HashMap<String, Object>());
                    }
                })
                .setNegativeButton(R.string.cancel_button, null)
                .create();
    }
}
