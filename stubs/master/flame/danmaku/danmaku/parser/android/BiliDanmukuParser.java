// Stand-in for DanmakuFlameMaster 0.5.0's BiliDanmukuParser: reads Bilibili danmaku XML,
// <d p="time,type,size,color,...">text</d>, with SAX.
package master.flame.danmaku.danmaku.parser.android;

import java.io.InputStream;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.android.DanmakuFactory;
import master.flame.danmaku.danmaku.model.android.Danmakus;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

public class BiliDanmukuParser extends BaseDanmakuParser {

    @Override
    protected Danmakus parse() {
        final Danmakus result = new Danmakus();
        Object data = mDataSource == null ? null : mDataSource.data();
        if (!(data instanceof InputStream)) {
            return result;
        }
        try {
            SAXParserFactory.newInstance().newSAXParser().parse((InputStream) data, new DefaultHandler() {
                private final DanmakuFactory factory = new DanmakuFactory();
                private BaseDanmaku item;
                private StringBuilder text;

                @Override
                public void startElement(String uri, String localName, String qName, Attributes attributes) {
                    String name = localName.length() > 0 ? localName : qName;
                    String p = attributes.getValue("p");
                    if (!"d".equals(name) || p == null) {
                        return;
                    }
                    String[] values = p.split(",");
                    if (values.length < 4) {
                        return;
                    }
                    try {
                        item = factory.createDanmaku(Integer.parseInt(values[1].trim()));
                        if (item != null) {
                            item.setTime((long) (Float.parseFloat(values[0].trim()) * 1000));
                            // The size from p is kept as given; the library's parser scales it by
                            // display density.
                            item.textSize = Float.parseFloat(values[2].trim());
                            item.textColor = (int) (Long.parseLong(values[3].trim()) | 0xFF000000L);
                            text = new StringBuilder();
                        }
                    } catch (NumberFormatException e) {
                        item = null;
                    }
                }

                @Override
                public void characters(char[] ch, int start, int length) {
                    if (item != null) {
                        text.append(ch, start, length);
                    }
                }

                @Override
                public void endElement(String uri, String localName, String qName) {
                    if (item != null) {
                        item.text = text.toString();
                        result.addItem(item);
                        item = null;
                    }
                }
            });
        } catch (Exception e) {
            // Keep what was read before the error.
            e.printStackTrace();
        }
        return result;
    }
}
