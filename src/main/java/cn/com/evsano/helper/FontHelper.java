/*
 * Names the font files bundled under assets/fonts and loads one of them as a Typeface.
 */
package cn.com.evsano.helper;

import android.content.Context;
import android.graphics.Typeface;

public class FontHelper {
    public static final String BLUE_SKY_LIGHT = "BlueSkyStandardLight.ttf";
    public static final String BLUE_SKY_REGULAR = "BlueSkyStandardRegular.ttf";

    public static final String NOTO_CJK_LIGHT = "NotoSansCJKsc-Light.ttf";
    public static final String NOTO_CJK_REGULAR = "NotoSansCJKsc-Regular.ttf";
    public static final String NOTO_CJK_MEDIUM = "NotoSansCJKsc-Medium.ttf";

    /**
     * Prefixes the name with "fonts/", so callers pass just the file name, such as
     * NOTO_CJK_REGULAR, and not a path.
     */
    public static Typeface loadTypeface(Context context, String typefaceName) {
        return Typeface.createFromAsset(context.getAssets(), "fonts/" + typefaceName);
    }
}
