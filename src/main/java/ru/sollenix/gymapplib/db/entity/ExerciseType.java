package ru.sollenix.gymapplib.db.entity;

/**
 * The kind of an exercise: its icon and the measure of a set's second value.
 */
public class ExerciseType {
    private Long id;
    private ExerciseTypeIcon icon;
    private Measure measure;

    public ExerciseType(Long id, ExerciseTypeIcon icon, Measure measure) {
        this.id = id;
        this.icon = icon;
        this.measure = measure;
    }

    public Long getId() {
        return id;
    }

    public ExerciseTypeIcon getIcon() {
        return icon;
    }

    public Measure getMeasure() {
        return measure;
    }
}
