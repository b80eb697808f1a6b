/*
 * Fills a text field with the record's amounts, writing whole numbers without a decimal part, e.g.
 * [2.0, 1.5] shows as "2 1.5". On save, the text is split on runs of whitespace, commas are read
 * as decimal points, and each piece is parsed with Double.valueOf. The parsed list replaces the
 * record's values, the record goes to the listener, and the dialog closes. The title is a fixed
 * edit text when the dialog is opened from the history page and the sport food's name otherwise.
 * Cancel closes the dialog without calling the listener.
 */
package ru.sollenix.gymapplib.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.sollenix.gymapplib.R;
import ru.sollenix.gymapplib.db.entity.SportFood;
import ru.sollenix.gymapplib.db.entity.SportFoodValue;

/**
 * Edits the amounts of a sport food record (typed as numbers separated by spaces) and reports the
 * record as "value"; saving is the listener's job. A null record means a new one for today.
 * Nothing or a non-number is refused.
 */
public class EditSportFoodFragmentDialog extends DialogFragment {
    private MapPositiveClickListener listener;
    private SportFood sportFood;
    private SportFoodValue value;
    /**
     * Only chooses the title.
     */
    private boolean isCallHistoryPage;

    public static EditSportFoodFragmentDialog newEditInstance(MapPositiveClickListener listener, SportFood sportFood,
                                                              SportFoodValue value, boolean isCallHistoryPage) {
        EditSportFoodFragmentDialog dialog = new EditSportFoodFragmentDialog();
        dialog.listener = listener;
        dialog.sportFood = sportFood;
        dialog.value = value;
        dialog.isCallHistoryPage = isCallHistoryPage;
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The new record gets the food's id and the current date but no id of its own; the
        // listener decides how it is stored.
        if (value == null) {
            value = new SportFoodValue();
            value.setSportFoodId(sportFood.getId());
            value.setDate(new Date());
        }
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_sport_food_value, null);
        final EditText amounts = (EditText) view.findViewById(R.id.sport_food_values);
        StringBuilder text = new StringBuilder();
        for (Double d : value.getValues()) {
            // d == floor(d) tests for a whole number, e.g. 3.0 gives "3" through longValue while
            // 2.5 stays "2.5"; the trailing space is trimmed below.
            text.append(d.doubleValue() == Math.floor(d) ? String.valueOf(d.longValue()) : String.valueOf(d)).append(' ');
        }
        amounts.setText(text.toString().trim());

        // The positive button gets no listener here so that its default closing can be replaced in
        // onShow; the negative button simply closes.
        final AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(isCallHistoryPage ? getString(R.string.dialog_edit_record) : sportFood.getName())
                .setView(view)
                .setPositiveButton(R.string.dialog_save, null)
                .setNegativeButton(R.string.cancel_button, null)
                .create();
        // Set once shown, so that refused input leaves the dialog open.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface d) {
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        List<Double> values = new ArrayList<>();
                        try {
                            // An empty field splits into one empty string, which Double.valueOf
                            // rejects, so empty input is refused by the same catch; e.g. "1,5  2"
                            // gives [1.5, 2.0].
                            for (String s : amounts.getText().toString().trim().split("\\s+")) {
                                values.add(Double.valueOf(s.replace(',', '.')));
                            }
                        } catch (NumberFormatException e) {
                            amounts.setError(getString(R.string.dialog_sport_food_bad_values));
                            return;
                        }
                        // The values are replaced only after every piece has parsed, so refused
                        // input leaves the record unchanged.
                        value.setValues(values);
                        Map<String, Object> map = new HashMap<>();
                        map.put("value", value);
                        listener.positiveClick(map);
                        dismiss();
                    }
                });
            }
        });
        return dialog;
    }
}
