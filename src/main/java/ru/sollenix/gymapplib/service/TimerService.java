package ru.sollenix.gymapplib.service;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;

import java.util.Calendar;

import ru.sollenix.gymapplib.result.utils.timer.AbstractTimerController;

/**
 * The exercise timer: counts up as a stopwatch, or down from the preset in "set_timer_time"
 * (its minute and second fields, as TimerController shows it) and stops at 0. The mode is read
 * at each reset.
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
        countdown = !AbstractTimerController.isUseStopwatch();
        if (!countdown) {
            return 0;
        }
        long preset = getSharedPreferences("preferences", Context.MODE_PRIVATE).getLong("set_timer_time", 0);
        if (preset <= 0) {
            preset = 1415808300315L; // 5 minutes
        }
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(preset);
        return c.get(Calendar.MINUTE) * 60 + c.get(Calendar.SECOND);
    }

    @Override
    protected boolean nextSecond() {
        if (!countdown) {
            return super.nextSecond();
        }
        time = Math.max(time - 1, 0);
        return time > 0;
    }
}
