/*
 * Holds a measure's id, its display name (returned by toString, so a spinner of measures shows it)
 * and whether its values are numbers or times.
 */
package ru.sollenix.gymapplib.db.entity;

public class Measure {
    private Long id;
    private String name;
    private MeasureType type;

    public Measure(Long id, String name, MeasureType type) {
        this.id = id;
        this.name = name;
        this.type = type;
    }

    public Long getId() {
        return id;
    }

    public MeasureType getType() {
        return type;
    }

    @Override
    public String toString() {
        return name;
    }
}
