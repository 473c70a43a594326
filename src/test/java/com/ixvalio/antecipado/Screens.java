package com.ixvalio.antecipado;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Drives the app as its users do: runs the main looper while the replacement servers answer. */
public final class Screens {

    /** Screens opened here; once one finishes, it is stopped and destroyed as Android would. */
    private static final List<ActivityController<? extends Activity>> OPEN = new ArrayList<>();

    private Screens() { }

    /**
     * Lets real time pass for network answers, then runs what the main looper has due, one task at a
     * time: a screen that finishes is stopped before its window is laid out again, as on a phone.
     */
    public static void idle(long millis) {
        try { Thread.sleep(millis); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        long end = SystemClock.uptimeMillis() + millis;
        Duration next;
        while (!(next = main.getNextScheduledTaskTime()).isZero() && next.toMillis() <= end) {
            main.runOneTask();
            close(false);
        }
        main.idleFor(Duration.ofMillis(Math.max(0, end - SystemClock.uptimeMillis())));
    }

    /** Runs the main looper until the condition holds, for at most 15 seconds. */
    public static boolean waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 150; i++) {
            if (condition.getAsBoolean()) return true;
            idle(100);
        }
        return condition.getAsBoolean();
    }

    /** The next activity the app starts, created and shown; null when none starts in 15 seconds. */
    public static Activity next() {
        close(false);
        Intent[] started = new Intent[1];
        if (!waitFor(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null)) {
            return null;
        }
        return open(started[0]);
    }

    /** The user leaves the app: every screen opened here stops (at the end of a test). */
    public static void leave() {
        close(true);
    }

    private static void close(boolean all) {
        for (ActivityController<? extends Activity> controller : new ArrayList<>(OPEN)) {
            if (controller.get().getApplication() != RuntimeEnvironment.getApplication()) {
                OPEN.remove(controller);
            } else if (all || controller.get().isFinishing()) {
                OPEN.remove(controller);
                controller.pause().stop().destroy();
            }
        }
    }

    public static Activity open(Intent intent) {
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            OPEN.add(controller);
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
