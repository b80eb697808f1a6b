/*
 * Checks ExerciseViewActivity when it is started with ex_id plus exercise_array. It shows one tab
 * per id in array order, with the ex_id tab selected. Each page has prev/next arrows that wrap at
 * both ends. An overflow popup's items depend on whether the exercise is the user's own, and the
 * edit path goes through AddExerciseWizardActivity and back. A screenshot action shows only under
 * some locales and feeds LangErrorActivity. The tests also cover the Pro dialog's store link and
 * ExerciseImageActivity for stock photos and stored bytes. Helpers start the activity and idle,
 * find a page fragment by its ex_id argument, open the popup and click popup items by menu id.
 */
package ru.sollenix.gymapplib.excercise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import ru.sollenix.guide.excercise.ExerciseViewPage;
import ru.sollenix.gymapplib.R;
import ru.sollenix.gymapplib.db.DBHelper;
import ru.sollenix.gymapplib.excercise.wizard.ui.AddExerciseWizardActivity;
import ru.sollenix.gymapplib.pro.AboutProDialog;
import ru.sollenix.gymapplib.report.LangErrorActivity;

/**
 * The exercise pages as ResultActivity's popup opens them (ex_id + exercise_array).
 */
@RunWith(RobolectricTestRunner.class)
public class ExerciseViewActivityTest {

