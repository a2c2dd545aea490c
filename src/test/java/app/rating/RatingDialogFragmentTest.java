/*
 * Robolectric tests of the rating dialog that the main activity opens on start. The dialog opens
 * only after enough runs and days have been recorded in the rating preferences. Its buttons lead
 * to a feedback mail, the store page, or a lasting dismiss. run starts the activity, lets the
 * queued work finish and looks the dialog up by tag. dueRun first writes preferences that make the
 * next run a due one.
 */
package app.rating;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.RatingBar;

import androidx.appcompat.app.AlertDialog;

import info.syviren.weatheralarms.Host;
import info.syviren.weatheralarms.MainActivity;
import info.syviren.weatheralarms.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class RatingDialogFragmentTest {

    private static final long DAY = 86400000L;
    private Application app;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        app = Host.start();
        // The dialog code reads and writes this preference file, so the tests can preset and check
        // its counters.
        prefs = app.getSharedPreferences("rating_preferences", Context.MODE_PRIVATE);
    }

    /** Starts the app; returns the rating dialog if it opened. */
    private RatingDialogFragment run() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return (RatingDialogFragment) main.getSupportFragmentManager().findFragmentByTag("rating_stars_dialog");
    }

    /** A run on which the dialog is due: the second run, three days after the first. */
    private RatingDialogFragment dueRun() {
        // A run count of 1 makes this the second run, a first-run time three days back meets the
        // days condition, and keyHasBeenShown false allows the dialog to show.
        prefs.edit().putBoolean("keyHasBeenShown", false).putInt("keyNumberExecutions", 1)
                .putLong("keyTimeFirst", System.currentTimeMillis() - 3 * DAY).commit();
        return run();
    }

    private void rate(RatingDialogFragment dialog, int stars) {
        // The stars are set on the bar before rate is pressed, so the click reads the chosen
        // rating.
        dialog.getView().<RatingBar>findViewById(R.id.rating_bar).setRating(stars);
        dialog.getView().findViewById(R.id.rating_rate_button).performClick();
    }

    @Test
    public void opensOnlyOnceRunsAndDaysAreReached() {
        // The first run only counts itself: the stored run count becomes 1 and no dialog opens.
        assertNull(run());
        assertEquals(1, prefs.getInt("keyNumberExecutions", 0));
        assertNull(run()); // second run, but not two days yet
        assertEquals(2, prefs.getInt("keyNumberExecutions", 0));
        // Moving the first-run time three days back is enough for the third run to open the
        // dialog.
        prefs.edit().putLong("keyTimeFirst", System.currentTimeMillis() - 3 * DAY).commit();
        assertTrue(run().getDialog().isShowing());
    }

    @Test
    public void lowRatingAsksForFeedbackByMail() {
        RatingDialogFragment dialog = dueRun();
        rate(dialog, 3);
        // Three stars reveal the feedback section, and a prompt is showing once the looper has
        // advanced three seconds.
        assertEquals(View.VISIBLE, dialog.getView().findViewById(R.id.rating_feedback_layout).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        // Accepting the prompt starts a chooser that wraps an ACTION_SEND mail whose subject ends
        // with three stars.
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("feedback@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).endsWith(": \u2605\u2605\u2605"));
    }

    @Test
    public void fiveStarsGoToTheStore() {
        RatingDialogFragment dialog = dueRun();
        rate(dialog, 5);
        // Five stars open the app's store page at once, and the dialog is removed once three
        // seconds have passed.
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=info.syviren.weatheralarms", store.getDataString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(dialog.isAdded());
    }

    @Test
    public void neverStopsItForGood() {
        RatingDialogFragment dialog = dueRun();
        // The dismiss button closes the dialog.
        dialog.getView().findViewById(R.id.rating_dismiss_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isAdded());
        // After a dismiss, the dialog stays closed even with 50 runs and a first run at time 0.
        prefs.edit().putInt("keyNumberExecutions", 50).putLong("keyTimeFirst", 0).commit();
        assertNull(run());
    }
}
