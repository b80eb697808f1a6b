package ru.sollenix.gymapplib.utils;

public class Const {
    /**
     * No exercise / no program day: the fallback ids of a workout screen opened without any.
     */
    public static final long EX_ID = -1;
    public static final long PR_DAY_ID = -1;
}
