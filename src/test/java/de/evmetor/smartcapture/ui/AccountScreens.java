package de.evmetor.smartcapture.ui;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.view.Menu;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.navigation.NavigationView;
import com.ibm.de.ish.app.barmenia.prod.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

import app.navigation.AppNavigator;
import app.resources.ViewIds;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The account screens as a person meets them: the launcher started from the manifest, the
 * activities the app starts brought up as Android does (the start activity is single-task, the one
 * below a new one stops), taps, typing and the alerts. A new process has no screens cached; the
 * activities end with the test.
 */
final class AccountScreens {

    static final String USER = "12-34567890-1";
    static final String PASSWORD = "Secret#123";

    final Application app = RuntimeEnvironment.getApplication();

    private final List<ActivityController<? extends Activity>> activities = new ArrayList<>();

    AccountScreens() {
        // Spinners animate for ever; frames run only as the clock moves
        ShadowChoreographer.setPaused(true);
        AppNavigator.getInstance().clearStates();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // Each call takes one intent off the started-activities queue. Emptying it here means
        // follow() later sees only the activities this test started.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // activities other tests started
        }
    }

    /** The launcher, as the home screen starts it. */
    StartActivity launch() {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return (StartActivity) bringUp(intent);
    }

    /** The activity the app started last. */
    Activity follow() {
        Intent last = null;
        // This drains the whole queue and keeps the last intent. Intents started earlier in the
        // same step are dropped, and the result is null when the app started nothing.
        for (Intent next = shadowOf(app).getNextStartedActivity(); next != null; next = shadowOf(app).getNextStartedActivity()) {
            last = next;
        }
        return last == null ? null : bringUp(last);
    }

    private Activity bringUp(Intent intent) {
        String name = intent.getComponent().getClassName();
        for (int i = 0; i < activities.size(); i++) {
            ActivityController<? extends Activity> running = activities.get(i);
            // Only the start activity is reused. Any other class gets a new controller, even when
            // one of that class already runs.
            if (running.get() instanceof StartActivity && name.equals(StartActivity.class.getName())) {
                // Single task: the activities above it finish, it gets the intent
                while (activities.size() > i + 1) {
                    // Activities are taken down from the top, the way the stack unwinds.
                    activities.remove(activities.size() - 1).pause().stop().destroy();
                }
                running.newIntent(intent).resume();
                idle();
                return running.get();
            }
        }
        try {
            Class<? extends Activity> type = Class.forName(name).asSubclass(Activity.class);
            if (!activities.isEmpty()) {
                // The one below is stopped before the new one is set up, the same order Android
                // uses.
                activities.get(activities.size() - 1).pause().stop();
            }
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
            activities.add(controller);
            controller.setup();
            idle();
            return controller.get();
        } catch (ClassNotFoundException e) {
            // A component that is no class on the test classpath fails the test.
            throw new AssertionError(e);
        }
    }

    /** The top activity goes to the background and comes back after the given minutes. */
    void awayFor(int minutes) {
        // At least one activity must have been brought up, or this throws
        // IndexOutOfBoundsException.
        ActivityController<? extends Activity> top = activities.get(activities.size() - 1);
        top.pause().stop();
        idle();
        // The time away runs on the main looper's clock, so work posted with a delay while stopped
        // runs before the resume.
        ShadowLooper.idleMainLooper(minutes, TimeUnit.MINUTES);
        top.restart().resume();
        idle();
    }

    /** Ends the activities as the system does; a spinner still shown is taken down first. */
    void close() {
        AppNavigator.getInstance().clearStates();
        idle();
        // Activities end from the top, last opened first.
        for (int i = activities.size() - 1; i >= 0; i--) {
            activities.get(i).pause().stop().destroy();
        }
        activities.clear();
        idle();
    }

    static void idle() {
        // Each round runs what is due now, then moves the clock 20 ms so short delays and work
        // posted by the last round run too. Five rounds move the clock 100 ms per call.
        for (int i = 0; i < 5; i++) {
            ShadowLooper.idleMainLooper();
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        }
    }

    static Fragment screen(Activity activity) {
        // This is null when no fragment sits in the content frame, and it throws
        // ClassCastException for an activity that is no FragmentActivity.
        return ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(ViewIds.content_frame);
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static void tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /** The login screen's fields and button. */
    static void logIn(Activity start, String user, String password) {
        type(start, R.id.username_edit_text, user);
        type(start, R.id.password_edit_text, password);
        tap(start, R.id.login_button);
    }

    /** The alert on top, or null when none shows. */
    static AlertDialog alert() {
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        // The latest dialog stays recorded after it is dismissed, so isShowing is what makes a
        // closed alert read as null.
        return alert != null && alert.isShowing() ? alert : null;
    }

    static String message(AlertDialog alert) {
        return shadowOf(alert).getMessage().toString();
    }

    /** A tap on the alert's button; which is one of DialogInterface.BUTTON_*. */
    static void press(AlertDialog alert, int which) {
        alert.getButton(which).performClick();
        idle();
    }

    /** A tap on the side menu's item with this title. */
    static void menu(Activity main, String title) {
        Menu menu = ((NavigationView) main.findViewById(R.id.navigation_view)).getMenu();
        for (int i = 0; i < menu.size(); i++) {
            // Menu titles are CharSequence, so contentEquals compares them without calling
            // toString.
            if (title.contentEquals(menu.getItem(i).getTitle())) {
                menu.performIdentifierAction(menu.getItem(i).getItemId(), 0);
                idle();
                return;
            }
        }
        throw new AssertionError("no side menu item " + title);
    }
}
