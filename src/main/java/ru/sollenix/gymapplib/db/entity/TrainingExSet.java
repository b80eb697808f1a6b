package ru.sollenix.gymapplib.db.entity;

import java.text.NumberFormat;
import java.util.Date;
import java.util.Locale;

/**
 * One saved set of an exercise in a program day's workout: value1 (repetitions) and value2, which
 * the exercise type's measure describes (a temporal value is in seconds).
 */
public class TrainingExSet {
    private Long id;
    private Long exerciseId;
    private Long dayId;
    private Double value1;
    private Double value2;
    private Date date;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getExerciseId() {
        return exerciseId;
    }

    public void setExerciseId(Long exerciseId) {
        this.exerciseId = exerciseId;
    }

    public Long getDayId() {
        return dayId;
    }

    public void setDayId(Long dayId) {
        this.dayId = dayId;
    }

    public Double getValue1() {
        return value1;
    }

    public void setValue1(Double value1) {
        this.value1 = value1;
    }

    public Double getValue2() {
        return value2;
    }

    public void setValue2(Double value2) {
        this.value2 = value2;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    /**
     * A temporal value (seconds) as mm:ss, e.g. 75.0 gives "01:15"; any other as a number.
     */
    public String getStringValue(Double value, Measure measure) {
        if (measure.getType() == MeasureType.Temporal) {
            long seconds = Math.round(value);
            return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
        }
        return NumberFormat.getNumberInstance().format(value);
    }
}
