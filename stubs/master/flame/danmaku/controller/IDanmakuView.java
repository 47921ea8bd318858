// Stand-in for DanmakuFlameMaster 0.5.0's IDanmakuView: the calls WatchActivity makes on
// the danmaku view.
package master.flame.danmaku.controller;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

public interface IDanmakuView {

    void setCallback(DrawHandler.Callback callback);

    void prepare(BaseDanmakuParser parser, DanmakuContext config);

    void showFPS(boolean show);

    void enableDanmakuDrawingCache(boolean enable);

    void start();

    void show();

    void hide();

    void release();

    void addDanmaku(BaseDanmaku item);

    long getCurrentTime();

    void setVisibility(int visibility);
}
