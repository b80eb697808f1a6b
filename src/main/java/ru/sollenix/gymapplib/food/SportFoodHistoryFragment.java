/*
 * Shows the sport food values returned by getAllSportFoodValues as rows in a plain LinearLayout,
 * with an adapter making each row view. onCreateView builds the adapter with a callback whose map
 * holds a "type" and a "value": type 1 opens an edit dialog and type 2 opens a delete
 * confirmation. Both dialogs write through DBHelper WRITE and then call refreshList, which reloads
 * from READ and rebuilds every row. An optional listener set through newInstance gets the tapped
 * row's value on a row click. editModeEnabled reaches the adapter only when it is built or on
 * refreshList, so a change needs a refresh to show.
 */
package ru.sollenix.gymapplib.food;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.sollenix.gymapplib.AndroidApplication;
import ru.sollenix.gymapplib.R;
import ru.sollenix.gymapplib.db.DBHelper;
import ru.sollenix.gymapplib.db.entity.SportFood;
import ru.sollenix.gymapplib.db.entity.SportFoodValue;
import ru.sollenix.gymapplib.dialog.EditSportFoodFragmentDialog;
import ru.sollenix.gymapplib.dialog.MapPositiveClickListener;
import ru.sollenix.gymapplib.dialog.MapPositiveNegativeClickListener;
import ru.sollenix.gymapplib.dialog.RemoveFragmentDialog;
import ru.sollenix.gymapplib.utils.FormatUtils;
import ru.sollenix.gymapplib.utils.Log;

public class SportFoodHistoryFragment extends Fragment {
    /**
     * Row container and empty label are assigned in onCreateView, so refreshList and
     * fillLinearLayout need the view to have been created first.
     */
    private LinearLayout list;
    private TextView empty_view;
    private SportFoodHistoryAdapter adapter;
    private MapPositiveClickListener listener;
    /**
     * Boxed flag, false by default, forwarded to the adapter at creation and on each refresh.
     */
    private Boolean editModeEnabled = false;
    // создаем представление для фрагмента
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent; the fragment manager attaches the returned view itself.
        View rootView = inflater.inflate(R.layout.fragment_sport_food_history_list, null);
        list = (LinearLayout)rootView.findViewById(R.id.list);
        empty_view = (TextView)rootView.findViewById(R.id.empty_view);
        List<SportFoodValue> sportFoodArray = getSportFoodValueArray();

