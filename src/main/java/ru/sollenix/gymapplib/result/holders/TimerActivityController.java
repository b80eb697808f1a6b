package ru.sollenix.gymapplib.result.holders;

/**
 * The workout screen as its timers see it.
 */
public interface TimerActivityController {

    void finishWorkout();

    void startTimer();
}
