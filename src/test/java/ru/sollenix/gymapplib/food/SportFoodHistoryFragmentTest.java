/*
 * Hosts SportFoodHistoryFragment in a bare AppCompatActivity and checks the rows it builds from
 * stored sport food values, the empty view, and the edit and delete buttons that edit mode shows.
 * Rows sit in a LinearLayout rather than an adapter view, so counts are child counts. Edit and
 * delete open AlertDialogs that the tests fill in and confirm, then re-read both the database and
 * the layout. The last test calls the positive-click listener directly with a map holding the
 * value.
 */
package ru.sollenix.gymapplib.food;

import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.sollenix.gymapplib.R;
import ru.sollenix.gymapplib.db.DBHelper;
import ru.sollenix.gymapplib.db.entity.SportFoodValue;
import ru.sollenix.gymapplib.utils.FormatUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SportFoodHistoryFragmentTest {
    /**
     * The fragment's view from the latest show; later asserts re-read the list and empty view
     * through it after changes.
     */
    private View root;

    private static DBHelper db() {
        return DBHelper.getInstance(RuntimeEnvironment.getApplication());
    }

    /**
     * Every value belongs to sport food 1, is dated now, and has update time 5, so the edit test
     * can see that value reset to 0.
     */
    private static SportFoodValue value(Double... values) {
        SportFoodValue v = new SportFoodValue();
        v.setSportFoodId(1L);
        v.setValues(Arrays.asList(values));
        v.setDate(new Date());
        v.setUpdateTime(5L);
        return v;
    }

    /**
     * Edit mode is set before the fragment is added, so the first view build already uses it.
     * commitNow makes getView available straight away.
     */
    private LinearLayout show(boolean editMode) {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        SportFoodHistoryFragment fragment = SportFoodHistoryFragment.newInstance();
        fragment.setEditModeEnabled(editMode);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        root = fragment.getView();
        return (LinearLayout) root.findViewById(R.id.list);
    }

    /**
     * Clicks a button inside a row, idles, and returns the dialog it opened.
     */
    private AlertDialog click(View row, int id) {
        row.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void showsStoredValuesAsRows() {
        // The second insert (20.0) is expected as row 0, newest first. Outside edit mode the row's
        // edit button is gone.
        db().WRITE.insertSportFoodValue(value(30.0, 25.5));
        db().WRITE.insertSportFoodValue(value(20.0));
        LinearLayout list = show(false);
        assertEquals(2, list.getChildCount());
        assertEquals(View.GONE, root.findViewById(R.id.empty_view).getVisibility());
        TextView newest = (TextView) list.getChildAt(0).findViewById(R.id.tvValues);
        assertEquals(FormatUtils.getPrettyValues(Arrays.asList(20.0)), newest.getText().toString());
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.btnEdit).getVisibility());
    }

    @Test
    public void emptyViewWhenNone() {
        // With nothing stored, the list has no rows and the empty view is visible.
        assertEquals(0, show(false).getChildCount());
        assertEquals(View.VISIBLE, root.findViewById(R.id.empty_view).getVisibility());
    }

    @Test
    public void editSavesTheChange() {
        SportFoodValue stored = value(30.0);
        db().WRITE.insertSportFoodValue(stored);
        // The values field takes space-separated numbers: "40 15" saves as 40.0 and 15.0. Saving
        // resets the update time from 5 to 0 and redraws the row.
        AlertDialog dialog = click(show(true).getChildAt(0), R.id.btnEdit);
        ((EditText) dialog.findViewById(R.id.sport_food_values)).setText("40 15");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        SportFoodValue saved = db().READ.getAllSportFoodValues().get(0);
        assertEquals(Arrays.asList(40.0, 15.0), saved.getValues());
        assertEquals(Long.valueOf(0), saved.getUpdateTime());
        TextView shown = (TextView) ((LinearLayout) root.findViewById(R.id.list)).getChildAt(0).findViewById(R.id.tvValues);
        assertEquals(FormatUtils.getPrettyValues(saved.getValues()), shown.getText().toString());
    }

    @Test
    public void deleteAsksWithTheValuesThenRemoves() {
        db().WRITE.insertSportFoodValue(value(30.0));
        AlertDialog dialog = click(show(true).getChildAt(0), R.id.btnDelete);
        // The confirmation message includes the formatted values. Confirming removes the row from
        // the database and the layout, and the empty view comes back.
        String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        assertTrue(message.contains(FormatUtils.getPrettyValues(Arrays.asList(30.0))));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(0, db().READ.getAllSportFoodValues().size());
        assertEquals(0, ((LinearLayout) root.findViewById(R.id.list)).getChildCount());
        assertEquals(View.VISIBLE, root.findViewById(R.id.empty_view).getVisibility());
    }

    @Test
    public void confirmedValueIsStoredAndCallbackCalled() {
        // A one-element array lets the anonymous callback set a flag that the test can read
        // afterwards.
        final boolean[] called = {false};
        Map<String, Object> map = new HashMap<>();
        map.put("value", value(12.0));
        new SportFoodHistoryMapPositiveClickListener(new PositiveCallback() {
            @Override
            public void onPositiveClick() {
                called[0] = true;
            }
        }).positiveClick(map);
        List<SportFoodValue> all = db().READ.getAllSportFoodValues();
        assertEquals(Arrays.asList(12.0), all.get(0).getValues());
        assertTrue(called[0]);
    }
}
