/*
 * Base activity that plays slide animations by direction when it is created and each time it
 * pauses, and sets which way other activities will enter on a back press. Subclasses change the
 * directions through the setters; the start direction must be set before this onCreate runs to
 * affect entry. onBackPressed hands directions to other activities through their static
 * switchStartDirection methods and skips the default back step for navigable subclasses.
 */
package ru.sollenix.gymapplib.main;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import ru.sollenix.gymapplib.R;
import ru.sollenix.gymapplib.excercise.TrainingDayActivity;
import ru.sollenix.gymapplib.result.ResultActivity;
import ru.sollenix.gymapplib.training.TrainingActivity;

public abstract class AbstractAnimateTransitionActivity extends AppCompatActivity {

    public enum AnimateDirection {
        RIGHT_DIRECTION, LEFT_DIRECTION;

        public AnimateDirection opposite() {
            // Maps each of the two directions to the other one.
            return this == RIGHT_DIRECTION ? LEFT_DIRECTION : RIGHT_DIRECTION;
        }
    }

    /**
     * By default entry uses the left animations and pausing uses the right ones.
     */
    private AnimateDirection startDirection = AnimateDirection.LEFT_DIRECTION;
    private AnimateDirection endDirection = AnimateDirection.RIGHT_DIRECTION;

    protected void setStartDirection(AnimateDirection direct) {
        this.startDirection = direct;
    }

    protected void setEndDirection(AnimateDirection direct) {
        this.endDirection = direct;
    }

    /**
     * Makes the layout's plain_toolbar the action bar, with an up arrow that goes back.
     */
    protected void initUpToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.plain_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The transition is chosen before super.onCreate, from whatever direction is set at that
        // point.
        if (startDirection == AnimateDirection.RIGHT_DIRECTION) {
            overridePendingTransition(R.anim.right_in, R.anim.right_out);
        } else if (startDirection == AnimateDirection.LEFT_DIRECTION) {
            overridePendingTransition(R.anim.left_in, R.anim.left_out);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onPause() {
        // Runs on every pause, including when another activity is placed on top, not only when
        // leaving.
        if (endDirection == AnimateDirection.RIGHT_DIRECTION) {
            overridePendingTransition(R.anim.right_in, R.anim.right_out);
        } else if (endDirection == AnimateDirection.LEFT_DIRECTION) {
            overridePendingTransition(R.anim.left_in, R.anim.left_out);
        }
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // Outside StartTrainingActivity, a ResultActivity opened from a notification makes
        // TrainingActivity and TrainingDayActivity enter from the right and StartTrainingActivity
        // from the left; every other case makes StartTrainingActivity enter from the right. In
        // StartTrainingActivity itself the direction is set to left.
        if (!StartTrainingActivity.class.isInstance(this)) {
            if (ResultActivity.class.isInstance(this) && ((ResultActivity) this).getNotificationLaunch()) {
                TrainingActivity.switchStartDirection(AnimateDirection.RIGHT_DIRECTION);
                TrainingDayActivity.switchStartDirection(AnimateDirection.RIGHT_DIRECTION);
                StartTrainingActivity.switchStartDirection(AnimateDirection.LEFT_DIRECTION);
            } else {
                StartTrainingActivity.switchStartDirection(AnimateDirection.RIGHT_DIRECTION);
            }
        } else {
            StartTrainingActivity.switchStartDirection(AnimateDirection.LEFT_DIRECTION);
        }
        // Navigable subclasses keep the activity open here and do their own navigation after this
        // returns.
        if (!AbstractNavigableActivity.class.isInstance(this))
            super.onBackPressed();
    }
}
