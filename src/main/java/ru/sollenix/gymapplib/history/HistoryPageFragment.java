/*
 * Builds one page of the day history. It reads every set saved within the calendar day of the
 * "date" argument and shows one two-line row per exercise, the exercise's name above its sets
 * joined by commas. Each exercise is read from the database once per page and cached. Rows follow
 * the order in which each exercise's first set comes back from the query. When the user starts
 * dragging the list, the activity's floating menu button is hidden through the rootView handed in
 * by newInstance.
 */
package ru.sollenix.gymapplib.history;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.github.clans.fab.FloatingActionMenu;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ru.sollenix.gymapplib.R;
import ru.sollenix.gymapplib.db.DBHelper;
import ru.sollenix.gymapplib.db.entity.Exercise;
import ru.sollenix.gymapplib.db.entity.Measure;
import ru.sollenix.gymapplib.db.entity.TrainingExSet;
import ru.sollenix.gymapplib.result.utils.ResultStringFormatter;

/**
 * One day's sets, a row per exercise. Scrolling hides the activity's floating menu, which lives in
 * rootView; like the listener of the food history, rootView is kept in a field only.
 */
public class HistoryPageFragment extends Fragment {
    private View rootView;

    /**
     * The date goes into the arguments as a Serializable. rootView is set on the instance directly
     * and is what the scroll listener searches for the menu.
     */
    public static HistoryPageFragment newInstance(Date date, View rootView) {
        HistoryPageFragment page = new HistoryPageFragment();
        Bundle args = new Bundle();
        args.putSerializable("date", date);
        page.setArguments(args);
        page.rootView = rootView;
        return page;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_history_page, container, false);
        ListView list = (ListView) v.findViewById(R.id.list);
        // The empty view is shown in place of the list when the day has no sets.
        list.setEmptyView(v.findViewById(R.id.empty_view));

        // from is midnight of the date's day in the default time zone, and adding one day gives
        // the next midnight as the upper bound. For example, 14:30 on some day gives a range from
        // that day's 00:00 to the next day's 00:00.
        Calendar cal = Calendar.getInstance();
        cal.setTime((Date) getArguments().getSerializable("date"));
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        long from = cal.getTimeInMillis();
        cal.add(Calendar.DAY_OF_YEAR, 1);

        DBHelper db = DBHelper.getInstance(getActivity());
        // Exercises in the order of their first set that day.
        Map<Long, String> sets = new LinkedHashMap<>();
        // Caches exercises by id, so a day with five sets of one exercise reads that exercise once
        // rather than five times.
        Map<Long, Exercise> exercises = new HashMap<>();
        for (TrainingExSet set : db.READ.getTrainingExSetsBetween(from, cal.getTimeInMillis())) {
            Exercise exercise = exercises.get(set.getExerciseId());
            if (exercise == null) {
                exercise = db.READ.getExerciseById(set.getExerciseId());
                exercises.put(set.getExerciseId(), exercise);
            }
            Measure measure = exercise.getType().getMeasure();
            String text = ResultStringFormatter.filterTrainingExSet(new Pair<>(set, measure), measure.getType());
            // The first set of an exercise stores its own text, and each later set appends ", "
            // and its text, keeping the order the query returns.
            String before = sets.get(set.getExerciseId());
            sets.put(set.getExerciseId(), before == null ? text : before + ", " + text);
        }

        List<Map<String, String>> rows = new ArrayList<>();
        for (Map.Entry<Long, String> e : sets.entrySet()) {
            Map<String, String> row = new HashMap<>();
            row.put("name", exercises.get(e.getKey()).getLocalisedName());
            row.put("sets", e.getValue());
            rows.add(row);
        }
        list.setAdapter(new SimpleAdapter(getActivity(), rows, android.R.layout.simple_list_item_2,
                new String[]{"name", "sets"}, new int[]{android.R.id.text1, android.R.id.text2}));

        list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Only a scroll the user starts by touch hides the button; flings and the idle
                // state leave it as it is.
                if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
                    ((FloatingActionMenu) rootView.findViewById(R.id.menu)).hideMenuButton(true);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) { }
        });
        return v;
    }
}
