/*
 * Formats a training set's two values as "first x second" text, parses such text back into at most
 * two numbers, and greys the first "x" in display text. filterTrainingExSet renders numeric values
 * through formatDouble and time values through the set's own string conversion with its Measure.
 * filterStringContainingDouble reverses this by splitting on a lowercase "x" and parsing each side
 * with a NumberFormat for the given or default locale.
 */
package ru.sollenix.gymapplib.result.utils;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Pair;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import ru.sollenix.gymapplib.db.entity.Measure;
import ru.sollenix.gymapplib.db.entity.MeasureType;
import ru.sollenix.gymapplib.db.entity.TrainingExSet;
import ru.sollenix.gymapplib.utils.Log;

public class ResultStringFormatter {

    /**
     * Returns only the first value when value2 is null, else e.g. "10 x 20" for a Numeric second
     * value; a Temporal second value needs the paired Measure and throws NullPointerException
     * without it.
     */
    public static String filterTrainingExSet(Pair<TrainingExSet, Measure> trainingSet,
                                             MeasureType secondValueMeasureType) {
        Double rep = trainingSet.first.getValue1();

        Double weight = trainingSet.first.getValue2();

        String repStr = formatDouble(rep);
        String weightStr = null;
        if (weight != null) {
            switch (secondValueMeasureType) {
                case Numeric:
                    weightStr = formatDouble(weight);
                    break;
                case Temporal:
                    if (trainingSet.second != null) {
                        weightStr = trainingSet.first.getStringValue(weight, trainingSet.second);
                    } else {
                        throw new NullPointerException("Expected not null second argument");
                    }
                    break;
            }
            repStr += " x " + weightStr;
        }

        return repStr;
    }

    public static ArrayList<Double> filterString(String str) {
        return filterStringContainingDouble(str, null);
    }

    /**
     * With a null locale the default locale's NumberFormat is used, so "2,5" parses as 2.5 only
     * where the comma is the decimal separator.
     */
    public static ArrayList<Double> filterStringContainingDouble(String str, Locale locale) {
        NumberFormat numberFormat;
        if (locale != null) {
            numberFormat = NumberFormat.getNumberInstance(locale);
        } else {
            numberFormat = NumberFormat.getNumberInstance();
        }
        // split drops trailing empty strings, so the input "x" yields an empty array; that is why
        // the emptiness check below is needed.
        List<String> droppedValue = Arrays.asList(str.split("x"));
        ArrayList<Double> numbers = new ArrayList<>();
        if (!droppedValue.isEmpty()) {
            // On a ParseException the list keeps whatever was already added, so "10 x abc" gives
            // [10.0] and "abc" gives an empty list; pieces after the second "x" are ignored.
            try {
                numbers.add(numberFormat.parse(droppedValue.get(0).trim()).doubleValue());
                if (droppedValue.size() > 1) {
                    numbers.add(numberFormat.parse(droppedValue.get(1).trim()).doubleValue());
                }
            } catch (ParseException e) {
                Log.e(".ResultStringFormatter", e.getMessage());
            }
        }
        return numbers;
    }

    /**
     * Only the first "x" is coloured, with the platform darker gray; text without any "x" comes
     * back unstyled.
     */
    public static SpannableString coloringX(String text, Context context) {
        if (!text.contains("x")) {
            return new SpannableString(text);
        }
        SpannableString sb = new SpannableString(text);
        int position = text.indexOf("x");
        sb.setSpan(new ForegroundColorSpan(context.getResources().
                getColor(android.R.color.darker_gray)), position, position +1,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return sb;
    }

    /**
     * Whole finite values use the integer format, so 12.0 gives "12" while 2.5 gives "2.5" in the
     * default locale; infinity is sent to the number format because floor(infinity) equals itself.
     */
    public static String formatDouble(Double numericalValue) {
        String result;
        if (numericalValue.equals(Math.floor(numericalValue)) && !Double.isInfinite(numericalValue)) {
            result = NumberFormat.getIntegerInstance().format(numericalValue);
        } else {
            result = NumberFormat.getNumberInstance().format(numericalValue);
        }
        return result;
    }
}
