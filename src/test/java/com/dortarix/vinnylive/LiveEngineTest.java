/*
 * Runs NativeLive under the ShadowNativeLive Robolectric shadow and records every event code the
 * LiveObs callback receives. One test checks the event order across connect, receive, stop and
 * destroy, and that the engine refuses to receive once destroyed. The other checks that a
 * malformed URL yields only the connect error.
 */
package com.dortarix.vinnylive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Application;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The package's receive path on the stand-in engine (ShadowNativeLive). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = ShadowNativeLive.class)
public class LiveEngineTest {

    /**
     * Each test instance starts with an empty list, so the assertions see only that test's events.
     */
    private final List<Integer> events = new ArrayList<>();

    private LiveObs observer() {
        return new LiveObs(new LiveObs.LiveCallback() {
            public void notifyEvent(int event, String info) { events.add(event); }
            public void notifyVideoData(byte[] data) { }
            public int notifyAudioData(byte[] data, int length) { return 0; }
            public void onH264Video(byte[] data, int offset, int length) { }
        });
    }

    @Test
    public void receiveThenStop() {
        NativeLive live = new NativeLive(NativeLive.LiveCreateType.kLivePlayer.getValue());
        LiveObs obs = observer();
        assertEquals(0, live.AddObs(obs));
        assertEquals(0, live.StartRecv("rtmp://127.0.0.1/live/demo"));
        assertEquals(0, live.StopRecv());
        live.DestoryDortarixLive();

        // Connect comes first, then the video decoder init on receive and its destroy on stop, in
        // exactly that order.
        assertEquals(Arrays.asList(LiveObs.OK_WatchConnect, LiveObs.HWDecoder_Video_Init,
                LiveObs.HWDecoder_Video_Destory), events);
        ShadowNativeLive.Engine engine = ShadowNativeLive.engines().get(0);
        assertSame(obs, engine.obs);
        assertEquals(true, engine.destroyed);
        // After the engine is destroyed, StartRecv returns -1 instead of 0.
        assertEquals(-1, live.StartRecv("rtmp://127.0.0.1/live/demo"));
    }

    @Test
    public void badUrlGivesWatchConnectError() {
        NativeLive live = new NativeLive(NativeLive.LiveCreateType.kLivePlayer.getValue());
        live.AddObs(observer());
        live.StartRecv("no url");
        live.StopRecv();

        // With a bad URL the connect error is the only event; stopping then adds no decoder
        // events.
        assertEquals(Arrays.asList(LiveObs.ERROR_WatchConnect), events);
    }
}
