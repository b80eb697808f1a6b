/*
 * Renders each Exercise as a training_row with its type icon and localised name. A tap on a row's
 * tools view becomes a map sent to a MapPositiveClickListener. The listener can be replaced after
 * construction, and getItems exposes the list the adapter was built with.
 */
package ru.sollenix.gymapplib.customview.itemadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.sollenix.gymapplib.R;
import ru.sollenix.gymapplib.db.entity.Exercise;
import ru.sollenix.gymapplib.dialog.MapPositiveClickListener;

public class ExerciseListItemAdapter extends ArrayAdapter {

	private Context context;
	private List<Exercise> items;

	private MapPositiveClickListener toolClickListener;

	private LayoutInflater inflater;

	public ExerciseListItemAdapter(Context context, List<Exercise> items,
			MapPositiveClickListener toolClickListener) {
		super(context, 0, items);
		this.context = context;
		this.items = items;
		this.toolClickListener = toolClickListener;

		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Click handlers read this field at tap time, so rows already on screen also use the new
	 * listener.
	 */
	public void setToolsClickListener(MapPositiveClickListener toolsClickListener) {
		this.toolClickListener = toolsClickListener;
	}

	/**
	 * Returns the same list reference passed to the constructor, not a copy.
	 */
	public List<Exercise> getItems() {
		return items;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Exercise item = (Exercise) getItem(position);
		// Inflating with a null parent leaves the row without layout params, so they are set by
		// hand below.
		View v = inflater.inflate(R.layout.training_row, null);

		ImageView imageView = (ImageView) v.findViewById(R.id.icon);
		imageView.setImageResource(context.getResources().getIdentifier(
				item.getType().getIcon().getIconResName(), "drawable", context.getPackageName()));
		// Full width, height fitted to content.
		v.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
				AbsListView.LayoutParams.WRAP_CONTENT));

		TextView label = (TextView) v.findViewById(R.id.label);
		label.setText(item.getLocalisedName());

		// Held in a final local so the handler can put this tools view into the map, whichever
		// view the click reports.
		final View tools = v.findViewById(R.id.tools);

		tools.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Map<String, Object> param = new HashMap<String, Object>();
				// The whole Exercise goes under "exercise", next to the tools view under
				// "tools_view".
				param.put("tools_view", tools);
				param.put("exercise", item);
				toolClickListener.positiveClick(param);
			}
		});

		return v;

	}
}
