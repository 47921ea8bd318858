// Stand-in for DanmakuFlameMaster 0.5.0's IDanmakus: a collection of danmaku.
package master.flame.danmaku.danmaku.model;

public interface IDanmakus extends Iterable<BaseDanmaku> {

    boolean addItem(BaseDanmaku item);
}