        // The adapter reports row actions through this callback; the "type" key picks the action
        // and any value other than 1 or 2 does nothing.
        adapter = new SportFoodHistoryAdapter(getActivity(), sportFoodArray,editModeEnabled,new MapPositiveClickListener() {
                    @Override
                    public void positiveClick(Map<String, Object> map) {
                        Log.d("LOG_TAG", "map: " + map);
                        Integer type = (Integer)map.get("type");
                        final SportFoodValue value = (SportFoodValue)map.get("value");
                        // The SportFood with master id 1 is read on every callback, though only
                        // the edit branch passes it on.
                        SportFood sportFood =DBHelper.getInstance(AndroidApplication.getAppContext()).READ.getSportFoodByMasterId(1l);
                        switch (type){
                            case 1: {
                                boolean isCallHistoryPage = true;
                                EditSportFoodFragmentDialog.newEditInstance(
                                        new MapPositiveClickListener() {
                                                    @Override
                                                    public void positiveClick(Map<String, Object> map) {
                                                        // The edited value comes back in the dialog's own
                                                        // map; it is stored with update time 0, then the
                                                        // whole list is reloaded so the row shows the
                                                        // change.
                                                        SportFoodValue ret_value = (SportFoodValue)map.get("value");
                                                        ret_value.setUpdateTime(0l);
                                                        DBHelper.getInstance(AndroidApplication.getAppContext()).WRITE.updateSportFoodValue(ret_value);
                                                        refreshList();
                                                    }
                                                },
                                        sportFood,
                                        value,
                                        isCallHistoryPage)
                                        .show(getFragmentManager(), "");
                            }break;
                            case 2: {

                                // The pretty-printed values fill the placeholder in the
                                // confirmation text, so the user sees which record goes.
                                String message = String.format(
                                        getResources().getString(
                                                R.string.are_you_sure_you_want_to_delete_the_record_1),
                                      FormatUtils.getPrettyValues(value.getValues()));
                                RemoveFragmentDialog.newInstance(
                                        new MapPositiveNegativeClickListener() {
                                                    @Override
                                                    public void positiveClick(Map<String, Object> map) {
                                                        // Deletes by the id of the value captured from the
                                                        // row's callback, not from the dialog's map, which
                                                        // this branch ignores.
                                                        DBHelper.getInstance(AndroidApplication.getAppContext()).WRITE.
                                                                removeSportFoodValue(value.getId());
                                                        refreshList();
                                                    }

                                                    @Override
                                                    public void negativeClick() {
                                                    }
                                                },
                                        getResources().getString(
                                                R.string.delete_value),
                                        message).show(getFragmentManager(), "");
                            }break;
                        }
                    }
                });
        fillLinearLayout(list, adapter);
        return rootView;
    }

    /**
     * Clears the layout first, so repeated calls replace the rows instead of appending to them.
     * The empty view shows only while there are zero items.
     */
    public void fillLinearLayout(LinearLayout linearLayout, Adapter adapter) {
        linearLayout.removeAllViews();
        empty_view.setVisibility(View.VISIBLE);
        for (int i = 0; i < adapter.getCount(); i++) {
            empty_view.setVisibility(View.GONE);
            // With no convertView each row is a new view, which fits since the layout was just
            // cleared.
            final View v = adapter.getView(i, null, null);
            linearLayout.addView(v, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
            // The listener is read while rows are built, so a listener set later reaches existing
            // rows only after the next fill.
            if (listener != null) {
                // The loop index is copied into a final local so the click handler keeps its own
                // position.
                final int finalI = i;
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The item is fetched by position at click time; refreshList refills the
                        // adapter and rebuilds the rows together, so positions stay aligned.
                        SportFoodValue sportFoodValue = (SportFoodValue)adapter.getItem(finalI);
                        Map<String, Object> map = new HashMap<>();
                        map.put("value",sportFoodValue);
                        listener.positiveClick(map);

                    }
                });
            }
        }
    }

    private List<SportFoodValue>  getSportFoodValueArray() {
        // The logged size assumes the read returns a list, never null.
        List<SportFoodValue> list =  DBHelper.getInstance(AndroidApplication.getAppContext()).READ.getAllSportFoodValues();
        Log.d("LOG_TAG", "getSportFoodValueArray.list: " + list.size());
        return list;
    }

    public MapPositiveClickListener getListener() {
        return listener;
    }

    public void setListener(MapPositiveClickListener listener) {
        this.listener = listener;
    }

    public void refreshList() {
        // Skips the reload entirely while no DBHelper instance is available.
        if (DBHelper.getInstance(AndroidApplication.getAppContext()) != null) {
            List<SportFoodValue> sportFoodArray =  getSportFoodValueArray();
            Log.d("LOG_TAG", "refreshList.size: " + sportFoodArray.size());
            // The edit mode is set before the rows are rebuilt, so the new views reflect it.
            adapter.setEditModeEnabled(editModeEnabled);
            // Clearing before addAll replaces the adapter's contents rather than appending
            // duplicates.
            adapter.clear();
            adapter.addAll(sportFoodArray);
            fillLinearLayout(list, adapter);
        }
    }
    public Boolean getEditModeEnabled() {
        return editModeEnabled;
    }

    public void setEditModeEnabled(Boolean editModeEnabled) {
        this.editModeEnabled = editModeEnabled;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Passes a null listener, so rows get no click handler.
     */
    public static SportFoodHistoryFragment newInstance() {
        return newInstance (null);
    }
    public static SportFoodHistoryFragment newInstance(MapPositiveClickListener listener) {
        SportFoodHistoryFragment hPage = new SportFoodHistoryFragment();
        hPage.setListener(listener);
        return hPage;
    }
}
