/*
 * Keeps a per-second counter in a started and bound Android service. The binder lets a client set
 * one listener and start, stop or reset the count; the tick runnable calls nextSecond, posts
 * itself again while that returns true, and hands the new time to the listener. startTime and
 * nextSecond are the hooks subclasses override to change how the count begins and moves. The count
 * lives in the service, so every bound client shares it.
 */
package ru.sollenix.gymapplib.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;

/**
 * Counts the workout's seconds. bind also starts the service, so the count outlives the screen
 * until stop.
 */
public class FullTimerService extends Service {

    /**
     * Made when the service is constructed on the main thread, so ticks run on the main looper.
     */
    private final Handler handler = new Handler();
    private final ServiceBinder binder = new ServiceBinder();
    private FullTimerServiceListener listener;
    /**
     * Stops startExerciseTimer from posting the tick twice, which would double the counting rate.
     */
    private boolean running = false;
    protected int time;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // When the count ends, running turns false so a later start can post again; the
            // listener still gets the final value, such as 0.
            running = nextSecond();
            if (running) {
                handler.postDelayed(this, 1000);
            }
            if (listener != null) {
                listener.onExerciseTimeChanged(time);
            }
        }
    };

    public static void bind(Context context, ServiceConnection connection) {
        Intent intent = new Intent(context, FullTimerService.class);
        // Starting before binding keeps the service alive after the last unbind until stop.
        context.startService(intent);
        context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
    }

    public static void unbind(Context context, ServiceConnection connection) {
        context.unbindService(connection);
    }

    public static void stop(Context context) {
        context.stopService(new Intent(context, FullTimerService.class));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The hook runs once per service creation and again on each reset.
        time = startTime();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        // Drops the pending tick so it does not run after the service is gone.
        handler.removeCallbacks(tick);
        super.onDestroy();
    }

    /**
     * @return the count after a reset
     */
    protected int startTime() {
        return 0;
    }

    /**
     * Moves the count by one second.
     *
     * @return false when the count has ended
     */
    protected boolean nextSecond() {
        time++;
        return true;
    }

    public class ServiceBinder extends Binder {

        public void setListener(FullTimerServiceListener timerListener) {
            listener = timerListener;
        }

        public void startExerciseTimer() {
            if (!running) {
                running = true;
                // The first tick comes one second after start, so 0 becomes 1 only then.
                handler.postDelayed(tick, 1000);
            }
        }

        public void stopExerciseTimer() {
            running = false;
            handler.removeCallbacks(tick);
        }

        public void resetExerciseTimer() {
            // The listener is not told here; it sees the new value on the next tick.
            time = startTime();
        }
    }

    public interface FullTimerServiceListener {
        void onExerciseTimeChanged(int time);
    }
}
