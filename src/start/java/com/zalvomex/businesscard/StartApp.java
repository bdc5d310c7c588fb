package com.zalvomex.businesscard;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalvomex.businesscard.backend.BackendServer;
import com.zalvomex.businesscard.db.controller.RealmInstance;
import com.zalvomex.businesscard.view.SplashScreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as the launcher would, with Robolectric as its host: the backend stand-in on
 * 127.0.0.1, the businesscard.server setting pointed at it, SplashScreenActivity launched, and the
 * screen it reaches printed. Run: mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 * Its static helpers host the app for the tests too.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    /**
     * Starts the backend stand-in and points the app at it. Retrofit delivers its callbacks on the
     * main thread only on Android's VM, so the host reports that VM.
     */
    public static BackendServer startBackend() throws Exception {
        System.setProperty("java.vm.name", "Dalvik");
        BackendServer server = new BackendServer().start();
        System.setProperty("businesscard.server", server.baseUrl());
        return server;
    }

    /** Runs the main looper until condition holds (answers from the backend arrive meanwhile). */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            Thread.sleep(20);
        }
    }

    /** Lets delayed work on the main looper (like the splash's one-second wait) run. */
    public static void advance(long millis) {
        ShadowLooper.idleMainLooper(millis, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    /** Waits out the splash: it starts its next screen a second after the server's answer. */
    public static void waitForSplash(Activity splash) throws InterruptedException {
        idleUntil(() -> {
            advance(1000);
            return shadowOf(splash).peekNextStartedActivity() != null;
        });
    }

    /** The activity the given one started last, created and shown. */
    public static Activity next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent == null) return null;
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class);
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The texts a person sees on the screen, one line each. */
    public static String screen(Activity activity) {
        StringBuilder out = new StringBuilder("[" + activity.getClass().getSimpleName() + "] "
                + activity.getTitle() + "\n");
        collect(activity.getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
            if (shown != null && shown.length() > 0) out.append("  ").append(shown).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), out);
        }
    }

    @Test
    public void start() throws Exception {
        BackendServer server = startBackend();
        try {
            Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
            Activity splash = Robolectric.buildActivity(SplashScreenActivity.class, launcher).setup().get();
            waitForSplash(splash);
            idleUntil(() -> !RealmInstance.getInstance().getCardBackgrounds().isEmpty());
            Activity shown = next(splash);
            System.out.println("Backend stand-in: " + server.baseUrl());
            System.out.println("Fondos guardados: " + RealmInstance.getInstance().getCardBackgrounds().size());
            System.out.println(screen(shown));
        } finally {
            server.stop();
        }
    }
}
