/*
 * Shows the exercise's current name and a spinner of every measure read from the database, with
 * the spinner preselected by id at the measure of the exercise's type. Save writes the trimmed
 * name into the given Exercise object and passes it to the listener. The selected measure and the
 * exercise's type are added only when the measure id differs from the starting one, so the
 * listener can tell whether the type must change. Both buttons keep their default closing
 * behaviour, so an empty name is passed on as it is.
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
import java.util.List;
import java.util.Map;

import ru.sollenix.gymapplib.R;
import ru.sollenix.gymapplib.db.DBHelper;
import ru.sollenix.gymapplib.db.entity.Exercise;
import ru.sollenix.gymapplib.db.entity.Measure;

/**
 * Edits an exercise's name and its type's measure. Reports "exercise" with the new name, and
 * "measure" with "exType" when the measure changed; saving is the listener's job.
 */
public class EditExerciseDialog extends DialogFragment {
    private Exercise exercise;
    private MapPositiveNegativeClickListener listener;

    public static EditExerciseDialog newInstance(Exercise exercise, MapPositiveNegativeClickListener listener) {
        EditExerciseDialog dialog = new EditExerciseDialog();
        dialog.exercise = exercise;
        dialog.listener = listener;
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_exercise, null);
        final EditText name = (EditText) view.findViewById(R.id.exercise_name);
        name.setText(exercise.getLocalisedName());
        final Spinner measures = (Spinner) view.findViewById(R.id.exercise_spinner);
        final List<Measure> list = DBHelper.getInstance(getActivity()).READ.getMeasures();
        measures.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_dropdown_item, list));
        // Captured before the dialog opens, so the check on save compares against the measure the
        // exercise started with.
        final Measure current = exercise.getType().getMeasure();
        // Matched by id because the measure in the list and the one on the type need not be the
        // same object; the loop does not stop at a match, so the last equal id wins.
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getId().equals(current.getId())) {
                measures.setSelection(i);
            }
        }

        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.dialog_edit_exercise)
                .setView(view)
                .setPositiveButton(R.string.dialog_save, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        // This changes the caller's Exercise in memory even though nothing is
                        // stored here, e.g. "  Squat " becomes "Squat".
                        exercise.setName(name.getText().toString().trim());
                        Map<String, Object> map = new HashMap<>();
                        map.put("exercise", exercise);
                        Measure measure = (Measure) measures.getSelectedItem();
                        // The Long ids are compared with equals; == would compare the boxed
                        // objects, which can differ for equal values above 127.
                        if (!measure.getId().equals(current.getId())) {
                            map.put("measure", measure);
                            map.put("exType", exercise.getType());
                        }
                        listener.positiveClick(map);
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
