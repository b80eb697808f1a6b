/*
 * Two Robolectric tests launch each start activity through setup, run the main looper's pending
 * tasks, and print the visible text tree to standard output. Nothing is asserted, so a test fails
 * only if its activity throws while starting.
 */
package ru.sollenix;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ru.sollenix.guide.MainActivity;
import ru.sollenix.gymapplib.main.StartTrainingActivity;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * The program's start in its host: starts each launcher activity in Robolectric and prints the
 * texts its screen shows. Run: mvn -q test -Dtest=StartScreens
 */
@RunWith(RobolectricTestRunner.class)
public class StartScreens {

    @Test
    public void guide() {
        show(Robolectric.buildActivity(MainActivity.class).setup().get());
    }

    @Test
    public void workoutDiary() {
        show(Robolectric.buildActivity(StartTrainingActivity.class).setup().get());
    }

    private static void show(Activity activity) {
        // Runs tasks posted during setup so text they set appears in the dump.
        shadowOf(getMainLooper()).idle();
        System.out.println("== " + activity.getClass().getName());
        print(activity.getWindow().getDecorView(), "");
    }

    private static void print(View view, String indent) {
        // A hidden view hides its whole subtree, so its children are skipped too.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Each level of nesting adds two spaces before the text.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
