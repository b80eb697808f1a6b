/*
 * Robolectric tests of the guide's MainActivity: its catalog shown as an expandable list, the
 * search view, each row's tools popup and the options menu. setUp runs AsyncTasks inline and
 * builds a fresh activity; helpers build rows from the adapter, run the main looper, submit search
 * terms, open a row's tools, tap a popup item and fill a dialog. The expected counts, titles and
 * ids depend on the bundled catalog data, such as 10 groups with group 2 titled "Back".
 */
package ru.sollenix.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import net.londatiga.android.QuickAction;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import ru.sollenix.guide.excercise.ExerciseViewActivity;
import ru.sollenix.guide.main.ExercisePageFragment;
import ru.sollenix.guide.main.ExercisePageFragment_old;
import ru.sollenix.gymapplib.R;
import ru.sollenix.gymapplib.db.DBHelper;
import ru.sollenix.gymapplib.dialog.EditExerciseDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private MainActivity activity;
    private ExpandableListView list;

    @Before
    public void setUp() {
        // Background work of AsyncTasks runs inline on the calling thread; their results still
        // arrive through the main looper, which is why tests call idle.
        ShadowPausedAsyncTask.overrideExecutor(new java.util.concurrent.Executor() {
            @Override
            public void execute(Runnable command) {
                command.run();
            }
        });
        // setup takes the activity through create, start, resume and visible.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        list = (ExpandableListView) activity.findViewById(R.id.exercise_list);
    }

    private ExpandableListAdapter adapter() {
        return list.getExpandableListAdapter();
    }

    private View child(int group, int child) {
        // Builds a fresh child view with no view to reuse, whether or not the group is expanded.
        return adapter().getChildView(group, child, false, null, list);
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void submit(String term) {
        ((SearchView) activity.getMySearchView()).setQuery(term, true);
        idle();
    }

    @Test
    public void startShowsCatalogSearchAndMenu() {
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof ExercisePageFragment);
        assertTrue(activity.getMySearchView() instanceof SearchView);
        assertEquals(10, adapter().getGroupCount());
        assertTrue(shadowOf(activity).getOptionsMenu().findItem(R.id.action_add).isVisible());
        // The add item shows and the screenshot item does not.
        assertFalse(shadowOf(activity).getOptionsMenu().findItem(R.id.action_screenshot).isVisible());
        AppDelegate.create(activity.getApplicationContext());
    }

    @Test
    public void browseShowsCatalogsAndExerciseRows() {
        View group = adapter().getGroupView(2, false, null, list);
        // In the unfiltered list, group 2 is "Back" and its child 1 is "Bent-over barbell row".
        assertEquals("Back", ((TextView) group.findViewById(R.id.catalog_title)).getText().toString());
        TextView title = (TextView) child(2, 1).findViewById(R.id.exercise_title);
        assertEquals("Bent-over barbell row", title.getText().toString());
        assertNotNull(title.getTypeface());
        // A term matching nothing removes every group and shows the empty view.
        submit("no such exercise");
        assertEquals(0, adapter().getGroupCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty_view).getVisibility());
    }

    @Test
    public void searchMatchesAcrossFieldsAndDropsEmptyCatalogs() {
        // mechanics "Compound" + primary muscle "Pectorals": only the bench press
        submit("compound PECTORALS");
        assertEquals(1, adapter().getGroupCount());
        assertEquals(1, adapter().getChildrenCount(0));
        assertEquals("Chest", adapter().getGroup(0).toString());
        // "barbell" leaves 6 groups, and Back, now group 1, keeps one child.
        submit("barbell");
        assertEquals(6, adapter().getGroupCount());
        assertEquals(1, adapter().getChildrenCount(1)); // Back keeps the row, drops the pull-up
        // Item 1 of the tools popup is rename, here on Back's remaining row.
        tapAction(openTools(1, 0), 1); // the rename reloads the list, filtered by the shown term
        fillDialog(EditExerciseDialog.class, "Row");
        assertEquals(6, adapter().getGroupCount());
        // The test expects AppDelegate to hold the same 6 filtered catalogs as the list.
        assertEquals(6, AppDelegate.getCatalogs().size());
    }

    @Test
    public void typingSearchesAfterPauseAndEmptyTermRestores() throws Exception {
        SearchView searchView = (SearchView) activity.getMySearchView();
        // false is the typing path: right after idle the list still has all 10 groups, and the
        // filter only lands later.
        searchView.setQuery("plank", false);
        idle();
        assertEquals(10, adapter().getGroupCount());
        waitForGroups(1);
        searchView.setQuery("", false);
        // Clearing the term brings back all 10 groups.
        waitForGroups(10);
    }

    private void waitForGroups(int count) throws InterruptedException {
        // Waits in real time in 100 ms steps, up to 40 tries or about 4 seconds, running the main
        // looper after each, then asserts the count either way.
        for (int i = 0; i < 40 && adapter().getGroupCount() != count; i++) {
            Thread.sleep(100);
            idle();
        }
        assertEquals(count, adapter().getGroupCount());
    }

    private QuickAction openTools(int group, int child) {
        child(group, child).findViewById(R.id.ex_tools).performClick();
        // The tools popup is read back as the latest popup window Robolectric recorded.
        return (QuickAction) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private void tapAction(QuickAction tools, int pos) {
        ((android.view.ViewGroup) tools.getContentView()).getChildAt(pos).performClick();
        idle();
    }

    @Test
    public void toolsDeleteRemovesExerciseAfterConfirm() {
        // Group 6 child 0 is exercise 8, the one checked after deletion.
        QuickAction tools = openTools(6, 0);
        assertTrue(tools.isShowing());
        tapAction(tools, 2);
        // Tapping an item closes the popup before the confirm dialog appears.
        assertFalse(tools.isShowing());
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertNull(DBHelper.getInstance().READ.getExerciseById(8));
        // The group stays in the list, now with no children, and a toast confirms.
        assertEquals(0, adapter().getChildrenCount(6));
        assertEquals(activity.getString(R.string.deleted), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void toolsViewOpensTheExercise() {
        tapAction(openTools(2, 1), 0);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ExerciseViewActivity.class.getName(), intent.getComponent().getClassName());
        // Row 1 of group 2 is exercise 4, and its catalog id is 3, not the group index.
        assertEquals(4L, intent.getLongExtra("ex_id", 0));
        assertEquals(3, intent.getIntExtra("gr_id", 0));
    }

    private void fillDialog(Class<?> cls, String name) {
        // Uses the first fragment of the given dialog class; fails with the class name when none
        // is present.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f)) {
                AlertDialog dialog = (AlertDialog) ((DialogFragment) f).getDialog();
                ((EditText) dialog.findViewById(R.id.exercise_name)).setText(name);
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
                idle();
                return;
            }
        }
        fail(cls.getName());
    }

    @Test
    public void rowWithoutDescriptionToasts() {
        // Added to catalog 3, shown as group 2, before a new activity is built, so the list
        // includes it as child 2.
        DBHelper.getInstance().WRITE.insertExercise("Own move", 3);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        list = (ExpandableListView) activity.findViewById(R.id.exercise_list);
        list.expandGroup(2);
        int pos = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(2, 2));
        // Expanding first gives the child a flat position, which the list resolves back to group
        // 2, child 2.
        list.performItemClick(null, pos, 2);
        assertEquals(activity.getString(R.string.no_description), ShadowToast.getTextOfLatestToast());
        // A row without a description only toasts and opens nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void oldFragmentListsCatalogInContainer() {
        // commitNow swaps the fragment at once, so its list can be looked up right after.
        activity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, ExercisePageFragment_old.newInstance()).commitNow();
        // The list is fetched again because the new fragment made a new view.
        list = (ExpandableListView) activity.findViewById(R.id.exercise_list);
        assertEquals(10, adapter().getGroupCount());
        submit("barbell");
        assertEquals(6, adapter().getGroupCount());
    }
}
