/*
 * Builds one list row per Exercise, showing the icon of the exercise's type and its localised
 * name. A tap on a row's tools view reports the exercise id and the tapped view to the
 * MapPositiveClickListener given at construction, packed into a parameter map.
 */
package ru.sollenix.gymapplib.customview.itemadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.sollenix.gymapplib.R;
import ru.sollenix.gymapplib.db.entity.Exercise;
import ru.sollenix.gymapplib.dialog.MapPositiveClickListener;
import ru.sollenix.gymapplib.utils.Log;

public class ExerciseItemAdapter extends ArrayAdapter {
	private List items;
	private Context context;

	private MapPositiveClickListener toolClickListener;

	private LayoutInflater inflater;

	public ExerciseItemAdapter(Context context, List<Exercise> items, MapPositiveClickListener toolClickListener) {
		super(context, 0, items);
		this.context = context;
		this.items = items;

		this.toolClickListener = toolClickListener;

		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reads from the list given to the constructor, the same list passed to the superclass.
		Exercise item = (Exercise) items.get(position);

		// A new row is inflated on every call, so the click handler below belongs to this
		// position's item alone.
		View v = inflater.inflate(R.layout.exercise_row, null);

		Log.d("adhoc", "item: " + item);
		Log.d("adhoc", "item.getType(): " + item.getType());
		
		ImageView imageView = (ImageView) v.findViewById(R.id.icon);
		// The drawable is found by its resource name within the app's own package, not by a
		// compiled id.
		imageView.setImageResource(context.getResources().getIdentifier(
				item.getType().getIcon().getIconResName(), "drawable", context.getPackageName()));

		TextView label = (TextView) v.findViewById(R.id.label);
		label.setText(item.getLocalisedName());

		// Only the id is captured for the click, not the Exercise itself.
		final long ex_id = item.getId();
		v.findViewById(R.id.ex_tools).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d("adhoc", "ex tool click");
				Map<String, Object> param = new HashMap<String, Object>();
				param.put("ex_id", ex_id);
				param.put("view", v);
				toolClickListener.positiveClick(param);
			}
		});

		return v;

	}
}
