/*
 * Formats either the current time or a timestamp given in seconds into text with SimpleDateFormat,
 * building a new formatter on every call.
 */
package cn.com.evsano.helper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

    public static String formatNow(String pPattern) {
        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat(pPattern, Locale.getDefault());
        return sdf.format(date);
    }

    public static String formatNowDefault() {
        // The default pattern puts two spaces between the date and the time.
        return formatNow("yyyy-MM-dd  HH:mm:ss");
    }

    public static String formatTimestamp(int pTimestamp) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        // Appending "000" to the decimal seconds turns them into milliseconds, so 1500000000
        // becomes 1500000000000; the output uses the default time zone.
        return sdf.format(new Date(Long.valueOf(""  + pTimestamp + "000")));
    }
    public static String formatTimestampWith(int pTimestamp,String format) {

        SimpleDateFormat sdf=new SimpleDateFormat(format);
        return sdf.format(new Date(Long.valueOf(""  + pTimestamp + "000")));
    }

}
