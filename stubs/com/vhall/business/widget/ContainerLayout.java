// Stand-in for the Vhall live SDK's ContainerLayout (closed jar): the view that hosts the
// video surface. Here a plain RelativeLayout.
package com.vhall.business.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class ContainerLayout extends RelativeLayout {

    public ContainerLayout(Context context) {
        super(context);
    }

    public ContainerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
