/*
 * Builds preset alert dialogs that have one positive button, and returns the builder rather than a
 * shown dialog.
 */
package cn.com.evsano.app.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

public class DialogFactory {

    /**
     * A builder with title, message and its one (positive) button already set.
     */
    public static AlertDialog.Builder createTextDialogWithOneButton(Context context, String title, String message,
                                                                    String buttonText, DialogInterface.OnClickListener onButton) {
        // Nothing is displayed here: the caller can add further settings and must call show() or
        // create() itself.
        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(buttonText, onButton);
    }
}
