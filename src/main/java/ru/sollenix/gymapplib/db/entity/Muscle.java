package ru.sollenix.gymapplib.db.entity;

public class Muscle {
    private Long id;
    private String name;

    public Muscle(Long id, String name) {
        this.id = id;
        this.name = name;
    }

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * The exercise search appends muscles as text, so the text is the name.
     */
    @Override
    public String toString() {
        return name;
    }
}
