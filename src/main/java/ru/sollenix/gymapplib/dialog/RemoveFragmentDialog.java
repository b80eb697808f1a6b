/*
 * Shows a title and message given by the caller, with delete and cancel buttons. Delete calls
 * positiveClick with a new empty map, since a confirmation carries no values, and cancel calls
 * negativeClick. Both buttons keep the default behaviour of closing the dialog after their
 * callback.
 */
package ru.sollenix.gymapplib.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import java.util.HashMap;

import ru.sollenix.gymapplib.R;

/**
 * Asks to confirm a deletion; the listener deletes.
 */
public class RemoveFragmentDialog extends DialogFragment {
    private MapPositiveNegativeClickListener listener;
    private String title;
    private String message;

    public static RemoveFragmentDialog newInstance(MapPositiveNegativeClickListener listener, String title,
                                                   String message) {
        RemoveFragmentDialog dialog = new RemoveFragmentDialog();
        dialog.listener = listener;
        dialog.title = title;
        dialog.message = message;
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.delete_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        // The map passed is empty but never null, so a listener calling get on it
                        // receives null for any key instead of failing.
                        listener.positiveClick(new HashMap<String, Object>());
                    }
                })
                .setNegativeButton(R.string.cancel_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        listener.negativeClick();
                    }
                })
                .create();
    }
}
