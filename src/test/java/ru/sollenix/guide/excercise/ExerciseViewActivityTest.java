/*
 * Drives the guide's exercise screens with Robolectric. A helper taps a child row in
 * MainActivity's expandable exercise list and returns the intent that tap starts. The tests then
 * build ExerciseViewActivity from that intent, or build ExerciseImageActivity from a hand-made
 * one. They check the pager of catalog exercises, the settings, Pro and home menu actions, and the
 * photo pager's page count and starting page.
 */
package ru.sollenix.guide.excercise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.ExpandableListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ru.sollenix.guide.MainActivity;
import ru.sollenix.guide.SettingsActivity;
import ru.sollenix.gymapplib.R;
import ru.sollenix.gymapplib.pro.AboutProDialog;

@RunWith(RobolectricTestRunner.class)
public class ExerciseViewActivityTest {

    /**
     * Builds a fresh MainActivity on each call, so every tap starts from the list's initial state.
     */
    private Intent tapRow(int group, int child) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ExpandableListView list = (ExpandableListView) main.findViewById(R.id.exercise_list);
        // The group is expanded first so the child has a flat list position to click; the packed
        // (group, child) position is then turned into that flat index.
        list.expandGroup(group);
        list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child)), child);
        // Returns the intent the click started, consumed from Robolectric's queue.
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void rowTapOpensCatalogExercisesAsTabs() {
        Intent intent = tapRow(2, 1);
        // The test expects the row at group index 2 to carry gr_id 3.
        assertEquals(3, intent.getIntExtra("gr_id", 0));
        ExerciseViewActivity activity = Robolectric.buildActivity(ExerciseViewActivity.class, intent).setup().get();
        // Idles the main looper so work posted during setup has run before the pager is read.
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        // Tapping child 1 is expected to open a two-page pager on page 1, with "Pull-up" as page
        // 0.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        assertEquals("Pull-up", pager.getAdapter().getPageTitle(0).toString());
    }

    @Test
    public void menuOpensSettingsAndAboutPro() {
        ExerciseViewActivity activity = Robolectric.buildActivity(ExerciseViewActivity.class, tapRow(3, 0)).setup().get();
        shadowOf(activity).clickMenuItem(R.id.action_settings);
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());
        // Starting SettingsActivity from the captured intent checks that it can set itself up from
        // it.
        Robolectric.buildActivity(SettingsActivity.class, settings).setup();
        shadowOf(activity).clickMenuItem(R.id.action_disable_ads);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("") instanceof AboutProDialog);
        // The home (up) item finishes the activity instead of starting another one.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void imageActivityShowsPhotosFromTab() {
        // ex_id 5 has five photo pages, and cur_tab 2 opens the pager on the third.
        Intent intent = new Intent().putExtra("ex_id", 5L).putExtra("cur_tab", 2);
        ExerciseImageActivity activity = Robolectric.buildActivity(ExerciseImageActivity.class, intent).setup().get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager_photo_fullscreen);
        assertEquals(5, pager.getAdapter().getCount());
        assertEquals(2, pager.getCurrentItem());
    }
}
