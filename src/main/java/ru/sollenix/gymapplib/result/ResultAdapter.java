/*
 * Shows one exercise's sets for the current workout beside those of the previous workout, one row
 * per set number. The constructor pairs the two lists index by index and pads the shorter side, so
 * the row count is the larger of the two sizes. Current values are colored through
 * ResultStringFormatter. The previous value is formatted with the exercise's measure each time a
 * row is drawn.
 */
package ru.sollenix.gymapplib.result;

import android.content.Context;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import ru.sollenix.gymapplib.R;
import ru.sollenix.gymapplib.db.entity.Measure;
import ru.sollenix.gymapplib.db.entity.MeasureType;
import ru.sollenix.gymapplib.db.entity.TrainingExSet;
import ru.sollenix.gymapplib.result.utils.ResultStringFormatter;

/**
 * A row per set: this workout's set beside the same set of the last workout.
 */
public class ResultAdapter extends BaseAdapter {
    private final Context context;
    private final Measure measure;
    private final List<TrainingExSet> latest;
    /**
     * This workout's sets as text, then "EMPTY" for each row the last workout had beyond them.
     */
    private final ArrayList<String> data = new ArrayList<>();
    /**
     * The last workout's sets as plain numbers ("reps x value", which filterString reads back), ""
     * where it had no such row.
     */
    private final ArrayList<String> latestData = new ArrayList<>();

    public ResultAdapter(Context context, List<TrainingExSet> current, List<TrainingExSet> latest, Measure measure) {
        this.context = context;
        // measure is assigned before the loop because format reads this field.
        this.measure = measure;
        this.latest = latest;
        // With 2 current sets and 3 last ones there are 3 rows: data is [c1, c2, "EMPTY"] and
        // latestData is [l1, l2, l3]. With 3 current sets and 1 last one, latestData is [l1, "",
        // ""].
        for (int i = 0; i < Math.max(current.size(), latest.size()); i++) {
            data.add(i < current.size() ? format(current.get(i), measure.getType()) : "EMPTY");
            latestData.add(i < latest.size() ? format(latest.get(i), MeasureType.Numeric) : "");
        }
    }

    private String format(TrainingExSet set, MeasureType type) {
        return ResultStringFormatter.filterTrainingExSet(new Pair<>(set, measure), type);
    }

    public ArrayList<String> getData() {
        return data;
    }

    public ArrayList<String> getLatestData() {
        return latestData;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Every text view is set on each call, so a recycled row never keeps an older row's text.
        View v = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.result_row, parent, false);
        String value = data.get(position);
        ((TextView) v.findViewById(R.id.set_number)).setText(String.valueOf(position + 1));
        ((TextView) v.findViewById(R.id.set_value)).setText("EMPTY".equals(value) ? ""
                : ResultStringFormatter.coloringX(value, context));
        ((TextView) v.findViewById(R.id.set_latest)).setText(position < latest.size()
                ? format(latest.get(position), measure.getType()) : "");
        return v;
    }
}
