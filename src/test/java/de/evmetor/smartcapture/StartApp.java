/*
 * Walks the app's screens in a Robolectric sandbox. It resolves the activity class of each started
 * intent, drives that activity through setup, and records the screen. It then follows the next
 * started activity until none is left or MAX_SCREENS is reached.
 */
package de.evmetor.smartcapture;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;

/**
 * Starts the app as a person would: the manifest's application and launcher activity, following
 * the activities it starts. For each screen it writes a PNG and the visible texts under
 * target/start/. Not part of the test run; run it with {@code mvn test -Dtest=StartApp}.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    /**
     * Caps the walk, so activities that keep starting one another cannot loop forever.
     */
    private static final int MAX_SCREENS = 5;

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File out = new File("target/start");
        out.mkdirs();

        // This is the manifest's launcher intent. It is null when there is no launcher activity,
        // and then the loop never runs.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        for (int screen = 1; intent != null && screen <= MAX_SCREENS; screen++) {
            // asSubclass throws ClassCastException if the started component is not an Activity.
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class);
            // setup drives the activity through create, start, resume and visible, so its views
            // are laid out before they are drawn.
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            // Runs the tasks queued on the main looper, so work posted during startup shows in the
            // capture.
            ShadowLooper.idleMainLooper();

            // The two-digit number keeps the files in walk order; for example, screen 3 of a class
            // named Main gives 03-Main.
            String name = String.format("%02d-%s", screen, type.getSimpleName());
            write(activity.getWindow().getDecorView(), new File(out, name + ".png"));
            try (PrintWriter texts = new PrintWriter(new File(out, name + ".txt"), "UTF-8")) {
                dumpTexts(activity.getWindow().getDecorView(), texts);
                // The latest dialog may belong to an earlier screen, so it is dumped only while it
                // is still showing.
                Dialog dialog = ShadowDialog.getLatestDialog();
                if (dialog != null && dialog.isShowing()) {
                    texts.println("-- dialog --");
                    dumpTexts(dialog.getWindow().getDecorView(), texts);
                }
            }
            System.out.println("Screen " + name + " written to " + out.getAbsolutePath());
            // Takes the next intent the app started. It is null when the app started none, which
            // ends the walk.
            intent = shadowOf(app).getNextStartedActivity();
        }
    }

    private static void write(View view, File file) throws Exception {
        // Both sizes are at least 1, because createBitmap rejects a size of zero, which a view
        // that was never laid out reports.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()),
                Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream stream = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
    }

    private static void dumpTexts(View view, PrintWriter out) {
        // isShown also checks the ancestors, so a hidden view and everything below it are skipped.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // Only an EditText gets its hint added, so an empty field still appears, as "EditText:
            // (hint: …)".
            String hint = view instanceof EditText && text.getHint() != null ? " (hint: " + text.getHint() + ")" : "";
            // A TextView with neither text nor hint prints nothing.
            if (text.getText().length() > 0 || !hint.isEmpty()) {
                out.println(view.getClass().getSimpleName() + ": " + text.getText() + hint);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Descends depth-first in child order, so the lines follow the view tree.
            for (int i = 0; i < group.getChildCount(); i++) {
                dumpTexts(group.getChildAt(i), out);
            }
        }
    }
}
