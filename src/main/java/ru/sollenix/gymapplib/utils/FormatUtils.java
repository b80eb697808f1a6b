/*
 * Joins numbers with " / " in the default locale's number format; an empty list gives an empty
 * string.
 */
package ru.sollenix.gymapplib.utils;

import java.text.NumberFormat;
import java.util.List;

public class FormatUtils {
    /**
     * The amounts as text: [30.0, 25.5] gives "30 / 25.5" (in the device's number format).
     */
    public static String getPrettyValues(List<Double> values) {
        NumberFormat format = NumberFormat.getNumberInstance();
        StringBuilder result = new StringBuilder();
        for (Double value : values) {
            // The separator is only added once the text already holds a value.
            if (result.length() > 0) result.append(" / ");
            result.append(format.format(value));
        }
        return result.toString();
    }
}
