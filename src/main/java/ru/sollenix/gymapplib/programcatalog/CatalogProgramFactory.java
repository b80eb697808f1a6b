/*
 * Loads the catalog program's day-to-exercise list from the asset file on the first request and
 * keeps it in a process-wide singleton. Both getInstance and fetchMockProgramObject are
 * synchronized, so concurrent first calls create one factory and parse the file once.
 */
package ru.sollenix.gymapplib.programcatalog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import ru.sollenix.gymapplib.AndroidApplication;

/**
 * Reads the catalog programs once from assets/catalog_programs.json: an array of
 * {"day_id", "exercise_id" (master id)}.
 */
public class CatalogProgramFactory {
    private static final String FILE = "catalog_programs.json";
    private static CatalogProgramFactory instance;
    private MockProgram mockProgram;

    public static synchronized CatalogProgramFactory getInstance() {
        if (instance == null) {
            instance = new CatalogProgramFactory();
        }
        return instance;
    }

    public synchronized MockProgram fetchMockProgramObject() {
        if (mockProgram == null) {
            List<MockProgramExercise> list = new ArrayList<>();
            try {
                InputStream in = AndroidApplication.getAppContext().getAssets().open(FILE);
                // The \A delimiter makes Scanner return the whole stream as a single token, which
                // is then parsed as one JSON array.
                JSONArray array = new JSONArray(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
                in.close();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject item = array.getJSONObject(i);
                    // getLong throws JSONException when a key is missing or is not a number, and
                    // that fails the whole load.
                    list.add(new MockProgramExercise(item.getLong("day_id"), item.getLong("exercise_id")));
                }
            } catch (IOException | JSONException e) {
                // A failed read or parse comes out as an IllegalStateException. mockProgram stays
                // null, so the next call reads the file again.
                throw new IllegalStateException(e);
            }
            mockProgram = new MockProgram(list);
        }
        return mockProgram;
    }
}
