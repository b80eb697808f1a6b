/*
 * Shows one exercise of the workout: a list of its current and previous sets built by
 * ResultAdapter, and a note field saved to preferences as it is typed. The exercise comes from
 * newInstance, or is reloaded by the "ex_id" argument when that field is empty. The day id travels
 * as "tr_id", and both ids feed ResultDbController. attachWheelFragment builds the dialog that
 * adds a set; the dialog saves through this fragment and then calls refresh.
 */
package ru.sollenix.gymapplib.result;

import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import java.util.Arrays;

import ru.sollenix.gymapplib.R;
import ru.sollenix.gymapplib.db.DBHelper;
import ru.sollenix.gymapplib.db.entity.Exercise;
import ru.sollenix.gymapplib.db.entity.TrainingExSet;
import ru.sollenix.gymapplib.result.holders.TimerActivityController;
import ru.sollenix.gymapplib.result.utils.WheelFragmentDialog;

/**
 * One exercise's sets of the workout, and its workout note ("comment_" + exercise id in the
 * default preferences).
 */
public class ResultFragment extends Fragment {
    private Exercise exercise;
    private ResultAdapter adapter;
    private ListView list;

    public static ResultFragment newInstance(Exercise exercise, long dayId) {
        ResultFragment fragment = new ResultFragment();
        fragment.exercise = exercise;
        Bundle args = new Bundle();
        args.putLong("ex_id", exercise.getId());
        args.putLong("tr_id", dayId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_result, container, false);
        list = (ListView) view.findViewById(R.id.sets_list);
        // list must be assigned before refresh, because refresh sets the adapter on it.
        refresh();

        // The key holds only the exercise id, so one note is shared by every workout day that
        // contains the exercise.
        final String key = "comment_" + getExercise().getId();
        EditText comment = (EditText) view.findViewById(R.id.comment);
        // The saved text is loaded before the watcher is added, so loading it does not trigger a
        // write.
        comment.setText(PreferenceManager.getDefaultSharedPreferences(getActivity()).getString(key, ""));
        comment.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Saves on each edit; apply writes in the background without blocking the UI.
                PreferenceManager.getDefaultSharedPreferences(getActivity()).edit()
                        .putString(key, s.toString()).apply();
            }
        });
        return view;
    }

    /**
     * Reloads the sets from the database.
     */
    public void refresh() {
        ResultDbController controller = getResultDbController(getActivity());
        // Each call builds a fresh adapter that reads the current and last workout sets anew, and
        // getAdapter returns the newest one.
        adapter = new ResultAdapter(getActivity(), controller.getCurrentSets(), controller.getLastWorkoutSets(),
                getExercise().getType().getMeasure());
        list.setAdapter(adapter);
    }

    public Exercise getExercise() {
        if (exercise == null) {
            // Rebuilds the exercise from the arguments when the field is empty, as it is after the
            // system recreates the fragment through its no-argument constructor.
            exercise = DBHelper.getInstance().READ.getExerciseById(getArguments().getLong("ex_id"));
        }
        return exercise;
    }

    public ResultAdapter getAdapter() {
        return adapter;
    }

    public ResultDbController getResultDbController(Context context) {
        return new ResultDbController(context, getExercise().getId(), getArguments().getLong("tr_id"));
    }

    /**
     * The wheel dialog for a new set (or preset from the given one); OK saves it here and starts
     * the activity's timers.
     */
    public WheelFragmentDialog attachWheelFragment(String title, TimerActivityController activity, TrainingExSet set) {
        WheelFragmentDialog dialog = WheelFragmentDialog.newInstance(title, this, activity);
        if (set != null) {
            // Either value may be null; the dialog skips a null second value.
            dialog.setTrainingExerciseSet(Arrays.asList(set.getValue1(), set.getValue2()));
        }
        return dialog;
    }
}
