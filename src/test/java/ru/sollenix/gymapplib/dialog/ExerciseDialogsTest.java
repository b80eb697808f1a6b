/*
 * Opens the exercise create and edit dialogs the way MainActivity's catalog does, and checks
 * validation, saving, the toast and the list refresh. Create starts from the add menu item. Edit
 * goes through a row's tools button, a QuickAction popup and that popup's second action. Helpers
 * idle the main looper after each click so posted dialog work finishes, and take the dialog
 * Robolectric recorded last.
 */
package ru.sollenix.gymapplib.dialog;

import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.Spinner;

import net.londatiga.android.QuickAction;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import ru.sollenix.guide.MainActivity;
import ru.sollenix.gymapplib.R;
import ru.sollenix.gymapplib.db.DBHelper;
import ru.sollenix.gymapplib.db.entity.Exercise;
import ru.sollenix.gymapplib.db.entity.MeasureType;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The exercise dialogs as the guide's catalog opens them.
 */
@RunWith(RobolectricTestRunner.class)
public class ExerciseDialogsTest {
    private MainActivity activity;

    @Before
    public void setUp() {
        // A fresh activity for each test, so dialogs and list state don't carry over.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static EditText name(AlertDialog dialog) {
        return (EditText) dialog.findViewById(R.id.exercise_name);
    }

    /**
     * Presses the positive button and idles. A rejected input leaves the dialog open, so callers
     * check isShowing.
     */
    private static void save(AlertDialog dialog) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void createRefusesAnEmptyNameThenSavesInTheChosenCatalog() {
        shadowOf(activity).clickMenuItem(R.id.action_add);
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // A whitespace-only name counts as empty: the dialog stays open with an error on the
        // field, and catalog 2 still has its 2 exercises.
        name(dialog).setText("   ");
        save(dialog);
        assertTrue(dialog.isShowing());
        assertNotNull(name(dialog).getError());
        assertEquals(2, DBHelper.getInstance().READ.getExerciseCatalogsExceptExInTr(-1).get(2).getExercises().size());

        ((Spinner) dialog.findViewById(R.id.exercise_spinner)).setSelection(2);
        // With the spinner on position 2, the new exercise is appended to catalog 2 as its third
        // entry (index 2).
        name(dialog).setText("Farmer walk");
        save(dialog);
        assertFalse(dialog.isShowing());
        List<Exercise> back = DBHelper.getInstance().READ.getExerciseCatalogsExceptExInTr(-1).get(2).getExercises();
        assertEquals("Farmer walk", back.get(2).getLocalisedName());
        assertFalse(back.get(2).getIs_striked());
        assertEquals(activity.getString(R.string.create_exercise_success, "Farmer walk"), ShadowToast.getTextOfLatestToast());
        ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.exercise_list);
        // The open list is refreshed too: group 2 now reports 3 children.
        assertEquals(3, list.getExpandableListAdapter().getChildrenCount(2));
    }

    @Test
    public void editRenamesAndChangesTheMeasure() {
        ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.exercise_list);
        // The child view for group 3, child 0 is built straight from the adapter, so the group
        // doesn't need expanding before its tools button is clicked.
        list.getExpandableListAdapter().getChildView(3, 0, false, null, list).findViewById(R.id.ex_tools).performClick();
        // The QuickAction is Robolectric's latest popup window; its content child 1 is the edit
        // action.
        QuickAction tools = (QuickAction) shadowOf(activity.getApplication()).getLatestPopupWindow();
        ((ViewGroup) tools.getContentView()).getChildAt(1).performClick();
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Group 3, child 0 is Bench press (exercise 5), and the name field opens filled with it.
        assertEquals("Bench press", name(dialog).getText().toString());
        name(dialog).setText("Flat bench press");
        ((Spinner) dialog.findViewById(R.id.exercise_spinner)).setSelection(2);
        save(dialog);
        assertFalse(dialog.isShowing());
        Exercise bench = DBHelper.getInstance().READ.getExerciseById(5);
        assertEquals("Flat bench press", bench.getLocalisedName());
        // Spinner position 2 in the edit dialog is expected to give the Temporal measure.
        assertEquals(MeasureType.Temporal, bench.getType().getMeasure().getType());
        // the measure belongs to the type: every weight exercise follows
        assertEquals(MeasureType.Temporal, DBHelper.getInstance().READ.getExerciseById(3).getType().getMeasure().getType());
    }
}
