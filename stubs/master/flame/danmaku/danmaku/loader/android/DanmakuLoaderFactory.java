// Stand-in for DanmakuFlameMaster 0.5.0's DanmakuLoaderFactory: only the Bilibili loader.
package master.flame.danmaku.danmaku.loader.android;

import java.io.InputStream;

import master.flame.danmaku.danmaku.loader.ILoader;
import master.flame.danmaku.danmaku.loader.IllegalDataException;
import master.flame.danmaku.danmaku.parser.IDataSource;

public class DanmakuLoaderFactory {

    public static final String TAG_BILI = "bili";

    /** A new loader for TAG_BILI; null for any other tag. */
    public static ILoader create(String tag) {
        // Each call builds a new loader, where the library returns one shared instance; its other
        // tag, "acfun", gives null here.
        if (TAG_BILI.equalsIgnoreCase(tag)) {
            return new StreamLoader();
        }
        return null;
    }

    /** Hands the loaded stream to the parser as it is. */
    private static class StreamLoader implements ILoader {
        private IDataSource<InputStream> source;

        @Override
        public IDataSource<?> getDataSource() {
            return source;
        }

        @Override
        public void load(final InputStream stream) throws IllegalDataException {
            if (stream == null) {
                throw new IllegalDataException("no danmaku stream");
            }
            source = new IDataSource<InputStream>() {
                @Override
                public InputStream data() {
                    return stream;
                }
            };
        }
    }
}