    /**
     * Runs pending main-looper tasks; clicks and results here post work, so asserts come after an
     * idle.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The varargs ids become the long[] exercise_array extra, and exId need not be first: start(3,
     * 5, 3, 10) selects position 1.
     */
    private static ExerciseViewActivity start(long exId, long... ids) {
        Intent intent = new Intent().putExtra("ex_id", exId).putExtra("exercise_array", ids);
        ExerciseViewActivity activity = Robolectric.buildActivity(ExerciseViewActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    private static TabLayout tabs(Activity activity) {
        return (TabLayout) activity.findViewById(R.id.tabs);
    }

    /**
     * Searches only the fragments the pager has created, so tests move to a tab before looking up
     * its page. An id with no page fails the test with that id.
     */
    private static View page(ExerciseViewActivity activity, long exId) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof ExerciseViewPage && f.getArguments().getLong("ex_id") == exId) return f.getView();
        }
        throw new AssertionError("no page for " + exId);
    }

    /** Opens the activity's popup (a support PopupMenu) and returns its list of shown items. */
    private static ListView popup(ExerciseViewActivity activity) {
        // The popup is opened from the toolbar's action_settings item. Its shown items are read
        // from the content ListView of the latest popup window.
        shadowOf(activity).clickMenuItem(R.id.action_settings);
        idle();
        return (ListView) shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView();
    }

    /**
     * Finds an item by menu id rather than by position, because the set of items varies: a stock
     * exercise shows only the settings entry.
     */
    private static void clickPopupItem(ListView list, int id) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((MenuItem) list.getAdapter().getItem(i)).getItemId() == id) {
                list.performItemClick(null, i, 0);
                return;
            }
        }
        throw new AssertionError("no popup item " + id);
    }

    @Test
    public void tabPerIdInOrderWithExIdSelected() {
        // Array order 5, 3, 10 gives Bench press, Pull-up, Squat; ex_id 3 sits at index 1.
        TabLayout tabs = tabs(start(3, 5, 3, 10));
        assertEquals(3, tabs.getTabCount());
        assertEquals("Bench press", tabs.getTabAt(0).getText().toString());
        assertEquals("Pull-up", tabs.getTabAt(1).getText().toString());
        assertEquals("Squat", tabs.getTabAt(2).getText().toString());
        assertEquals(1, tabs.getSelectedTabPosition());
    }

    @Test
    public void arrowsMoveBetweenTabsAndWrapAtBothEnds() {
        // From tab 0, prev wraps to the last tab (2). From tab 2, next wraps to 0, and next from 0
        // moves to 1.
        ExerciseViewActivity activity = start(5, 5, 3, 10);
        page(activity, 5).findViewById(R.id.prev_exercise).performClick();
        idle();
        assertEquals(2, tabs(activity).getSelectedTabPosition());
        page(activity, 10).findViewById(R.id.next_exercise).performClick();
        idle();
        assertEquals(0, tabs(activity).getSelectedTabPosition());
        page(activity, 5).findViewById(R.id.next_exercise).performClick();
        idle();
        assertEquals(1, tabs(activity).getSelectedTabPosition());
    }

    @Test
    public void pageWithoutListenerHidesArrows() {
        // Hosted in a plain FragmentActivity instead of ExerciseViewActivity, the page shows
        // neither arrow.
        Activity host = Robolectric.buildActivity(android.support.v4.app.FragmentActivity.class).setup().get();
        ExerciseViewPage page = ExerciseViewPage.newInstance(5L);
        ((android.support.v4.app.FragmentActivity) host).getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, page).commitNow();
        assertEquals(View.GONE, page.getView().findViewById(R.id.prev_exercise).getVisibility());
        assertEquals(View.GONE, page.getView().findViewById(R.id.next_exercise).getVisibility());
    }

    @Test
    public void popupOpensSettingsAndEditsUsersExercise() {
        // A user exercise is created and placed second in the array (7, own), so its tab is index
        // 1.
        long own = DBHelper.getInstance().WRITE.insertExercise("My curl", 6).getId();
        ExerciseViewActivity activity = start(own, 7, own);
        clickPopupItem(popup(activity), R.id.action_settings_ex);
        assertEquals(ru.sollenix.guide.SettingsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // The edit entry, present for the user's exercise, starts the wizard. The wizard is built
        // from that captured intent and opens with the current name.
        clickPopupItem(popup(activity), R.id.action_edit_ex);
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(AddExerciseWizardActivity.class.getName(), edit.getComponent().getClassName());
        AddExerciseWizardActivity wizard = Robolectric.buildActivity(AddExerciseWizardActivity.class, edit).setup().get();
        EditText name = (EditText) wizard.findViewById(R.id.wizard_name);
        assertEquals("My curl", name.getText().toString());
        name.setText("Hammer curl");
        wizard.findViewById(R.id.wizard_save).performClick();
        // Saving sets RESULT_OK and finishes the wizard.
        assertEquals(Activity.RESULT_OK, shadowOf(wizard).getResultCode());
        assertTrue(wizard.isFinishing());

        // Sends the wizard's result back with the same intent. After idling, tab 1 shows the new
        // name and stays selected.
        shadowOf(activity).receiveResult(edit, Activity.RESULT_OK, null);
        idle();
        assertEquals("Hammer curl", tabs(activity).getTabAt(1).getText().toString());
        assertEquals(1, tabs(activity).getSelectedTabPosition());
    }

    @Test
    public void stockExerciseHasNoEditItem() {
        // Stock exercise 5 gets a popup with only the settings item.
        ListView list = popup(start(5, 5));
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(R.id.action_settings_ex, ((MenuItem) list.getAdapter().getItem(0)).getItemId());
    }

    @Test
    @Config(qualifiers = "de")
    public void screenshotOpensReportThatSharesPictureAndComment() {
        // Under the de qualifier the screenshot item is visible. Clicking it starts
        // LangErrorActivity with non-empty screenshot bytes.
        ExerciseViewActivity activity = start(5, 5, 3);
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.plain_toolbar);
        assertTrue(toolbar.getMenu().findItem(R.id.action_screenshot).isVisible());
        shadowOf(activity).clickMenuItem(R.id.action_screenshot);
        Intent report = shadowOf(activity).getNextStartedActivity();
        assertEquals(LangErrorActivity.class.getName(), report.getComponent().getClassName());
        assertTrue(report.getByteArrayExtra("screenshot").length > 0);

        // Sending starts an intent that carries the share intent in EXTRA_INTENT, as a chooser
        // does. The share intent is an ACTION_SEND with the typed comment as text and a file
        // provider URI as its stream.
        LangErrorActivity lang = Robolectric.buildActivity(LangErrorActivity.class, report).setup().get();
        ((EditText) lang.findViewById(R.id.lang_error_comment)).setText("wrong word");
        lang.findViewById(R.id.lang_error_send).performClick();
        Intent send = shadowOf(lang).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("wrong word", send.getStringExtra(Intent.EXTRA_TEXT));
        Uri picture = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("ru.sollenix.gymapplib.fileprovider", picture.getAuthority());
    }

    @Test
    public void screenshotHiddenInEnglish() {
        // Under the default English locale the screenshot item stays in the menu but hidden.
        Toolbar toolbar = (Toolbar) start(5, 5).findViewById(R.id.plain_toolbar);
        assertFalse(toolbar.getMenu().findItem(R.id.action_screenshot).isVisible());
    }

    @Test
    public void disableAdsOpensProStorePage() {
        // Disable ads shows AboutProDialog. Its positive button starts a market intent for the Pro
        // package.
        ExerciseViewActivity activity = start(5, 5);
        shadowOf(activity).clickMenuItem(R.id.action_disable_ads);
        idle();
        AboutProDialog dialog = (AboutProDialog) activity.getSupportFragmentManager().findFragmentByTag("");
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=ru.sollenix.gymguidepro", store.getDataString());
    }

    @Test
    public void pagePhotoOpensImagesFromAddressesAndBackCloses() throws InterruptedException {
        ExerciseViewActivity activity = start(5, 5);
        // Tapping a page photo starts ExerciseImageActivity; for exercise 5 the activity holds
        // five addresses and five pages.
        page(activity, 5).findViewById(R.id.photo_1).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ExerciseImageActivity.class.getName(), intent.getComponent().getClassName());
        ExerciseImageActivity images = Robolectric.buildActivity(ExerciseImageActivity.class, intent).setup().get();
        // four technique photos and the muscle image
        assertEquals(5, images.urlList.size());
        assertEquals(5, ((android.support.v4.view.ViewPager) images.findViewById(R.id.pager_photo_fullscreen)).getAdapter().getCount());
        View progress = images.findViewById(R.id.loading_photo_fullscreen);
        // Loading finishes off the main thread, so this polls up to 50 times at 100 ms (about 5 s)
        // and idles each pass so completion callbacks can hide the spinner.
        for (int i = 0; i < 50 && progress.getVisibility() != View.GONE; i++) {
            Thread.sleep(100);
            idle();
        }
        assertEquals(View.GONE, progress.getVisibility()); // the addresses fail to load here
        // The back arrow finishes the image activity.
        images.findViewById(R.id.back_arrow).performClick();
        assertTrue(images.isFinishing());
    }

    @Test
    public void usersExerciseImagesComeFromStoredBytes() {
        // Two photo rows for a user exercise make the image activity use userPhotoMode with no
        // URLs. It shows two pages, and cur_tab 1 opens the second.
        long own = DBHelper.getInstance().WRITE.insertExercise("My curl", 6).getId();
        for (int i = 0; i < 2; i++) {
            ContentValues cv = new ContentValues();
            cv.put("exercise_id", own);
            cv.put("data", new byte[]{1, 2, 3});
            DBHelper.getInstance().getWritableDatabase().insert("exercise_photo", null, cv);
        }
        Intent intent = new Intent().putExtra("ex_id", own).putExtra("cur_tab", 1);
        ExerciseImageActivity images = Robolectric.buildActivity(ExerciseImageActivity.class, intent).setup().get();
        assertTrue(images.userPhotoMode);
        assertTrue(images.urlList.isEmpty());
        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) images.findViewById(R.id.pager_photo_fullscreen);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
    }
}
