package de.evmetor.smartcapture.ui;

import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.ibm.de.ish.app.barmenia.prod.R;

import app.resources.ColorResources;
import de.valvono.utils.ResourceUtils;

/**
 * The fingerprint prompt: shows a hint, an error or the success text while the sensor listens.
 * Cancelling it runs the callback, which leaves the fingerprint prompt.
 */
public class BusyDialogFragment extends DialogFragment {

    private TextView messageView;

    /**
     * Kept from the layout so that a hint or success after an error restores the original colours.
     */
    private ColorStateList defaultTextColors;

    private String message;

    private boolean error;

    private Runnable callback;

    /**
     * Runs when the user cancels the dialog.
     */
    public void setCallback(Runnable callback) {
        this.callback = callback;
    }

    public void showHint(String text) {
        setMessage(text, false);
    }

    public void showSuccess(String text) {
        // Success looks like a hint; only showError changes the colour.
        setMessage(text, false);
    }

    public void showError(String text) {
        setMessage(text, true);
    }

    /**
     * The text is kept until the view exists, so a message set before the dialog shows is not
     * lost.
     */
    private void setMessage(String text, boolean isError) {
        message = text;
        error = isError;
        // Before onCreateView, or after onDestroyView, only the fields change; onCreateView
        // applies them later.
        if (messageView != null) {
            messageView.setText(message);
            if (error) {
                messageView.setTextColor(ResourceUtils.getColorValue(ColorResources.status_error));
            } else {
                messageView.setTextColor(defaultTextColors);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_busy_dialog, container, false);
        messageView = view.findViewById(R.id.busy_dialog_text);
        defaultTextColors = messageView.getTextColors();
        // A null message falls back to the fingerprint hint; an empty string is shown as it is.
        if (message == null) {
            message = ResourceUtils.getString(R.string.fingerprint_hint);
        }
        setMessage(message, error);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so that a later setMessage does not touch a view that is gone.
        messageView = null;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Without a callback, cancelling runs nothing further.
        if (callback != null) {
            callback.run();
        }
    }
}
