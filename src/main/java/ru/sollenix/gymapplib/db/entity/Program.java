/*
 * Pairs a program's id with its name; getLocalisedName returns the stored name as it is.
 */
package ru.sollenix.gymapplib.db.entity;

public class Program {
    private Long id;
    private String name;

    public Program(Long id, String name) {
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
