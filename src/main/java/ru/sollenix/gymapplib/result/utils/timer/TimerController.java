/*
 * Controls the per-exercise rest timer shown as MM:SS, with play/pause and restart buttons in the
 * layout plus optional copies in a menu. It wraps AbstractTimerController's start, stop and reset
 * so each one also swaps the play/pause icon and click handler. When isUseStopwatch() is false,
 * the preset from "set_timer_time" is displayed, and tapping the time opens a picker that stores a
 * new preset. A static singleton is replaced by each newInstance. The first play press on an
 * uninitialised timer also calls the parent callback, which is how the workout timer gets started.
 */
package ru.sollenix.gymapplib.result.utils.timer;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;

import java.util.Calendar;

import ru.sollenix.gymapplib.AndroidApplication;
import ru.sollenix.gymapplib.R;
import ru.sollenix.gymapplib.result.holders.TimerParentCallback;

public class TimerController extends AbstractTimerController {

    private TextView timerText;
    private TextView menuTimerText;
    private ImageView pause;
    private ImageView restart;
    private ImageView menuPause;
    private ImageView menuRestart;
    private TimerParentCallback callback;

    private Context context;

    /**
     * Holds the instance most recently built by newInstance.
     */
    private static TimerController singleton;

    public static TimerController newInstance(TextView timerText, ImageView pause, ImageView restart,
                                              TimerParentCallback callback, Context context) {
        singleton = new TimerController(timerText, pause, restart, callback, context);
        return singleton;
    }

    public static TimerController getInstance() {
        return singleton;
    }

    /**
     * Menu views are not set yet here, so the text listener and default time only touch the layout
     * text view.
     */
    private TimerController(TextView timerText, ImageView pause, ImageView restart,
                            TimerParentCallback callback, Context context) {
        this.timerText = timerText;
        this.pause = pause;
        this.restart = restart;
        this.callback = callback;
        this.context = context;
        setOnTimerTextListener();
        setDefaultTime();
    }

