/*
 * A Button that sets FontHelper.NOTO_CJK_REGULAR in its three-argument constructor; the other two
 * chain to it with buttonStyle as the default style, so inflated and coded buttons both get the
 * face.
 */
package cn.com.evsano.widgets.fonts;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import cn.com.evsano.helper.FontHelper;

public class RegularButton extends Button {

    public RegularButton(Context context) {
        this(context, null);
    }

    public RegularButton(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.buttonStyle);
    }

    public RegularButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setTypeface(FontHelper.loadTypeface(context, FontHelper.NOTO_CJK_REGULAR));
    }
}
