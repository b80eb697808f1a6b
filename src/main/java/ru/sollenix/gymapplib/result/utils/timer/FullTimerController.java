/*
 * Runs the whole-workout timer shown as HH:MM:SS, backed by FullTimerService bound through the
 * application context. The static singleton, replaced by each newInstance, is the listener the
 * service receives, and the service reports elapsed seconds through onExerciseTimeChanged. Once
 * that reaches the "workout_expiring" preference the workout is finished and the display cleared.
 * Whether the timer is running is stored in default shared preferences under "isFullTimerStarted",
 * so it outlives controller instances. initializeTimer must connect first, because start, stop and
 * reset do nothing while timerService is null.
 */
package ru.sollenix.gymapplib.result.utils.timer;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.widget.TextView;

import java.text.NumberFormat;
import java.text.ParseException;

import ru.sollenix.gymapplib.AndroidApplication;
import ru.sollenix.gymapplib.result.holders.TimerActivityController;
import ru.sollenix.gymapplib.result.holders.TimerHolder;
import ru.sollenix.gymapplib.result.holders.TimerParentCallback;
import ru.sollenix.gymapplib.service.FullTimerService;
import ru.sollenix.gymapplib.service.TimerService;

public class FullTimerController implements TimerParentCallback, FullTimerService.FullTimerServiceListener, TimerHolder {

    private TextView fullTimerText;
    private TimerActivityController controller;
    private boolean timerInitialized = false;

    private ServiceConnection timerServiceConnection = null;
    private FullTimerService.ServiceBinder timerService = null;

    /**
     * Static so the ServiceConnection registers whichever instance is current when the service
     * connects.
     */
    private static FullTimerController singleton;


    /**
     * Replaces the previous singleton without disconnecting it.
     */
    public static FullTimerController newInstance(TextView fullTimerText, TimerActivityController controller) {
        singleton = new FullTimerController(fullTimerText, controller);
        return singleton;
    }

    public static FullTimerController getInstance() {
        return singleton;
    }

    private FullTimerController(TextView fullTimerText, TimerActivityController controller) {
        this.fullTimerText = fullTimerText;
        this.controller = controller;
    }

    @Override
    public void initializeTimer(final TimerController.TimerReadyCallback callback) {
        if (timerInitialized) {
            if (callback != null && timerService != null) {
                if (!isFullTimerStarted()) {
                    callback.onTimerReady();
                }
            }
        } else {
            // Set before binding so calls made while the connection is pending do not bind a
            // second time.
            timerInitialized = true;
            timerServiceConnection = new ServiceConnection() {
                public void onServiceConnected(ComponentName className,
                                               IBinder service) {
                    timerService = (FullTimerService.ServiceBinder) service;
                    timerService.setListener(singleton);
                    if (callback != null) {
                        callback.onTimerReady();
                    }
                }

                // Rebinds with the same connection so the service is reacquired after it drops.
                public void onServiceDisconnected(ComponentName className) {
                    timerService = null;
                    FullTimerService.bind(AndroidApplication.getAppContext(), timerServiceConnection);
                }
            };

            FullTimerService.bind(AndroidApplication.getAppContext(), timerServiceConnection);
        }
    }

    @Override
    public void stopExerciseTimer() {
        if (timerService != null) {
            timerService.stopExerciseTimer();
        }
    }

    @Override
    public void resetExerciseTimer() {
        if (timerService != null) {
            timerService.resetExerciseTimer();
        }
    }

    @Override
    public void startExerciseTimer() {
        if (timerService != null) {
            timerService.startExerciseTimer();
        }
        // The started flag is persisted even when the service is not yet connected.
        setFullTimerStarted(true);
    }


    @Override
    public void unBind() {
        disconnect();
        setFullTimerStarted(false);
    }

    /**
     * A failed unbind is caught and logged so the rest of the teardown still runs; clearing the
     * connection and flag lets the next initializeTimer bind afresh.
     */
    public void disconnect() {
        if (timerServiceConnection != null) {
            try {
                FullTimerService.unbind(AndroidApplication.getAppContext(), timerServiceConnection);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            if (timerService != null) {
                timerService.setListener(null);
            }
            timerService = null;
            timerServiceConnection = null;
            timerInitialized = false;
        }
        if (fullTimerText != null) {
            fullTimerText.setText("00:00:00");
        }
    }

    @Override
    public void onExerciseTimeChanged(int time) {
        // The limit is stored as a string in milliseconds; the default 1000*60*60*3 is 10,800,000
        // ms, which becomes 10,800 s after the division below, compared against time in seconds.
        String periodString = PreferenceManager
                .getDefaultSharedPreferences(AndroidApplication.getAppContext())
                .getString("workout_expiring", String.valueOf(1000 * 60 * 60 * 3));
        try {
            int period = NumberFormat.getNumberInstance().parse(periodString).intValue() / 1000;
            if (time >= period) {
                // If finishing throws, both timer services are stopped directly; either way the
                // display is reset and the return skips the normal text update.
                try {
                    controller.finishWorkout();
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    AndroidApplication.getAppContext().stopService(new Intent(AndroidApplication.getAppContext(), TimerService.class));
                    AndroidApplication.getAppContext().stopService(new Intent(AndroidApplication.getAppContext(), FullTimerService.class));
                } finally {
                    if (fullTimerText != null) {
                        fullTimerText.setText("00:00:00");
                    }
                }
                return;
            }
        } catch (ParseException e) {
            // An unparsable limit only disables the expiry check; the elapsed time is still shown.
            e.printStackTrace();
        }

        setFullTimerText(time);
    }

    @Override
    public void onParentTimerStarted() {
        // The started flag is read before startExerciseTimer sets it, so an already running
        // workout keeps its elapsed time while a fresh one is reset to zero before the final
        // start.
        initializeTimer(new TimerController.TimerReadyCallback() {
            @Override
            public void onTimerReady() {
                final boolean fullTimerStarted = isFullTimerStarted();
                startExerciseTimer();
                stopExerciseTimer();
                if (!fullTimerStarted) {
                    resetExerciseTimer();
                }
                startExerciseTimer();
            }
        });
    }

    /**
     * Example: 3725 s gives 1 h, 2 min, 5 s, shown as "01:02:05"; hours above 99 simply get more
     * digits.
     */
    private void setFullTimerText(int time) {
        int hours = time / 3600;
        int min = time % 3600 / 60;
        int sec = time % 60;
        String sHours;
        if (hours < 10) {
            sHours = "0" + hours;
        } else {
            sHours = "" + hours;
        }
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
        if (fullTimerText != null) {
            fullTimerText.setText(sHours + ":" + sMin + ":" + sSec);
        }
    }

    private void setFullTimerStarted(boolean isFullTimerStarted) {
        SharedPreferences.Editor editor = PreferenceManager
                .getDefaultSharedPreferences(AndroidApplication.getAppContext()).edit();
        editor.putBoolean("isFullTimerStarted", isFullTimerStarted);
        editor.apply();
    }

    public boolean isFullTimerStarted() {
        return PreferenceManager
                .getDefaultSharedPreferences(AndroidApplication.getAppContext())
                .getBoolean("isFullTimerStarted", false);
    }

    /**
     * After this, text updates and resets skip the view, while the service binding stays in place.
     */
    public void clearLinks() {
        this.fullTimerText = null;
    }

}
