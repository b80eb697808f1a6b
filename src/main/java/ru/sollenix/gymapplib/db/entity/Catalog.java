package ru.sollenix.gymapplib.db.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * A group of exercises. The master id names the stock group (ExercisesListAdapter maps it to an
 * icon).
 */
public class Catalog {
    private Long id;
    private Long masterId;
    private String name;
    private List<Exercise> exercises = new ArrayList<>();

    public Catalog(Long id, Long masterId, String name) {
        this.id = id;
        this.masterId = masterId;
        this.name = name;
    }

    public Long getId() {
        return id;
    }

    public Long getMasterId() {
        return masterId;
    }

    public String getName() {
        return name;
    }

    public List<Exercise> getExercises() {
        return exercises;
    }

    @Override
    public String toString() {
        return name;
    }
}
