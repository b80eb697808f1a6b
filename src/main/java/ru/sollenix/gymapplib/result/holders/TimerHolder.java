package ru.sollenix.gymapplib.result.holders;

import ru.sollenix.gymapplib.result.utils.timer.TimerController;

/**
 * A timer backed by a bound service.
 */
public interface TimerHolder {

    void initializeTimer(TimerController.TimerReadyCallback callback);

    void startExerciseTimer();

    void stopExerciseTimer();

    void resetExerciseTimer();

    void unBind();
}
