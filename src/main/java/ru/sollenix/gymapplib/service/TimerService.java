/*
 * Overrides the counting hooks: startTime reads the stopwatch preference and picks 0 or the
 * preset, and nextSecond counts down clamped at 0, returning false at 0 so the tick stops posting
 * itself. bind, unbind and stop target this subclass.
 */
package ru.sollenix.gymapplib.service;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;

import ru.sollenix.gymapplib.result.utils.timer.AbstractTimerController;
import ru.sollenix.gymapplib.result.utils.timer.TimerController;

/**
 * The exercise timer: counts up as a stopwatch, or down from the preset that TimerController
 * shows and stops at 0. The mode is read at each reset.
 */
public class TimerService extends FullTimerService {

    private boolean countdown = false;

    public static void bind(Context context, ServiceConnection connection) {
        Intent intent = new Intent(context, TimerService.class);
        context.startService(intent);
        context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
    }

    public static void unbind(Context context, ServiceConnection connection) {
        context.unbindService(connection);
    }

    public static void stop(Context context) {
        context.stopService(new Intent(context, TimerService.class));
    }

    @Override
    protected int startTime() {
        // The mode is fixed here, so changing the setting during a count changes nothing until the
        // next reset.
        countdown = !AbstractTimerController.isUseStopwatch();
        if (!countdown) {
            return 0;
        }
        return TimerController.getDefaultTime();
    }

    @Override
    protected boolean nextSecond() {
        if (!countdown) {
            return super.nextSecond();
        }
        // With a preset of 3, ticks give 2, 1 and 0, and the third returns false; a start at 0
        // gives 0 and false at once.
        time = Math.max(time - 1, 0);
        return time > 0;
    }
}
