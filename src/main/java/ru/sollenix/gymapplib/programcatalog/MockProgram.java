/*
 * Wraps the exercise entries read from the catalog file and maps a catalog day to the ids of its
 * exercises in the local database.
 */
package ru.sollenix.gymapplib.programcatalog;

import java.util.ArrayList;
import java.util.List;

import ru.sollenix.gymapplib.AndroidApplication;
import ru.sollenix.gymapplib.db.DBHelper;

/**
 * The built-in programs as read from the data file.
 */
public class MockProgram {
    private final List<MockProgramExercise> mockProgramExercisesList;

    public MockProgram(List<MockProgramExercise> mockProgramExercisesList) {
        this.mockProgramExercisesList = mockProgramExercisesList;
    }

    public List<MockProgramExercise> getMockProgramExercisesList() {
        return mockProgramExercisesList;
    }

    /**
     * The local ids of the day's exercises, in file order.
     */
    public List<Long> extractExerciseIdFromProgramDay(long dayId) {
        List<Long> ids = new ArrayList<>();
        for (MockProgramExercise value : mockProgramExercisesList) {
            if (value.getDayId() == dayId) {
                // Each matching entry costs one database lookup from master id to local exercise.
                // A day with no entries gives an empty list.
                ids.add(DBHelper.getInstance(AndroidApplication.getAppContext()).READ
                        .getExerciseFromCatalogByMasterId(value.getExerciseId()).getId());
            }
        }
        return ids;
    }
}
