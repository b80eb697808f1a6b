/*
 * Feeds an expandable list whose groups are exercise catalogs and whose children are those
 * catalogs' exercises. Group rows show the catalog name with an icon picked from a static table
 * keyed by the catalog's master id. Child rows re-read each exercise from the database and show
 * its localised name. They show a bundled drawable when one matches the exercise's technique
 * value, and otherwise fetch an image over the network while a progress spinner is shown. Each
 * child row's tools button packs its view, exercise id and both positions into a map for the
 * listener given to the constructor.
 */
package ru.sollenix.guide.excercise;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.sollenix.gymapplib.R;
import ru.sollenix.gymapplib.db.DBHelper;
import ru.sollenix.gymapplib.db.entity.Catalog;
import ru.sollenix.gymapplib.db.entity.Exercise;
import ru.sollenix.gymapplib.dialog.MapPositiveClickListener;

public class ExercisesListAdapter extends BaseExpandableListAdapter {
    private static final String TAG = "ExercisesListAdapter";
    private final DBHelper dbHelper;
    private Context context;
    private LayoutInflater inflater;
    private List<Catalog> groups;
    /**
     * Shared by all adapter instances and filled once by the static block below, when the class
     * loads.
     */
    private static Map<Long, Integer> categoryIconMap = new HashMap<>();
    private MapPositiveClickListener toolClickListener;

    static {
        categoryIconMap.put(347L, R.drawable.neck_muscle_category);
        categoryIconMap.put(329L, R.drawable.deltas_muscle_category);
        categoryIconMap.put(330L, R.drawable.back_muscle_category);
        categoryIconMap.put(321L, R.drawable.chest_muscle_category);
        categoryIconMap.put(328L, R.drawable.triceps_muscle_category);
        categoryIconMap.put(327L, R.drawable.biceps_muscle_category);
        categoryIconMap.put(332L, R.drawable.forearm_muscle_category);
        categoryIconMap.put(331L, R.drawable.abs_muscle_category);
        categoryIconMap.put(326L, R.drawable.hips_muscle_category);
        categoryIconMap.put(382L, R.drawable.calves_muscle_category);
    }


    /**
     * The groups list is stored by reference, so clear() and addAll() also change the caller's
     * list.
     */
    public ExercisesListAdapter(Context context, List<Catalog> groups, MapPositiveClickListener toolClickListener) {
        this.context = context;
        this.toolClickListener = toolClickListener;
        this.groups = groups;
        dbHelper = DBHelper.getInstance();
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Neither this nor addAll calls notifyDataSetChanged, so the list redraws only when that is
     * triggered elsewhere.
     */
    public void clear() {
        groups.clear();
    }

    /**
     * When no list is held yet, the given list is adopted by reference; otherwise its catalogs are
     * appended to the current one.
     */
    public void addAll(List<Catalog> groups) {
        if (this.groups == null) {
            this.groups = groups;
        } else {
            this.groups.addAll(groups);
        }

    }

    public int getGroupCount() {
        return groups.size();
    }

    public int getChildrenCount(int groupPosition) {
        return groups.get(groupPosition).getExercises().size();
    }

    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    public Object getChild(int groupPosition, int childPosition) {
        return groups.get(groupPosition).getExercises().get(childPosition);
    }

    /**
     * Ids are plain positions, consistent with hasStableIds() returning false, so rows are not
     * tracked by identity across data changes.
     */
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    public boolean hasStableIds() {
        return false;
    }

    /**
     * Gives the catalog's id, the one ExerciseViewActivity matches as "gr_id".
     */
    public long getCatalogID(int groupPosition) {
        return groups.get(groupPosition).getId();
    }

    /**
     * A recycled row carries its GroupHolder in its tag, so findViewById runs only when a row is
     * first inflated.
     */
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupHolder holder = null;
        if (convertView == null) {
            holder = new GroupHolder();
            convertView = inflater.inflate(R.layout.catalog_cell, parent, false);
            holder.imageView = (ImageView) convertView.findViewById(R.id.catalog_image_view);
            holder.textView = (TextView) convertView.findViewById(R.id.catalog_title);
            convertView.setTag(holder);
        }
        else {
            holder = (GroupHolder) convertView.getTag();
        }

        // A null master id skips the lookup, and an id missing from the table also leaves
        // resourceIcon null; the icon is handed to Universal Image Loader as a drawable URI built
        // from the resource number.
        Long masterId = groups.get(groupPosition).getMasterId();
        Integer resourceIcon = null;
        if (null != masterId) {
            resourceIcon = categoryIconMap.get(masterId);
        }
        ImageLoader.getInstance()
                .displayImage("drawable://" + resourceIcon, holder.imageView);

        holder.textView.setText(groups.get(groupPosition).getName());
        return convertView;
    }

    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildHolder holder = null;
        // The catalog's exercise object is used only for its id; the full record is read from the
        // database on every bind, and its technique_1 value names both the bundled icon and the
        // remote image.
        Exercise ex = groups.get(groupPosition).getExercises().get(childPosition);
        ex = dbHelper.READ.getExerciseById(ex.getId());
        String sImageUrl = "http://images.example/img/origs/" + ex.getTechnique_1() + ".jpg";

