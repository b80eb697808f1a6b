/*
 * Inflates every row anew from row_sport_food_history, ignoring convertView, and shows the value's
 * date in the device's date format and its values through FormatUtils.getPrettyValues. The
 * edit-mode flag decides for each row whether the edit and delete buttons get click handlers or
 * are hidden. setEditModeEnabled affects only rows built afterwards, so the list must be redrawn,
 * for example by notifyDataSetChanged, for the change to show. Both buttons go through report,
 * which puts the action code and the row's value in a new map.
 */
package ru.sollenix.gymapplib.food;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.sollenix.gymapplib.R;
import ru.sollenix.gymapplib.db.entity.SportFoodValue;
import ru.sollenix.gymapplib.dialog.MapPositiveClickListener;
import ru.sollenix.gymapplib.utils.FormatUtils;

/**
 * A row per value: its date and pretty values. In edit mode the row's edit and delete buttons
 * report {"type": 1 or 2, "value": the value} to the listener.
 */
public class SportFoodHistoryAdapter extends ArrayAdapter<SportFoodValue> {
    /**
     * This Boolean is unboxed in getView, so it must not be null.
     */
    private Boolean editModeEnabled;
    private MapPositiveClickListener listener;

    private LayoutInflater inflater;

    public SportFoodHistoryAdapter(Context context, List<SportFoodValue> items, Boolean editModeEnabled, MapPositiveClickListener listener) {
        super(context, 0, items);
        this.editModeEnabled = editModeEnabled;
        this.listener = listener;

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final SportFoodValue item = getItem(position);

        // Inflated without a parent and with convertView never reused, so each call costs a full
        // inflation.
        View v = inflater.inflate(R.layout.row_sport_food_history, null);
        ((TextView) v.findViewById(R.id.tvDate)).setText(DateFormat.getDateFormat(getContext()).format(item.getDate()));
        ((TextView) v.findViewById(R.id.tvValues)).setText(FormatUtils.getPrettyValues(item.getValues()));

        View btnEdit = v.findViewById(R.id.btnEdit);
        View btnDelete = v.findViewById(R.id.btnDelete);
        // In edit mode the buttons keep the visibility the layout gives them.
        if (editModeEnabled) {
            btnEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Code 1 is edit.
                    report(1, item);
                }
            });
            btnDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Code 2 is delete.
                    report(2, item);
                }
            });
        } else {
            btnEdit.setVisibility(View.GONE);
            btnDelete.setVisibility(View.GONE);
        }
        return v;
    }

    private void report(int type, SportFoodValue value) {
        Map<String, Object> map = new HashMap<>();
        // The int is autoboxed to Integer, so listeners read it back as an Integer.
        map.put("type", type);
        map.put("value", value);
        listener.positiveClick(map);
    }

    public void setEditModeEnabled(Boolean editModeEnabled) {
        this.editModeEnabled = editModeEnabled;
    }
}
