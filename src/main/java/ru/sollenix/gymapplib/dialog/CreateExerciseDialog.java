/*
 * Shows a form with a name field and a spinner of catalogs read from the database when the dialog
 * is built. On save, the trimmed name and the selected catalog's id are inserted as a new
 * exercise, which reaches the listener under "exercise" before the dialog closes. Cancel only
 * calls negativeClick. The save handler is attached after showing because an AlertDialog creates
 * its buttons only when shown, and attaching it there replaces the handler that would close the
 * dialog on every press.
 */
package ru.sollenix.gymapplib.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import java.util.HashMap;
import java.util.Map;

import ru.sollenix.gymapplib.R;
import ru.sollenix.gymapplib.db.DBHelper;
import ru.sollenix.gymapplib.db.entity.Catalog;
import ru.sollenix.gymapplib.db.entity.Exercise;

/**
 * Creates the user's own exercise from a name and a catalog and reports it as "exercise". An empty
 * name is refused and the dialog stays open.
 */
public class CreateExerciseDialog extends DialogFragment {
    /**
     * Receives the created exercise or the cancel; it is set only through newInstance.
     */
    private MapPositiveNegativeClickListener listener;

    public static CreateExerciseDialog newInstance(MapPositiveNegativeClickListener listener) {
        CreateExerciseDialog dialog = new CreateExerciseDialog();
        dialog.listener = listener;
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The root is null because the AlertDialog supplies the parent once the view is passed to
        // setView.
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_exercise, null);
        final EditText name = (EditText) view.findViewById(R.id.exercise_name);
        final Spinner catalogs = (Spinner) view.findViewById(R.id.exercise_spinner);
        // Each catalog shows as its toString text; the list is read once, so catalogs added while
        // the dialog is open do not appear.
        catalogs.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_dropdown_item,
                DBHelper.getInstance(getActivity()).READ.getCatalogs()));

        // The positive button gets a null listener here; its real handler is attached in onShow
        // below.
        final AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.dialog_new_exercise)
                .setView(view)
                .setPositiveButton(R.string.dialog_save, null)
                .setNegativeButton(R.string.cancel_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        listener.negativeClick();
                    }
                })
                .create();
        // Set once shown, so that a refused name leaves the dialog open.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface d) {
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Trimming makes a name of spaces count as empty, e.g. "  " becomes "" and
                        // is refused; "  Row " is stored as "Row".
                        String text = name.getText().toString().trim();
                        if (text.isEmpty()) {
                            name.setError(getString(R.string.dialog_empty_name));
                            return;
                        }
                        Catalog catalog = (Catalog) catalogs.getSelectedItem();
                        // The exercise is stored here, before the listener runs, so the listener
                        // receives an already saved exercise rather than saving it itself.
                        Exercise exercise = DBHelper.getInstance(getActivity()).WRITE.insertExercise(text, catalog.getId());
                        Map<String, Object> map = new HashMap<>();
                        map.put("exercise", exercise);
                        listener.positiveClick(map);
                        // Dismissed by hand because the button's default closing was replaced.
                        dismiss();
                    }
                });
            }
        });
        return dialog;
    }
}
