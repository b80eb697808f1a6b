package ru.sollenix.gymapplib.result.holders;

/**
 * Told when the exercise timer starts for the first time, so the workout timer starts too.
 */
public interface TimerParentCallback {

    void onParentTimerStarted();
}
