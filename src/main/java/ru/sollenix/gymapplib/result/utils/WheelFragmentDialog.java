/*
 * Builds the add-set dialog for the exercise of its ResultFragment. One wheel picks repetitions;
 * on the other, the index times a step gives the second value. Presets come from
 * setTrainingExerciseSet, which must be called before the dialog is created. On OK, the set is
 * saved through the fragment's ResultDbController, the fragment's list is refreshed and the
 * activity's timer is started, in that order.
 */
package ru.sollenix.gymapplib.result.utils;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.NumberPicker;

import java.util.List;

import ru.sollenix.gymapplib.R;
import ru.sollenix.gymapplib.db.entity.Measure;
import ru.sollenix.gymapplib.db.entity.MeasureType;
import ru.sollenix.gymapplib.db.entity.TrainingExSet;
import ru.sollenix.gymapplib.dialog.adapters.DialogHolder;
import ru.sollenix.gymapplib.result.ResultFragment;
import ru.sollenix.gymapplib.result.holders.TimerActivityController;

/**
 * Two wheels for a new set: repetitions, and the second value in steps of 0.5 (or of a second for
 * a temporal measure). OK saves the set and starts the timers.
 */
public class WheelFragmentDialog extends DialogFragment implements DialogHolder {
    private static final int MAX_REPS = 200;
    private static final int MAX_VALUE_STEPS = 1000;
    private static final int MAX_SECONDS = 3599;

    private String title;
    private ResultFragment fragment;
    private TimerActivityController controller;
    private List<Double> values;

    public static WheelFragmentDialog newInstance(String title, ResultFragment fragment, TimerActivityController controller) {
        WheelFragmentDialog dialog = new WheelFragmentDialog();
        dialog.title = title;
        dialog.fragment = fragment;
        dialog.controller = controller;
        return dialog;
    }

    /**
     * Presets the wheels with the set's values (before the dialog is shown).
     */
    public void setTrainingExerciseSet(List<Double> values) {
        this.values = values;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Measure measure = fragment.getExercise().getType().getMeasure();
        // Temporal measures count whole seconds; all others use half units.
        final double step = measure.getType() == MeasureType.Temporal ? 1 : 0.5;
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_wheel, null);
        final NumberPicker wheel1 = (NumberPicker) view.findViewById(R.id.wheel_1);
        final NumberPicker wheel2 = (NumberPicker) view.findViewById(R.id.wheel_2);
        wheel1.setMaxValue(MAX_REPS);
        // For non-temporal measures, indexes 0 to 1000 map to 0 through 500 in steps of 0.5. For
        // temporal ones, the range is 0 to 3599 seconds, one short of an hour.
        wheel2.setMaxValue(measure.getType() == MeasureType.Temporal ? MAX_SECONDS : MAX_VALUE_STEPS);
        // One text is made per index from 0 to the maximum, because NumberPicker needs a displayed
        // value for every value in its range.
        String[] texts = new String[wheel2.getMaxValue() + 1];
        for (int i = 0; i < texts.length; i++) {
            texts[i] = new TrainingExSet().getStringValue(i * step, measure);
        }
        wheel2.setDisplayedValues(texts);
        if (values != null && values.size() > 0) {
            wheel1.setValue((int) Math.round(values.get(0)));
            if (values.size() > 1 && values.get(1) != null) {
                // The stored value is turned back into an index: 62.5 with a step of 0.5 gives
                // 125.
                wheel2.setValue((int) Math.round(values.get(1) / step));
            }
        }
        return new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setView(view)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        fragment.getResultDbController(getActivity())
                                .saveSet((double) wheel1.getValue(), wheel2.getValue() * step);
                        // The list is refreshed after saving so the new set shows up in it.
                        fragment.refresh();
                        controller.startTimer();
                    }
                })
                .create();
    }

    @Override
    public void hide() {
        // Dismisses only while the dialog is attached. Allowing state loss avoids an exception
        // when the activity's state has already been saved.
        if (isAdded()) {
            dismissAllowingStateLoss();
        }
    }
}
