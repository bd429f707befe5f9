/*
 * Walks the launch chain by hand. Each activity is created from the intent the one before it
 * started. The loop stops at the first notes list that stays open, after its drawer is opened, or
 * when an activity starts nothing more. The other tests share launch and settle to start
 * activities and to let queued main-thread work finish.
 */
package com.veltelix.menote;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the app as Android would, under Robolectric: a device with one Google account, the
 * manifest's launcher activity, the first run's account choice, then the notes list. Prints the
 * activity on screen and its visible texts at each step. Run it with main, not as a test.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    public static void main(String[] args) {
        // Runs this class through JUnit so the Robolectric runner builds the Android environment
        // that a plain main method would lack.
        Result result = new JUnitCore().run(AppStart.class);
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(AccountManager.get(app)).addAccount(new Account("reader@gmail.com", "com.google"));

        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        while (intent != null) {
            Activity activity = launch(intent);
            show(activity);
            if (activity instanceof PickAccountActivity) {
                System.out.println("press Start");
                activity.findViewById(R.id.btnStartApp).performClick();
            }
            // A list that finished in onCreate has passed control to another activity, so the walk
            // goes on with the next intent.
            if (activity instanceof NotesList && !activity.isFinishing()) {
                System.out.println("open the drawer");
                ((DrawerLayout) activity.findViewById(R.id.drawer_layout))
                        .openDrawer(activity.findViewById(R.id.left_drawer), false);
                show(activity);
                return;
            }
            // This is null when the activity started nothing, which ends the loop.
            intent = shadowOf(activity).getNextStartedActivity();
        }
    }

    /** Creates the activity of the intent and, unless it finishes in onCreate, shows it. */
    static Activity launch(Intent intent) {
        try {
            // The class is loaded by its name, so the intent must name an explicit component.
            // asSubclass fails for a class that is not an Activity.
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).create();
            // An activity that finishes in onCreate is destroyed without start or resume, the same
            // way Android skips those steps for it.
            if (controller.get().isFinishing()) {
                controller.destroy();
            } else {
                controller.start().postCreate(null).resume().visible();
            }
            // Settling runs on both branches, so the results of started activities and loaders are
            // in place before the caller looks at them.
            settle();
            return controller.get();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper for a while, so that loaders and other background work deliver. */
    static void settle() {
        try {
            // Twenty-five rounds of idling with a 20 ms sleep each give background threads about
            // half a second to post their results.
            for (int i = 0; i < 25; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void show(Activity activity) {
        System.out.println("on screen: " + activity.getClass().getSimpleName()
                + (activity.isFinishing() ? " (finished in onCreate)" : ""));
        if (!activity.isFinishing())
            texts(activity.getWindow().getDecorView());
    }

    private static void texts(View view) {
        // A view that is not visible is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                texts(((ViewGroup) view).getChildAt(i));
    }
}
