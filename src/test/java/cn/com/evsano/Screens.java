/*
 * Does Android's part in screen changes: open builds the activity a parent has just started, and
 * returnResult hands a finished child's result to its parent.
 */
package cn.com.evsano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

/**
 * Android's part between screens: opening the screen one asked for, and handing a finished
 * screen's result back.
 */
public class Screens {

    /**
     * Consumes the parent's next started intent and fails unless it targets type; setup then runs
     * create, start and resume with that intent, so its extras reach the screen.
     */
    public static <T extends Activity> T open(Activity parent, Class<T> type) {
        Intent intent = shadowOf(parent).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * The child must already be finishing; the parent receives its result code and data keyed by
     * the child's starting intent.
     */
    public static void returnResult(Activity child, Activity parent) {
        assertTrue(child.getClass().getSimpleName() + " finished", child.isFinishing());
        ShadowActivity shadow = shadowOf(child);
        shadowOf(parent).receiveResult(child.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
    }
}
