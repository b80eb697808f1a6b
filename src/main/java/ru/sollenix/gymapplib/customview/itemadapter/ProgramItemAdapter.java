/*
 * Shows each Program as a training_row with only its localised name. A tap on the row's tools view
 * sends a map holding that view and the program to a MapPositiveClickListener, which can be
 * swapped after construction.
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
import ru.sollenix.gymapplib.db.entity.Program;
import ru.sollenix.gymapplib.dialog.MapPositiveClickListener;

public class ProgramItemAdapter extends ArrayAdapter {
	private Context context;
	private List<Program> items;
	private MapPositiveClickListener toolClickListener;

	private LayoutInflater inflater;

	public ProgramItemAdapter(Context context, List<Program> items, MapPositiveClickListener toolClickListener) {
		super(context, 0, items);
		this.context = context;
		this.items = items;
		this.toolClickListener = toolClickListener;

		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Click handlers read this field at tap time, so rows already shown use the replacement.
	 */
	public void setToolsClickListener(MapPositiveClickListener toolsClickListener) {
		this.toolClickListener = toolsClickListener;
	}

	/**
	 * Returns the list reference given to the constructor.
	 */
	public List<Program> getItems() {
		return items;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		// Items come from the superclass, which holds the same list passed to the constructor.
		final Program item = (Program) getItem(pos);
		View v = inflater.inflate(R.layout.training_row, null);

		// A row inflated with a null parent carries no layout params; full width and content
		// height are set here.
		v.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		final TextView label = (TextView) v.findViewById(R.id.label);
		final View tools = v.findViewById(R.id.tools);
		label.setText(item.getLocalisedName());

		tools.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Map<String, Object> param = new HashMap<String, Object>();
				param.put("tools_view", tools);
				// The Program is stored under the key "program_day", so receivers must read it
				// from that key.
				param.put("program_day", item);
				toolClickListener.positiveClick(param);
			}

		});
		return v;
	}
}
