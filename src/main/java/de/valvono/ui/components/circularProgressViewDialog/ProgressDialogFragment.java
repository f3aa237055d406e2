/*
 * Shows a modal dialog with a title, a text and a circular progress view, and animates that view
 * once the layout is built. Callers set title and text through setTitleAndText before the dialog
 * is shown, because onCreateView reads them only once. onCreateView then schedules
 * animateProgress. For a determinate view, animateProgress steps the progress from a background
 * thread that posts each step to the handler's thread. dismissDialog closes the dialog from
 * outside the fragment.
 */
package de.valvono.ui.components.circularProgressViewDialog;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import app.resources.ColorResources;
import app.resources.LayoutIds;
import app.resources.ViewIds;

import de.valvono.DSConfigurationUtils;
import de.valvono.ui.objects.Font;
import de.valvono.utils.ResourceUtils;
import de.valvono.utils.SystemInfo;

public class ProgressDialogFragment extends DialogFragment {

    private CircularProgressView progressView;
    private String title, text;
    /**
     * Background thread that steps determinate progress; it is kept so that a later call can
     * interrupt it while it still runs.
     */
    private Thread progressThread;

    private void animateProgress(long delayMillis) {

        // Only one stepping thread should run, so a thread still alive from an earlier call is
        // interrupted, and its loop ends at the next check.
        if (progressThread != null && progressThread.isAlive()) {
            progressThread.interrupt();
        }

        // Bound to the looper of the thread that creates it, so the delayed start and every
        // progress step run on that thread.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // A dialog dismissed within the delay left its view detached, where the animation
                // would never be stopped.
                if (!progressView.isAttachedToWindow()) {
                    return;
                }
                if (!progressView.isIndeterminate()) {
                    // Starting from zero makes the stepping loop below cover the full range each
                    // time.
                    progressView.setProgress(0f);
                    progressThread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Each pass adds 10 and then waits 250 ms. With a maximum of 100, the
                            // view fills in ten steps, about 2.5 s.
                            while (progressView.getProgress() < progressView.getMaxProgress() && !Thread.interrupted()) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        progressView.setProgress(progressView.getProgress() + 10f);
                                    }
                                });
                                SystemClock.sleep(250);
                            }
                        }
                    });
                    progressThread.start();
                }
                // Starts the view's own animation in both modes; the stepping thread drives only
                // determinate progress.
                progressView.start();
            }
        }, delayMillis);
    }

    /**
     * getDialog returns null until onCreateDialog has run, so calling this earlier does nothing.
     */
    public void dismissDialog() {
        if (getDialog() != null) {
            getDialog().dismiss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Neither a back press nor a touch outside closes the dialog; it ends only through dismiss
        // calls.
        dialog.setCancelable(false);
        // The window title bar is removed before any content is set, because the layout carries
        // its own title view.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    public void setTitleAndText(String title, String text) {
        this.title = title;
        this.text = text;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Title and text are copied into the views here, so calling setTitleAndText afterwards
        // does not change a view that already exists.
        View v = inflater.inflate(LayoutIds.ds_fragment_dialog_spinner, container, false);
        TextView textViewTitle = v.findViewById(ViewIds.spinner_dialog_title);
        progressView = v.findViewById(ViewIds.circular_progress_view);
        TextView textViewText = v.findViewById(ViewIds.spinner_dialog_text);
        v.setMinimumWidth(SystemInfo.dialogWidth);
        progressView.setColor(DSConfigurationUtils.mainColor());
        progressView.setBackgroundColor(ResourceUtils.getColorValue(ColorResources.white));

        // The title gets the large app font and the text the small one; both sizes are applied as
        // dip.
        Font appFont = DSConfigurationUtils.appFontMainWithBigSize();
        textViewTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, appFont.getSize());
        textViewTitle.setTypeface(ResourceUtils.loadTypeface(appFont.getName()));

        textViewTitle.setText(title);

        appFont = DSConfigurationUtils.appFontMainWithSmallSize();
        textViewText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, appFont.getSize());
        textViewText.setTypeface(ResourceUtils.loadTypeface(appFont.getName()));
        textViewText.setText(text);
        // The 100 ms delay lets the view be attached before the animation starts.
        animateProgress(100);
        return v;
    }
}
