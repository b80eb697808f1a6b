package ru.sollenix.gymapplib.db.entity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * One record of a sport food: the amounts taken on a date. updateTime 0 marks a record changed
 * since the last sync.
 */
public class SportFoodValue {
    private Long id;
    private Long sportFoodId;
    private List<Double> values = new ArrayList<>();
    private Date date;
    private Long updateTime;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getSportFoodId() {
        return sportFoodId;
    }

    public void setSportFoodId(Long sportFoodId) {
        this.sportFoodId = sportFoodId;
    }

    public List<Double> getValues() {
        return values;
    }

    public void setValues(List<Double> values) {
        this.values = values;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public Long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Long updateTime) {
        this.updateTime = updateTime;
    }
}
