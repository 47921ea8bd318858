// Stand-in for DanmakuFlameMaster 0.5.0's IDataSource: the data a loader hands to a parser.
package master.flame.danmaku.danmaku.parser;

public interface IDataSource<T> {

    T data();
}
