/*
 * Steps Robolectric's paused main looper together with the wall clock, because the stub servers
 * answer on real threads while the app's posted UI work waits on the looper. waitFor polls a
 * condition and run waits a fixed time, both through step. texts flattens the visible text under a
 * view for assertions, and screenshot draws an activity's window into a PNG file.
 */
package cn.com.evsano;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Runs the main looper the way the device would while the app waits on its servers.
 */
public class Driver {

    /**
     * The condition is checked before each step, so one that is already true returns at once; one
     * that becomes true after three steps returns after about 60 ms. The limit is 15 s of wall
     * time, and an exception from the condition ends the wait.
     */
    public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            step();
        }
    }

    /** Advances the device clock with the real one, so posted work and server replies both run. */
    private static void step() throws InterruptedException {
        // idleFor advances the looper clock 20 ms and runs the tasks due by then; the real sleep
        // lets the network threads answer and post their replies.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        Thread.sleep(20);
    }

    /** Lets the looper and the servers run for the given time. */
    public static void run(long millis) throws InterruptedException {
        // The time is wall time; each step also moves the device clock 20 ms, so run(100) takes
        // about five steps.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            step();
        }
    }

    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // An invisible or gone view is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        // EditText is a TextView, so typed text counts; empty texts are left out.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    public static void screenshot(Activity activity, File file) throws IOException {
        View root = activity.getWindow().getDecorView();
        // Bitmap.createBitmap rejects a zero width or height, so a window not yet laid out still
        // gives a 1×1 image.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
