/*
 * A TextView that sets FontHelper.NOTO_CJK_LIGHT in its three-argument constructor; the other two
 * reach it with textViewStyle as the default style, so code and layout inflation both get the
 * face.
 */
package cn.com.evsano.widgets.fonts;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import cn.com.evsano.helper.FontHelper;

public class LightTextView extends TextView {

    public LightTextView(Context context) {
        this(context, null);
    }

    public LightTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public LightTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setTypeface(FontHelper.loadTypeface(context, FontHelper.NOTO_CJK_LIGHT));
    }
}
