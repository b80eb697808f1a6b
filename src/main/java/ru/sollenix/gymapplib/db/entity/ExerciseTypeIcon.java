package ru.sollenix.gymapplib.db.entity;

public class ExerciseTypeIcon {
    private String iconResName;

    public ExerciseTypeIcon(String iconResName) {
        this.iconResName = iconResName;
    }

    /**
     * The name of a drawable, looked up with getIdentifier.
     */
    public String getIconResName() {
        return iconResName;
    }
}
