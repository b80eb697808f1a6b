/*
 * Shows each ProgramDay as a training_row with only its localised name. A tap on the row's tools
 * view sends a map holding that view and the day to a MapPositiveClickListener, which can be
 * replaced after construction.
 */
package ru.sollenix.gymapplib.customview.itemadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.sollenix.gymapplib.R;
import ru.sollenix.gymapplib.db.entity.ProgramDay;
import ru.sollenix.gymapplib.dialog.MapPositiveClickListener;

public class ProgramDayItemAdapter extends ArrayAdapter {
	private Context context;
	private List<ProgramDay> items;
	private MapPositiveClickListener toolClickListener;

	private LayoutInflater inflater;

	public ProgramDayItemAdapter(Context context, List<ProgramDay> items, MapPositiveClickListener toolClickListener) {
		super(context, 0, items);
		this.context = context;
		this.items = items;
		this.toolClickListener = toolClickListener;

		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Click handlers read this field when tapped, so rows already built pick up the new listener.
	 */
	public void setToolsClickListener(MapPositiveClickListener toolsClickListener) {
		this.toolClickListener = toolsClickListener;
	}

	/**
	 * Returns the list reference given to the constructor.
	 */
	public List<ProgramDay> getItems() {
		return items;
	}

	@Override
	public View getView(int pos, View v, ViewGroup parent) {
		final ProgramDay item = (ProgramDay) getItem(pos);
		// The recycled view parameter is overwritten by a freshly inflated row on every call.
		v = inflater.inflate(R.layout.training_row, null);

		// A row inflated with a null parent has no layout params, so full width and content height
		// are set here.
		v.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
				AbsListView.LayoutParams.WRAP_CONTENT));

		final TextView label = (TextView) v.findViewById(R.id.label);
		final View tools = v.findViewById(R.id.tools);
		label.setText(item.getLocalisedName());

		tools.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Map<String, Object> param = new HashMap<String, Object>();
				param.put("tools_view", tools);
				// Receivers find the ProgramDay under "program_day" and the tools view under
				// "tools_view".
				param.put("program_day", item);
				toolClickListener.positiveClick(param);
			}
		});
		return v;
	}
}
