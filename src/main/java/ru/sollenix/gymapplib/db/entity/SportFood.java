/*
 * Pairs a sport food's id with its name, which the edit dialog shows as its title outside the
 * history page.
 */
package ru.sollenix.gymapplib.db.entity;

public class SportFood {
    private Long id;
    private String name;

    public SportFood(Long id, String name) {
        this.id = id;
        this.name = name;
    }

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
