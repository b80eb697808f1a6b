package ru.sollenix.gymapplib.db.entity;

/**
 * Stored in measure.type as its ordinal: 0 numeric, 1 temporal (seconds).
 */
public enum MeasureType {
    Numeric, Temporal
}
