/*
 * Runs the live package's receive sequence by hand and prints what happens. The URL comes from the
 * live.url system property, with a local RTMP address as the default. Each event is printed under
 * the name of the matching LiveObs constant.
 */
package com.dortarix.vinnylive;

import android.app.Application;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The example of the live package (README): creates a player engine on the stand-in engine
 * (ShadowNativeLive), adds a LiveObs, receives a URL, prints the events it gets, stops.
 * Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = ShadowNativeLive.class)
public class StartLive {

    @Test
    public void start() throws Exception {
        // The URL can be set with -Dlive.url=...; otherwise the local demo address is used.
        String url = System.getProperty("live.url", "rtmp://127.0.0.1/live/demo");
        NativeLive live = new NativeLive(NativeLive.LiveCreateType.kLivePlayer.getValue());
        System.out.println("engine " + live.GetVersion() + ", receiving " + url);
        live.AddObs(new LiveObs(new LiveObs.LiveCallback() {
            public void notifyEvent(int event, String info) {
                System.out.println("   event " + name(event) + " (" + event + "): " + info);
            }
            public void notifyVideoData(byte[] data) { }
            public int notifyAudioData(byte[] data, int length) { return 0; }
            public void onH264Video(byte[] data, int offset, int length) { }
        }));
        live.StartRecv(url);
        live.StopRecv();
        live.DestoryDortarixLive();
        System.out.println("stopped");
    }

    /** The name of the LiveObs constant with this value. */
    private static String name(int event) {
        try {
            // getFields lists public fields only, and getInt(null) reads a static one. If two
            // constants share a value, whichever getFields lists first wins.
            for (Field f : LiveObs.class.getFields()) {
                if (Modifier.isStatic(f.getModifiers()) && f.getType() == int.class && f.getInt(null) == event) {
                    return f.getName();
                }
            }
        } catch (IllegalAccessException e) {
            // notifyEvent cannot throw a checked exception, so this rethrows it unchecked.
            throw new IllegalStateException(e);
        }
        // A value that matches no constant prints as "?".
        return "?";
    }
}
