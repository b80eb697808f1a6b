/*
 * A data holder that DBReader.readExercises fills column by column. The secondary-muscle and photo
 * lists are created with the object and have no setters, so readers append to the live lists that
 * the getters return. Identity rests on the id alone: an exercise without an id equals nothing,
 * not even itself.
 */
package ru.sollenix.gymapplib.db.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * Stock exercises are striked; the user's own are not and keep their photos as stored bytes.
 * Two exercises are equal when their ids are.
 */
public class Exercise {
    /**
     * Null until set; DBReader sets it from the row's primary key.
     */
    private Long id;
    /**
     * Null for the user's own exercises, since insertExercise leaves master_id unset.
     */
    private Long masterId;
    private String name;
    /**
     * Set by DBWriter.renameExercise, and preferred over name by getLocalisedName.
     */
    private String user_name;
    private String description;
    private String equipment;
    private String mechanics;
    /**
     * True for every seeded exercise and false for those made by insertExercise, which decides
     * whether getExerciseById loads photo bytes.
     */
    private boolean is_striked;
    /**
     * Seeded exercises carry codes here; the user's own leave all four null.
     */
    private String technique_1;
    private String technique_2;
    private String technique_3;
    private String technique_4;
    /**
     * Null when the exercise's primary muscle id matches no muscle row.
     */
    private Muscle primary_muscle;
    /**
     * Filled by readExercises in muscle id order.
     */
    private List<Muscle> secondary_muscles = new ArrayList<>();
    private ExerciseType type;
    /**
     * Filled only by getExerciseById for an exercise that is not striked, in stored photo order;
     * otherwise it stays empty.
     */
    private List<byte[]> allTechniqueBytes = new ArrayList<>();

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getMasterId() {
        return masterId;
    }

    public void setMasterId(Long masterId) {
        this.masterId = masterId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * The name the user gave (renaming sets it), else the stock name.
     */
    public String getLocalisedName() {
        // With user_name "My press" and name "Bench press" it returns "My press"; with user_name
        // null it returns "Bench press". An empty user_name is not null and is returned as is.
        return user_name != null ? user_name : name;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getEquipment() {
        return equipment;
    }

    public void setEquipment(String equipment) {
        this.equipment = equipment;
    }

    public String getMechanics() {
        return mechanics;
    }

    public void setMechanics(String mechanics) {
        this.mechanics = mechanics;
    }

    public boolean getIs_striked() {
        return is_striked;
    }

    public void setIs_striked(boolean is_striked) {
        this.is_striked = is_striked;
    }

    public String getTechnique_1() {
        return technique_1;
    }

    public void setTechnique_1(String technique_1) {
        this.technique_1 = technique_1;
    }

    public String getTechnique_2() {
        return technique_2;
    }

    public void setTechnique_2(String technique_2) {
        this.technique_2 = technique_2;
    }

    public String getTechnique_3() {
        return technique_3;
    }

    public void setTechnique_3(String technique_3) {
        this.technique_3 = technique_3;
    }

    public String getTechnique_4() {
        return technique_4;
    }

    public void setTechnique_4(String technique_4) {
        this.technique_4 = technique_4;
    }

    public Muscle getPrimary_muscle() {
        return primary_muscle;
    }

    public void setPrimary_muscle(Muscle primary_muscle) {
        this.primary_muscle = primary_muscle;
    }

    public List<Muscle> getSecondary_muscles() {
        return secondary_muscles;
    }

    public ExerciseType getType() {
        return type;
    }

    public void setType(ExerciseType type) {
        this.type = type;
    }

    public List<byte[]> getAllTechniqueBytes() {
        return allTechniqueBytes;
    }

    @Override
    public boolean equals(Object o) {
        // Two exercises with id 5 are equal even if their names differ; null never matches,
        // because instanceof fails.
        return o instanceof Exercise && id != null && id.equals(((Exercise) o).id);
    }

    @Override
    public int hashCode() {
        // Equal ids give equal hashes, which keeps it consistent with equals; every exercise
        // without an id hashes to 0.
        return id != null ? id.hashCode() : 0;
    }
}
