/*
 * Inserts the SportFoodValue found under the "value" key as a new record through DBHelper WRITE,
 * then notifies a PositiveCallback. The callback runs only after the insert call returns.
 */
package ru.sollenix.gymapplib.food;

import java.io.Serializable;
import java.util.Map;

import ru.sollenix.gymapplib.AndroidApplication;
import ru.sollenix.gymapplib.db.DBHelper;
import ru.sollenix.gymapplib.db.entity.SportFoodValue;
import ru.sollenix.gymapplib.dialog.MapPositiveClickListener;

public class SportFoodHistoryMapPositiveClickListener implements Serializable, MapPositiveClickListener {

    /**
     * Transient, so it is not written when the listener is serialized and is null in a
     * deserialized copy.
     */
    private transient PositiveCallback positiveCallback;

    public SportFoodHistoryMapPositiveClickListener(PositiveCallback positiveCallback) {
        this.positiveCallback = positiveCallback;
    }

    @Override
    public void positiveClick(Map<String, Object> map) {
            SportFoodValue value = (SportFoodValue)map.get("value");
            DBHelper.getInstance(AndroidApplication.getAppContext()).
                    WRITE.
                    insertSportFoodValue(value);
            positiveCallback.onPositiveClick();
    }
}
