/*
 * Loads the html_mould.txt asset and puts the given HTML in place of its {{CONTENT_HTML}} marker.
 */
package cn.com.evsano.helper;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

public class HtmlTemplateLoader {

    public static String fillTemplate(Context context, String content) {
        String newContent = null;
        try {
            InputStream mouldInputStream = context.getAssets().open("html_mould.txt");
            // The buffer is sized from available() and filled by a single read. The bytes are then
            // turned into a String with the platform default charset.
            int length = mouldInputStream.available();
            byte[] buffer = new byte[length];
            mouldInputStream.read(buffer);
            mouldInputStream.close();
            String result = new String(buffer);
            newContent = result.replace("{{CONTENT_HTML}}", content);

        } catch (IOException e) {
            e.printStackTrace();
        }

        // Null when the asset cannot be opened or read, so callers must check for it.
        return newContent;
    }

}
