/*
 * Drives the exercise timer service for a screen: initializeTimer binds it once, the connection
 * callback wires this controller in as the tick listener, runs the subclass's initListeners and
 * then the ready callback, and the start, stop and reset calls pass through to the binder. Until
 * the connection arrives, or after disconnect, the binder is null and start, stop and reset do
 * nothing to the service. The only state shared beyond the instance is the "isTimerStarted"
 * preference, which start sets and unBind clears.
 */
package ru.sollenix.gymapplib.result.utils.timer;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.preference.PreferenceManager;

import ru.sollenix.gymapplib.AndroidApplication;
import ru.sollenix.gymapplib.result.holders.TimerHolder;
import ru.sollenix.gymapplib.service.FullTimerService;
import ru.sollenix.gymapplib.service.TimerService;

/**
 * Binds TimerService the way FullTimerController binds its service. The started flag is kept in
 * default preferences so it outlives the screen.
 */
public abstract class AbstractTimerController implements TimerHolder, FullTimerService.FullTimerServiceListener {

    /**
     * True from the first initializeTimer until disconnect, so a second call never binds a second
     * connection.
     */
    private boolean timerInitialized = false;
    private ServiceConnection timerServiceConnection = null;
    private TimerService.ServiceBinder timerService = null;

    /**
     * Called once the service is connected, before the ready callback.
     */
    public abstract void initListeners();

    /**
     * The first call binds the service; later calls fire the callback at once when connected.
     */
    @Override
    public void initializeTimer(final TimerController.TimerReadyCallback callback) {
        // A callback passed while the first bind is still pending is not stored, so only the first
        // call's callback runs when the connection arrives.
        if (timerInitialized) {
            if (callback != null && timerService != null) {
                callback.onTimerReady();
            }
        } else {
            timerInitialized = true;
            timerServiceConnection = new ServiceConnection() {
                public void onServiceConnected(ComponentName className, IBinder service) {
                    timerService = (TimerService.ServiceBinder) service;
                    // The listener is set before initListeners and the callback, so the subclass's
                    // onExerciseTimeChanged already gets ticks when they run.
                    timerService.setListener(AbstractTimerController.this);
                    initListeners();
                    if (callback != null) {
                        callback.onTimerReady();
                    }
                }

                public void onServiceDisconnected(ComponentName className) {
                    // Start, stop and reset do nothing to the service until the rebind below
                    // connects again, which reruns initListeners and the first callback.
                    timerService = null;
                    TimerService.bind(AndroidApplication.getAppContext(), timerServiceConnection);
                }
            };
            // This bind also starts the service, so the count keeps going after this controller
            // unbinds.
            TimerService.bind(AndroidApplication.getAppContext(), timerServiceConnection);
        }
    }

    @Override
    public void startExerciseTimer() {
        if (timerService != null) {
            timerService.setListener(this);
            timerService.startExerciseTimer();
        }
        // The preference is written whether or not the binder is present.
        setTimerStarted(true);
    }

    @Override
    public void stopExerciseTimer() {
        // Stop leaves the started flag set; only unBind clears it.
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
    public void unBind() {
        // Unbinding alone does not end the started service, so its count can still be running.
        disconnect();
        setTimerStarted(false);
    }

    /**
     * Clears all binding state so the next initializeTimer binds again.
     */
    public void disconnect() {
        // The guard makes a repeated disconnect do nothing.
        if (timerServiceConnection != null) {
            try {
                TimerService.unbind(AndroidApplication.getAppContext(), timerServiceConnection);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            // Must run before timerService is nulled, or it has no binder to act on; it stops the
            // still running service from calling this controller.
            setListener(null);
            timerService = null;
            timerServiceConnection = null;
            timerInitialized = false;
        }
    }

    /**
     * Who hears the service's seconds; null silences it until the next start.
     */
    public void setListener(FullTimerService.FullTimerServiceListener listener) {
        if (timerService != null) {
            timerService.setListener(listener);
        }
    }

    public boolean isTimerInitialized() {
        return timerInitialized;
    }

    public boolean isTimerStarted() {
        return PreferenceManager.getDefaultSharedPreferences(AndroidApplication.getAppContext())
                .getBoolean("isTimerStarted", false);
    }

    public void setTimerStarted(boolean isTimerStarted) {
        SharedPreferences.Editor editor = PreferenceManager
                .getDefaultSharedPreferences(AndroidApplication.getAppContext()).edit();
        editor.putBoolean("isTimerStarted", isTimerStarted);
        // apply writes to disk in the background, but isTimerStarted sees the new value at once.
        editor.apply();
    }

    /**
     * The settings' timer mode: true for a stopwatch, false (default) for a countdown.
     */
    public static boolean isUseStopwatch() {
        // Read fresh on each call, so a settings change shows up at the service's next reset or
        // creation.
        return PreferenceManager.getDefaultSharedPreferences(AndroidApplication.getAppContext())
                .getBoolean("use_stopwatch", false);
    }
}