        if (convertView == null) {
            holder = new ChildHolder();
            convertView = inflater.inflate(R.layout.exercise_cell, parent, false);
            holder.imageView = (ImageView) convertView.findViewById(R.id.exercise_image_view);
            holder.textView = (TextView) convertView.findViewById(R.id.exercise_title);
            holder.progressBar = (ProgressBar) convertView.findViewById(R.id.progress);
            convertView.setTag(holder);
        } else {
            holder = (ChildHolder) convertView.getTag();
        }
        // The font is created from assets and applied to the title on every bind.
        Typeface typeFace = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Medium.ttf");
        holder.textView.setTypeface(typeFace);
        String iconName = "drawable/i" + ex.getTechnique_1();
        Log.d(TAG, "iconName = " + iconName);
        // getIdentifier returns 0 when the package has no drawable of that name; for example, a
        // technique value of 12 looks up "drawable/i12".
        int resourceId = context.getResources().getIdentifier(iconName, "drawable", context.getPackageName());
        // No bundled drawable for this exercise: load the image from the server
        if (resourceId == 0){
            holder.progressBar.setVisibility(View.VISIBLE);
            // The callback runs after this method has returned, so it needs a final reference to
            // the holder; success and failure both hide the spinner.
            final ChildHolder theHolder = holder;
            Picasso
                    .with(context)
                    .load(sImageUrl)
                    .fit()
                    .into(holder.imageView, new Callback() {
                        @Override
                        public void onSuccess() {
                            theHolder.progressBar.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError() {
                            theHolder.progressBar.setVisibility(View.GONE);

                        }
                    });
        }else {
            // When a bundled image exists, the spinner is hidden at once, and Picasso loads the
            // resource and fits it to the ImageView's size.
            holder.progressBar.setVisibility(View.GONE);
            try {
                Picasso
                        .with(context)
                        .load(context.getResources().getIdentifier(iconName, "drawable", context.getPackageName()))
                        .fit()
                        .into(holder.imageView);
            }catch (OutOfMemoryError e){}
        }

        holder.textView.setText(ex.getLocalisedName());
        // The listener is replaced on every bind, so a recycled row reports the exercise and
        // positions it currently shows, not those of its earlier use.
        final Long exId = ex.getId();
        convertView.findViewById(R.id.ex_tools).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // These four keys are the contract with the MapPositiveClickListener; renaming one
                // breaks code that reads the map.
                Map<String, Object> param = new HashMap<String, Object>();
                param.put("view", v);
                param.put("ex_id", exId);
                param.put("childPosition", childPosition);
                param.put("groupPosition", groupPosition);
                toolClickListener.positiveClick(param);
            }
        });
        return convertView;
    }

    /**
     * Returning true lets child clicks reach the list's child click listener.
     */
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Stored in a child row's tag so its views are looked up once per inflated row.
     */
    private class ChildHolder {
        private ImageView imageView;
        private TextView textView;
        private ProgressBar progressBar;
    }

    private class GroupHolder {
        private ImageView imageView;
        private TextView textView;
        private ImageButton button;
    }
}
