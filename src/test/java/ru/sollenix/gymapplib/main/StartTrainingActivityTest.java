/*
 * Robolectric tests that walk the workout screens and check the intent each screen starts. The
 * first test builds each activity from the intent the previous one started: program list, then
 * TrainingActivity, then TrainingDayActivity, then either ResultActivity or ExerciseViewActivity.
 * Each step also checks the extras the next screen reads. The second test checks that back on the
 * start screen goes to the launcher home. It also checks that the static start direction on
 * TrainingDayActivity picks the enter animation of the next day screen built.
 */
package ru.sollenix.gymapplib.main;

import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ru.sollenix.gymapplib.R;
import ru.sollenix.gymapplib.excercise.ExerciseViewActivity;
import ru.sollenix.gymapplib.excercise.TrainingDayActivity;
import ru.sollenix.gymapplib.result.ResultActivity;
import ru.sollenix.gymapplib.training.TrainingActivity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTrainingActivityTest {

    /**
     * Reads the text of the TextView with id label inside a row view, and fails with a cast or
     * null error if the row has no such child.
     */
    private static String label(android.view.View row) {
        return ((TextView) row.findViewById(R.id.label)).getText().toString();
    }

    @Test
    public void programsThenDaysThenExercisesOpenTheWorkout() {
        StartTrainingActivity start = Robolectric.buildActivity(StartTrainingActivity.class).setup().get();
        ListView programs = (ListView) start.findViewById(R.id.list);
        // getView with a null convertView inflates a fresh first row, so the label comes straight
        // from the program data and not from a recycled view.
        assertEquals("Full body", label(programs.getAdapter().getView(0, null, programs)));
        // The view and id are passed as null and 0, so the list's item listener can only go by the
        // position.
        programs.performItemClick(null, 0, 0);
        // The shadow records started intents instead of launching them, and this call takes the
        // most recent one, or null if nothing was started.
        Intent toProgram = shadowOf(start).getNextStartedActivity();
        assertEquals(TrainingActivity.class.getName(), toProgram.getComponent().getClassName());

        // The captured intent is replayed to build the next screen, so its extras decide which
        // program's days are loaded; the test expects two day rows.
        TrainingActivity training = Robolectric.buildActivity(TrainingActivity.class, toProgram).setup().get();
        LinearLayout days = (LinearLayout) training.findViewById(R.id.rows);
        assertEquals(2, days.getChildCount());
        // Only the tools child of a day row opens that day, and the first row is expected to carry
        // day id 1 (the default 0 would fail if the extra were missing).
        days.getChildAt(0).findViewById(R.id.tools).performClick();
        Intent toDay = shadowOf(training).getNextStartedActivity();
        assertEquals(1L, toDay.getLongExtra("tr_id", 0));

        TrainingDayActivity day = Robolectric.buildActivity(TrainingDayActivity.class, toDay).setup().get();
        LinearLayout exercises = (LinearLayout) day.findViewById(R.id.rows);
        assertEquals(3, exercises.getChildCount());
        assertEquals("Bench press", label(exercises.getChildAt(0)));
        // Clicking the body of the second exercise row opens the result screen for exercise 3 in
        // day 1. The default true for is_mock makes a missing extra fail the check.
        exercises.getChildAt(1).performClick();
        Intent toResult = shadowOf(day).getNextStartedActivity();
        assertEquals(ResultActivity.class.getName(), toResult.getComponent().getClassName());
        assertEquals(3L, toResult.getLongExtra("ex_id", 0));
        assertEquals(1L, toResult.getLongExtra("tr_id", 0));
        assertFalse(toResult.getBooleanExtra("is_mock", true));

        // The tools button of the third row opens the exercise view for exercise 10. The
        // exercise_array extra carries the ids of every row in display order (5, 3, 10), so that
        // screen can page through the day.
        exercises.getChildAt(2).findViewById(R.id.tools).performClick();
        Intent toView = shadowOf(day).getNextStartedActivity();
        assertEquals(ExerciseViewActivity.class.getName(), toView.getComponent().getClassName());
        assertEquals(10L, toView.getLongExtra("ex_id", 0));
        assertArrayEquals(new long[]{5, 3, 10}, toView.getLongArrayExtra("exercise_array"));
    }

    @Test
    public void backFromTheStartGoesHomeAndScreensSlideAsSwitched() {
        StartTrainingActivity start = Robolectric.buildActivity(StartTrainingActivity.class).setup().get();
        // The shadow records the home intent instead of leaving the app, which lets the category
        // be checked.
        start.onBackPressed();
        assertTrue(shadowOf(start).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));

        // switchStartDirection is static, so it must be set before the activity is built for the
        // enter animation to be right_in.
        TrainingDayActivity.switchStartDirection(AbstractAnimateTransitionActivity.AnimateDirection.RIGHT_DIRECTION);
        TrainingDayActivity day = Robolectric.buildActivity(TrainingDayActivity.class).setup().get();
        assertEquals(R.anim.right_in, shadowOf(day).getPendingTransitionEnterAnimationResourceId());
        // Sets the static direction to LEFT so later tests that build TrainingDayActivity do not
        // inherit RIGHT.
        TrainingDayActivity.switchStartDirection(AbstractAnimateTransitionActivity.AnimateDirection.LEFT_DIRECTION);
    }
}
