package cn.com.evsano.account.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 可縮放、拖動的圖片，配合 ClipBorderView 裁剪頭像
 * <p>
 * The hole is the square inside the horizontal padding, centred vertically: the same square
 * whose inscribed circle ClipBorderView leaves clear. The image starts just large enough to cover
 * the hole, centred, and pinch and drag never let it uncover any part of the hole.
 */
public class ZoomImageView extends ImageView {

    /**
     * How far past the starting (cover the hole) scale the image can be zoomed.
     */
    private static final float MAX_ZOOM = 4f;

    private final Matrix matrix = new Matrix();
    private final float[] values = new float[9];
    private ScaleGestureDetector scaleDetector;
    private int horizontalPadding;
    private float minScale;
    private float lastX;
    private float lastY;

    public ZoomImageView(Context context) {
        super(context);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                if (getDrawable() == null) {
                    return false;
                }
                float scale = getScale();
                float target = Math.max(minScale, Math.min(minScale * MAX_ZOOM, scale * detector.getScaleFactor()));
                matrix.postScale(target / scale, target / scale, detector.getFocusX(), detector.getFocusY());
                keepHoleCovered();
                return true;
            }
        });
    }

    public void setHorizontalPadding(int px) {
        this.horizontalPadding = px;
        fitImage();
    }

    /**
     * The part of the image inside the hole, at the size it has on screen. Null when there is no
     * image or the view has not been laid out yet.
     */
    public Bitmap getClipBitmap() {
        Drawable drawable = getDrawable();
        RectF hole = getHole();
        int side = (int) hole.width();
        if (drawable == null || side <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.translate(-hole.left, -hole.top);
        canvas.concat(matrix);
        drawable.draw(canvas);
        return bitmap;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        fitImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitImage();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getDrawable() == null) {
            return false;
        }
        scaleDetector.onTouchEvent(event);

        // Drag follows the centre of the fingers still down, so adding or lifting a finger does
        // not make the image jump.
        int action = event.getActionMasked();
        int lifted = action == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
        float sumX = 0;
        float sumY = 0;
        int count = 0;
        for (int i = 0; i < event.getPointerCount(); i++) {
            if (i != lifted) {
                sumX += event.getX(i);
                sumY += event.getY(i);
                count++;
            }
        }
        float x = sumX / count;
        float y = sumY / count;

        if (action == MotionEvent.ACTION_MOVE) {
            matrix.postTranslate(x - lastX, y - lastY);
            keepHoleCovered();
        }
        lastX = x;
        lastY = y;
        return true;
    }

    /**
     * Scales the image so it just covers the hole and centres it on the view. Called again
     * whenever the image, the size or the padding changes, so it restarts the zoom.
     */
    private void fitImage() {
        // setImageDrawable can run from ImageView's constructor, before the fields are set.
        if (matrix == null) {
            return;
        }
        Drawable drawable = getDrawable();
        RectF hole = getHole();
        if (drawable == null || hole.width() <= 0) {
            return;
        }
        int dw = drawable.getIntrinsicWidth();
        int dh = drawable.getIntrinsicHeight();
        if (dw <= 0 || dh <= 0) {
            return;
        }
        minScale = Math.max(hole.width() / dw, hole.height() / dh);
        matrix.setScale(minScale, minScale);
        matrix.postTranslate((getWidth() - dw * minScale) / 2f, (getHeight() - dh * minScale) / 2f);
        setImageMatrix(matrix);
    }

    /**
     * Moves the image back so that no edge of it lies inside the hole, then applies the matrix.
     */
    private void keepHoleCovered() {
        Drawable drawable = getDrawable();
        RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        matrix.mapRect(rect);
        RectF hole = getHole();
        float dx = 0;
        float dy = 0;
        if (rect.left > hole.left) {
            dx = hole.left - rect.left;
        } else if (rect.right < hole.right) {
            dx = hole.right - rect.right;
        }
        if (rect.top > hole.top) {
            dy = hole.top - rect.top;
        } else if (rect.bottom < hole.bottom) {
            dy = hole.bottom - rect.bottom;
        }
        matrix.postTranslate(dx, dy);
        setImageMatrix(matrix);
    }

    private float getScale() {
        matrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    /**
     * The square inside the horizontal padding, centred vertically, in view coordinates.
     */
    private RectF getHole() {
        float side = getWidth() - 2 * horizontalPadding;
        float top = (getHeight() - side) / 2f;
        return new RectF(horizontalPadding, top, horizontalPadding + side, top + side);
    }
}
