// Stand-in for DanmakuFlameMaster 0.5.0's DanmakuFactory: makes an empty danmaku of a type.
package master.flame.danmaku.danmaku.model.android;

import master.flame.danmaku.danmaku.model.BaseDanmaku;

public class DanmakuFactory {

    /**
     * Types 1 (scroll right to left), 4 (fixed bottom), 5 (fixed top) and 6 (scroll left to
     * right); null for any other type.
     */
    public BaseDanmaku createDanmaku(int type) {
        // Type 7, special danmaku in the library, gives null.
        switch (type) {
            case 1:
            case 4:
            case 5:
            case 6:
                return new BaseDanmaku();
            default:
                return null;
        }
    }
}
