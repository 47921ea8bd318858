// Stand-in for DanmakuFlameMaster 0.5.0's ILoader: loads danmaku data for a parser.
package master.flame.danmaku.danmaku.loader;

import java.io.InputStream;

import master.flame.danmaku.danmaku.parser.IDataSource;

public interface ILoader {

    IDataSource<?> getDataSource();

    void load(InputStream stream) throws IllegalDataException;
}