    @Override
    public void initListeners() {
        if (isTimerStarted()) {
            setPauseListener();
        } else {
            setPlayListener();
            setListener(null);
        }

        if (restart != null) {
            restart.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    stopExerciseTimer();
                    resetExerciseTimer();
                    // Only stopwatch mode needs the explicit zero text, since in countdown mode
                    // resetExerciseTimer already shows the preset.
                    if (isUseStopwatch()) {
                        if (timerText != null) {
                            timerText.setText("00:00");
                        }
                        if (menuTimerText != null) {
                            menuTimerText.setText("00:00");
                        }
                    }
                    setPlayListener();
                }
            });
        }
        setDefaultTime();
    }

    @Override
    public void startExerciseTimer() {
        super.startExerciseTimer();
        setPauseListener();
    }

    @Override
    public void stopExerciseTimer() {
        super.stopExerciseTimer();
        // Marks the timer stopped after the superclass call, so icons and isTimerStarted() agree.
        setTimerStarted(false);
        setPlayListener();
    }

    @Override
    public void resetExerciseTimer() {
        super.resetExerciseTimer();
        setPlayListener();
        setDefaultTime();
    }

    @Override
    public void unBind() {
        super.unBind();
        if (timerText != null) {
            timerText.setText("00:00");
        }
        if (menuTimerText != null) {
            menuTimerText.setText("00:00");
        }
        setPlayListener();
        setDefaultTime();
    }

    @Override
    public void onExerciseTimeChanged(int time) {
        setTime(time);
    }

    /**
     * Example: 150 s shows "02:30"; 6000 s shows "100:00" because minutes are not capped.
     */
    private void setTime(int time) {
        int min = time / 60;
        int sec = time % 60;
        String sMin;
        if (min < 10) {
            sMin = "0" + min;
        } else {
            sMin = "" + min;
        }
        String sSec;
        if (sec < 10) {
            sSec = "0" + sec;
        } else {
            sSec = "" + sec;
        }
        if (timerText != null) {
            timerText.setText(sMin + ":" + sSec);
        }
        // The menu text is written only when all three menu views are present.
        if (checkMenuItems()) {
            menuTimerText.setText(sMin + ":" + sSec);
        }
    }

    /**
     * A null argument is ignored and the previous menu text view is kept.
     */
    public void setMenuTimerText(TextView menuTimerText) {
        if (menuTimerText != null) {
            this.menuTimerText = menuTimerText;
        }
    }

    /**
     * Pressing pause stops the timer, and stopExerciseTimer already installs the play handler.
     */
    private void setPauseListener() {
        if (menuPause != null) {
            menuPause.setImageResource(R.drawable.pause);
            menuPause.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    stopExerciseTimer();
                    setPlayListener();
                }
            });
        }
        if (pause != null) {
            pause.setImageResource(R.drawable.pause);
            pause.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    stopExerciseTimer();
                    setPlayListener();
                }
            });
        }
    }

    private void setPlayListener() {
        if (menuPause != null) {
            menuPause.setImageResource(R.drawable.play);
            menuPause.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // On an uninitialised timer the ready callback runs start, stop, reset, start
                    // so the service begins from a fresh count, and the parent callback starts the
                    // workout timer; the start below runs in every case.
                    if (!isTimerInitialized()) {
                        initializeTimer(new TimerReadyCallback() {
                            @Override
                            public void onTimerReady() {
                                startExerciseTimer();
                                stopExerciseTimer();
                                resetExerciseTimer();
                                startExerciseTimer();
                            }
                        });
                        if (callback != null) {
                            callback.onParentTimerStarted();
                        }
                    }
                    startExerciseTimer();
                    setPauseListener();
                }
            });
        }
        if (pause != null) {
            pause.setImageResource(R.drawable.play);
            pause.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!isTimerInitialized()) {
                        initializeTimer(new TimerReadyCallback() {
                            @Override
                            public void onTimerReady() {
                                startExerciseTimer();
                                stopExerciseTimer();
                                resetExerciseTimer();
                                startExerciseTimer();
                            }
                        });
                        if (callback != null) {
                            callback.onParentTimerStarted();
                        }
                    }
                    startExerciseTimer();
                    setPauseListener();
                }
            });
        }
    }

    /**
     * A newly attached menu button gets the icon and handler that match whether the timer is
     * running.
     */
    public void setMenuPause(ImageView menuPause) {
        if (menuPause != null) {
            this.menuPause = menuPause;
            if (isTimerStarted()) {
                setPauseListener();
            } else {
                setPlayListener();
            }
        }
    }

    /**
     * Unlike the layout restart button, this handler only changes the icons to play, relying on
     * stop and reset to install the play handlers.
     */
    public void setMenuRestart(ImageView menuRestart) {
        if (menuRestart != null) {
            this.menuRestart = menuRestart;
            this.menuRestart.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    stopExerciseTimer();
                    resetExerciseTimer();
                    if (isUseStopwatch()) {
                        if (timerText != null) {
                            timerText.setText("00:00");
                        }
                        if (menuTimerText != null) {
                            menuTimerText.setText("00:00");
                        }
                    }
                    if (pause != null) {
                        pause.setImageResource(R.drawable.play);
                    }
                    if (menuPause != null) {
                        menuPause.setImageResource(R.drawable.play);
                    }
                }
            });
        }
    }

    /**
     * Menu text is mirrored only when all three menu views are attached.
     */
    private boolean checkMenuItems() {
        return menuRestart != null && menuTimerText != null && menuPause != null;
    }

    /**
     * Countdown mode only.
     */
    private void setDefaultTime() {
        if (!isUseStopwatch()) {
            setTime(getDefaultTime());
        }
    }

    /**
     * The countdown preset in seconds; a stored value of zero or less gives five minutes. Only the
     * minute and second fields of the stored time are used, so minute 2 and second 30 give 150 s,
     * shown as "02:30". The fields are read in the device time zone.
     */
    public static int getDefaultTime() {
        SharedPreferences sharedPreferences = AndroidApplication.getAppContext().
                getSharedPreferences("preferences", Context.MODE_PRIVATE);
        long time = sharedPreferences.getLong("set_timer_time", 0);
        if (time <= 0) {
            return 5 * 60; // 5 minutes
        }

        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        int min = c.get(Calendar.MINUTE);
        int sec = c.get(Calendar.SECOND);

        return min*60 + sec;
    }

    /**
     * The picker's hour field carries the preset minutes and its minute field the seconds,
     * defaulting to 5:00 (five minutes) when nothing is stored; in 24-hour mode that caps the
     * preset at 23 min 59 s.
     */
    private void showChangeTimeDialog() {
        Calendar presetTime = Calendar.getInstance();
        int hour = 5;
        int minute = 0;
        SharedPreferences sharedPreferences = context.
                getSharedPreferences("preferences", Context.MODE_PRIVATE);
        Long predefinedTime = sharedPreferences.getLong("set_timer_time", 0);
        if (predefinedTime != 0) {
            presetTime.setTimeInMillis(predefinedTime);
            hour = presetTime.get(Calendar.MINUTE);
            minute = presetTime.get(Calendar.SECOND);
        }
        TimePickerDialog.OnTimeSetListener timeSetListener = new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

                // The current time with only minute and second replaced is stored; picking 2:30
                // saves a time whose minute is 2 and second 30, which getDefaultTime reads back as
                // 150 s.
                Calendar c = Calendar.getInstance();
                c.set(Calendar.MINUTE, hourOfDay);
                c.set(Calendar.SECOND, minute);

                SharedPreferences sharedPreferences = context.
                        getSharedPreferences("preferences", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                long time = c.getTimeInMillis();
                editor.putLong("set_timer_time", time);
                editor.apply();

                // Stopping and resetting makes the new preset show at once.
                stopExerciseTimer();
                resetExerciseTimer();
            }
        };
        TimePickerDialog mTimePicker = new TimePickerDialog(context,
                timeSetListener, hour, minute, true);
        mTimePicker.show();
    }

    private void setOnTimerTextListener() {
        // Only countdown mode makes the time tappable, and only for a text view present at
        // construction.
        if (!isUseStopwatch() && timerText != null) {
            timerText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showChangeTimeDialog();
                }
            });
        }
    }

    /**
     * Run by initializeTimer once the timer service is connected and ready.
     */
    public interface TimerReadyCallback {
        void onTimerReady();
    }

    /**
     * After this, every view update and the parent callback are skipped; showChangeTimeDialog must
     * not be reached afterwards, since it needs the context.
     */
    public void clearLinks() {
        this.timerText = null;
        this.pause = null;
        this.restart = null;
        this.menuPause = null;
        this.menuRestart = null;
        this.menuTimerText = null;
        this.callback = null;
        this.context = null;
    }

}
