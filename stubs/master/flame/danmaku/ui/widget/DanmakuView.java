// Stand-in for DanmakuFlameMaster 0.5.0's DanmakuView: keeps the parsed and added danmaku and
// draws the texts of those whose time has come, newest first, one line each, without scrolling.
package master.flame.danmaku.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import master.flame.danmaku.controller.DrawHandler;
import master.flame.danmaku.controller.IDanmakuView;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

public class DanmakuView extends View implements IDanmakuView {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BaseDanmaku> danmakus = new ArrayList<BaseDanmaku>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private DrawHandler.Callback callback;
    private boolean showing = true;
    private long startTime = -1;

    public DanmakuView(Context context) {
        super(context);
    }

    public DanmakuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setCallback(DrawHandler.Callback callback) {
        this.callback = callback;
    }

    /** Parses now, then calls Callback.prepared() on the main looper. */
    @Override
    public void prepare(BaseDanmakuParser parser, DanmakuContext config) {
        // Parsing runs on the calling thread here, whereas the library's view parses on its
        // drawing thread.
        for (BaseDanmaku item : parser.getDanmakus()) {
            danmakus.add(item);
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.prepared();
                }
            }
        });
    }

    /**
     * Ignored here; the library's view draws a frame-rate readout when this is true.
     */
    @Override
    public void showFPS(boolean show) {
    }

    /**
     * Ignored here; in the library this turns bitmap caching of danmaku on or off.
     */
    @Override
    public void enableDanmakuDrawingCache(boolean enable) {
    }

    @Override
    public void start() {
        startTime = SystemClock.uptimeMillis();
        invalidate();
    }

    @Override
    public void show() {
        showing = true;
        invalidate();
    }

    @Override
    public void hide() {
        showing = false;
        invalidate();
    }

    @Override
    public void release() {
        handler.removeCallbacksAndMessages(null);
        callback = null;
        danmakus.clear();
        startTime = -1;
    }

    @Override
    public void addDanmaku(BaseDanmaku item) {
        danmakus.add(item);
        invalidate();
    }

    /** Milliseconds since start(), 0 before it. */
    @Override
    public long getCurrentTime() {
        return startTime < 0 ? 0 : SystemClock.uptimeMillis() - startTime;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing here schedules a next frame, so a line whose time comes later shows only after
        // another invalidate(), while the library's view redraws every frame.
        if (!showing || startTime < 0) {
            return;
        }
        long now = getCurrentTime();
        float y = 0;
        for (int i = danmakus.size() - 1; i >= 0; i--) {
            BaseDanmaku item = danmakus.get(i);
            if (item.getTime() > now || item.text == null) {
                continue;
            }
            paint.setColor(item.textColor);
            paint.setTextSize(item.textSize);
            y += item.textSize + item.padding;
            if (y > getHeight()) {
                break;
            }
            canvas.drawText(item.text.toString(), item.padding, y, paint);
        }
    }
}
