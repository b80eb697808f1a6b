/*
 * Both overloads build the same yes/no question, and the caller's static type picks between them.
 * Because AppCompatActivity is itself a Context, an activity held in a variable of type
 * AppCompatActivity gets the MaterialDialog, while the same activity held as a plain Context gets
 * the platform AlertDialog. In either form the two buttons forward to the one
 * SimpleDialogClickListener, and the caller decides when to show the returned dialog.
 */
package ru.sollenix.gymapplib.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

/**
 * A two-button question. A plain Context gets a platform AlertDialog, an AppCompatActivity a
 * MaterialDialog. Neither is shown yet.
 */
public class DialogProvider {

    /**
     * Receives the button presses; both overloads route their positive and negative buttons to
     * these two methods.
     */
    public interface SimpleDialogClickListener {
        void onPositiveClick();

        void onNegativeClick();
    }

    /**
     * The platform builder attaches the callbacks through setPositiveButton and setNegativeButton;
     * create() builds the dialog without showing it.
     */
    public static AlertDialog createSimpleDialog(Context context, String title, String message, String positive,
                                                 String negative, final SimpleDialogClickListener listener) {
        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positive, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onPositiveClick();
                    }
                })
                .setNegativeButton(negative, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onNegativeClick();
                    }
                })
                .create();
    }

    /**
     * In the library's builder, positiveText and negativeText set the labels, onPositive and
     * onNegative the callbacks, and build() returns the dialog without showing it.
     */
    public static MaterialDialog createSimpleDialog(AppCompatActivity activity, String title, String message,
                                                    String positive, String negative,
                                                    final SimpleDialogClickListener listener) {
        return new MaterialDialog.Builder(activity)
                .title(title)
                .content(message)
                .positiveText(positive)
                .negativeText(negative)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        listener.onPositiveClick();
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        listener.onNegativeClick();
                    }
                })
                .build();
    }
}
