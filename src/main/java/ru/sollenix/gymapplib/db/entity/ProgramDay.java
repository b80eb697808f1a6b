/*
 * Pairs a program day's id with its name; getLocalisedName returns the stored name as it is.
 */
package ru.sollenix.gymapplib.db.entity;

public class ProgramDay {
    private Long id;
    private String name;

    public ProgramDay(Long id, String name) {
        this.id = id;
        this.name = name;
    }

    public Long getId() {
        return id;
    }

    public String getLocalisedName() {
        return name;
    }
}
