/*
 * Base for activities whose back press does not finish them: it opens StartTrainingActivity after
 * a 150 ms delay, or goes to the home screen when the activity is StartTrainingActivity itself.
 * The directions set by the parent class's back handling still apply first.
 */
package ru.sollenix.gymapplib.main;

import android.content.Intent;
import android.os.Handler;

public abstract class AbstractNavigableActivity extends AbstractAnimateTransitionActivity {

    protected void startIntentWithDelay(final Class activityClass) {
        // The no-animation flag stops the system transition so only the activity's own slide
        // animations play.
        final Intent intent = new Intent(this, activityClass)
                .addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

        // The handler posts to the thread that calls this, and the start runs 150 ms later.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startActivity(intent);
            }
        }, 150);
    }

    @Override
    public void onBackPressed() {
        // The parent step only sets animation directions; for this class it does not finish the
        // activity.
        super.onBackPressed();
        if (!StartTrainingActivity.class.isInstance(this)) {
            startIntentWithDelay(StartTrainingActivity.class);
        } else {
            startActivity(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME));
        }
    }
}
