package de.valvono.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import de.valvono.AppContextUtils;
import de.valvono.DSConfigurationUtils;

public class DialogUtils {
    /**
     * Builds on the current activity, so a dialog can only be built while an activity is current;
     * dialogs are never cancelable by back or outside touch.
     */
    private static AlertDialog.Builder createBaseBuilder() {
        Activity context = AppContextUtils.getCurrentActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(context, android.R.style.Theme_Material_Light_Dialog_Alert);
        builder.setCancelable(false);
        return builder;
    }

    /**
     * Builds the dialog without showing it. A button is added only when both its text and its
     * listener are non-null, so passing text with a null listener silently drops that button.
     */
    public static AlertDialog buildDialog(String title
        , CharSequence message
        , String neutralButtonText
        , DialogInterface.OnClickListener neutralButtonListener
        , String negativeButtonText
        , DialogInterface.OnClickListener negativeButtonListener
        , String positiveButtonText
        , DialogInterface.OnClickListener positiveButtonListener
    ) {
        AlertDialog.Builder builder = createBaseBuilder();
        builder.setMessage(message);
        if (title != null) {
            builder.setTitle(title);
        }

        if (neutralButtonText != null && neutralButtonListener != null) {
            builder.setNeutralButton(neutralButtonText, neutralButtonListener);
        }

        if (negativeButtonText != null && negativeButtonListener != null) {
            builder.setNegativeButton(negativeButtonText, negativeButtonListener);
        }

        if (positiveButtonText != null && positiveButtonListener != null) {
            builder.setPositiveButton(positiveButtonText, positiveButtonListener);
        }

        AlertDialog dialog = builder.create();
        return dialog;
    }

    /**
     * With every button argument null, this dialog has no buttons and cannot be cancelled, so the
     * caller must dismiss it through the returned reference.
     */
    public static AlertDialog createSimpleDialog(String title, String message) {
        return showDialog(title, message, null, null, null, null, null, null);
    }

    /**
     * The single button is placed in the neutral slot.
     */
    public static AlertDialog createSingleButtonDialog(
        String message
        , String buttonText
        , DialogInterface.OnClickListener buttonClicked
    ) {
        return createDialogWithButtons(
            message, buttonText, buttonClicked, null, null, null, null
        );
    }

    /**
     * Create and display a dialog.
     *
     * @param message                 The message of the dialog.
     * @param neutralButtonText       Text for the neutral button.
     * @param neutralButtonClicked    Callback for the neutral button.
     * @param negativeButtonText      Text for the negative button.
     * @param negativeButtonClicked   Callback for the negative button.
     * @param positiveButtonText      Text for the positive button.
     * @param positiveButtonClicked   Callback for the positive button.
     * @return Created AlertDialog.
     */
    public static AlertDialog createDialogWithButtons(
        String message
        , String neutralButtonText
        , DialogInterface.OnClickListener neutralButtonClicked
        , String negativeButtonText
        , DialogInterface.OnClickListener negativeButtonClicked
        , String positiveButtonText
        , DialogInterface.OnClickListener positiveButtonClicked
    ) {
        return showDialog(
            null, message, neutralButtonText, neutralButtonClicked, negativeButtonText, negativeButtonClicked, positiveButtonText, positiveButtonClicked
        );
    }

    /**
     * Create and display a dialog.
     *
     * @param title The title of the dialog. If set to null, it will not be displayed at all.
     * @param message The message of the dialog.
     * @param neutralButtonText Text for the neutral button.
     * @param neutralButtonClicked Callback for the neutral button.
     * @param negativeButtonText Text for the negative button.
     * @param negativeButtonClicked Callback for the negative button.
     * @param positiveButtonText Text for the positive button.
     * @param positiveButtonClicked Callback for the positive button.
     * @return Displayed dialog.
     */
    public static AlertDialog showDialog(
        String title
        , String message
        , String neutralButtonText
        , DialogInterface.OnClickListener neutralButtonClicked
        , String negativeButtonText
        , DialogInterface.OnClickListener negativeButtonClicked
        , String positiveButtonText
        , DialogInterface.OnClickListener positiveButtonClicked
    ) {
        // Order matters: the buttons and the title and message views exist only after show(), so
        // tinting and font styling must follow it.
        AlertDialog alert = buildDialog(
            title, message, neutralButtonText, neutralButtonClicked, negativeButtonText, negativeButtonClicked, positiveButtonText, positiveButtonClicked
        );
        alert.show();
        tintButtons(alert);
        styleDialogText(alert);
        return alert;
    }

    /**
     * The title view is looked up by the platform's internal "alertTitle" identifier; if either
     * view is missing, neither font is applied.
     */
    public static void styleDialogText(AlertDialog alert) {
        Resources res = alert.getContext().getResources();
        int titleId = res.getIdentifier("alertTitle", "id", "android");
        View titleView = alert.findViewById(titleId);
        TextView contentText = alert.findViewById(android.R.id.message);

        if (contentText != null && titleView instanceof TextView) {
            // The same typeface is used for body and title; the title only adds bold.
            Typeface face = ResourceUtils.loadTypeface(DSConfigurationUtils.appFontSecondaryWithNormalSize().getName());
            contentText.setTypeface(face);
            ((TextView) titleView).setTypeface(face, Typeface.BOLD);
        }
    }


    /**
     * Missing buttons come back as null and are skipped, so this works for any button combination.
     */
    public static void tintButtons(AlertDialog dialog) {
        Button negativeButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        if (negativeButton != null) {
            negativeButton.setTextColor(DSConfigurationUtils.mainColor());
        }

        Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        if (positiveButton != null) {
            positiveButton.setTextColor(DSConfigurationUtils.mainColor());
        }

        Button neutralButton = dialog.getButton(AlertDialog.BUTTON_NEUTRAL);
        if (neutralButton != null) {
            neutralButton.setTextColor(DSConfigurationUtils.mainColor());
        }
    }
}
