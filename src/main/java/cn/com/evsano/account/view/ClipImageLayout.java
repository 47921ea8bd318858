/*
 * Stacks a zoomable image view under a ClipBorderView, both filling the frame. It converts a 20 dp
 * side margin to pixels and gives the value to both views, and it hands image setting and cropping
 * to the zoom view.
 */
package cn.com.evsano.account.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 自定義控件，圖片裁剪
 */
public class ClipImageLayout extends FrameLayout {


    private ZoomImageView zoomImageView;
    private ClipBorderView borderView;
    private int horizontalPadding = 20; // 左右邊界

    public ClipImageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        zoomImageView = new ZoomImageView(context);
        borderView = new ClipBorderView(context);
        LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        this.addView(zoomImageView, lp);
        // Added second, so the border is drawn on top of the image.
        this.addView(borderView, lp);

        // The field starts as 20 dp and is replaced by its pixel value, e.g. 40 px at density 2.
        horizontalPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, horizontalPadding,
                getResources().getDisplayMetrics());
        zoomImageView.setHorizontalPadding(horizontalPadding);
        borderView.setHorizontalPadding(horizontalPadding);
    }

    public void setHorizontalPadding(int h) {
        this.horizontalPadding = h;
    }

    /**
     * 获取裁剪后的图片
     */
    public Bitmap getClipBitmap() {
        return zoomImageView.getClipBitmap();
    }


    /**
     * 设置要裁剪的图片
     */
    public void setShowBitmap(Bitmap bitmap) {
        zoomImageView.setImageBitmap(bitmap);
    }

}
