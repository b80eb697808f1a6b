package ru.sollenix.gymapplib.programcatalog;

/**
 * One exercise of a catalog program's day: the day's id and the exercise's master id.
 */
public class MockProgramExercise {
    private Long dayId;
    private Long exerciseId;

    public MockProgramExercise(Long dayId, Long exerciseId) {
        this.dayId = dayId;
        this.exerciseId = exerciseId;
    }

    public Long getDayId() {
        return dayId;
    }

    public Long getExerciseId() {
        return exerciseId;
    }
}
