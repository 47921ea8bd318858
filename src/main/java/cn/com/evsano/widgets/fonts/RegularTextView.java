/*
 * A TextView that sets FontHelper.NOTO_CJK_REGULAR in its three-argument constructor; the other
 * two constructors chain to it with textViewStyle as the default, so inflated and coded views
 * alike get the face.
 */
package cn.com.evsano.widgets.fonts;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import cn.com.evsano.helper.FontHelper;

public class RegularTextView extends TextView {

    public RegularTextView(Context context) {
        this(context, null);
    }

    public RegularTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public RegularTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setTypeface(FontHelper.loadTypeface(context, FontHelper.NOTO_CJK_REGULAR));
    }
}
