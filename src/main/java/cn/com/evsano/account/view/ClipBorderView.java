/*
 * Draws a translucent black ring over its image so that only a central circle stays clear for
 * cropping; that circle is as wide as the view minus the horizontal padding on each side.
 */
package cn.com.evsano.account.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圖片裁剪邊框
 */
public class ClipBorderView extends ImageView {

    private Context context;

    private Paint paint;

    private int horizontalPadding;

    public ClipBorderView(Context context) {
        this(context, null);
    }

    public ClipBorderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        int cx = getWidth() / 2;
        // The stroke is as wide as radius, so it covers radius/2 to 1.5 * radius from the centre.
        // For example, width 1080 and padding 60 give radius 960 and a clear circle 960 across.
        int radius = getWidth() - horizontalPadding * 2;

        paint.setColor(Color.BLACK);
        // setColor also sets alpha, so the 80/255 alpha must follow it.
        paint.setAlpha(80);

        paint.setStrokeWidth(radius);

        canvas.drawCircle(cx, getHeight() / 2, radius, paint);
        super.onDraw(canvas);
    }


    public static int dpToPx(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds to nearest: 15 dp at density 1.5 gives 22.5 + 0.5 = 23.
        return (int) (dp * density + 0.5f);
    }

    public void setHorizontalPadding(int horizontalPadding) {
        this.horizontalPadding = horizontalPadding;
    }
}
