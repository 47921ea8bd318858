/*
 * Starts activities with optional enter animations built through ActivityOptionsCompat: a scale-up
 * from a view rectangle, a thumbnail scale-up from a bitmap, or shared-element scene transitions.
 * Each public method turns its inputs into an options object and passes its bundle to
 * ActivityCompat. Where a method checks its source view, bitmap, name or bounds and finds it null
 * or empty, the options stay null and the activity starts with no custom animation.
 */
package cn.com.evsano.app;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.util.Pair;
import android.text.TextUtils;
import android.view.View;

public class ActivityTransitionHelper {

    /**
     * Holds the start rectangle of a scale-up, in coordinates relative to the source view.
     */
    public static class AnimationBounds {
        public int x;
        public int y;
        public int width;
        public int height;

        public AnimationBounds(int x, int y, int width, int height) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
        }
    }


    public static void startActivityScaleUp(@NonNull Activity activity, @NonNull Intent intent, int width, int height) {

        // The new activity scales up from a width by height rectangle at the window's corner.
        ActivityOptionsCompat compat = ActivityOptionsCompat.makeScaleUpAnimation(activity.getWindow().getDecorView(), 0, 0, width, height);
        ActivityCompat.startActivity(activity, intent, compat.toBundle());

    }

    /**
     * Shared by the view-based starters; a null view sends a null options bundle.
     */
    private static void startActivityFromViewRect(@NonNull Activity activity, @NonNull Intent intent, @Nullable View view, int x, int y,
            int width, int height) {
        ActivityOptionsCompat options = null;
        if (view != null) {
            options = ActivityOptionsCompat.makeScaleUpAnimation(view, x, y, width, height);
        }
        ActivityCompat.startActivity(activity, intent, options != null ? options.toBundle() : null);
    }

    public static void startActivityWithBounds(@NonNull Activity activity, @NonNull Intent intent, @Nullable View view,
            @Nullable AnimationBounds bounds) {
        // Null bounds leave a zero-size rectangle at the view's top-left corner.
        int x = 0;
        int y = 0;
        int width = 0;
        int height = 0;
        if (bounds != null) {
            x = bounds.x;
            y = bounds.y;
            width = bounds.width;
            height = bounds.height;
        }
        startActivityFromViewRect(activity, intent, view, x, y, width, height);
    }

    public static void startActivityFromView(@NonNull Activity activity, @NonNull Intent intent, @Nullable View view) {
        int width = 0;
        int height = 0;
        // The animation starts from the whole view: a 200 by 100 view scales up from the rectangle
        // (0, 0, 200, 100).
        if (view != null) {
            width = view.getWidth();
            height = view.getHeight();
        }
        startActivityFromViewRect(activity, intent, view, 0, 0, width, height);
    }

    public static void startActivityForResultFromView(@NonNull Activity activity, @NonNull Intent intent, int requestCode,
            @Nullable View view) {
        int width = 0;
        int height = 0;
        if (view != null) {
            width = view.getWidth();
            height = view.getHeight();
        }
        // Uses the same rectangle rule as startActivityFromView, but the result comes back to the
        // caller under requestCode.
        startActivityForResultFromViewRect(activity, intent, requestCode, view, 0, 0, width, height);
    }


    private static void startActivityForResultFromViewRect(@NonNull Activity activity, @NonNull Intent intent, int requestCode,
            @Nullable View view, int x, int y,
            int width, int height) {
        ActivityOptionsCompat options = null;
        if (view != null) {
            options = ActivityOptionsCompat.makeScaleUpAnimation(view, x, y, width, height);
        }
        ActivityCompat.startActivityForResult(activity, intent, requestCode, options != null ? options.toBundle() : null);
    }

    public static void startActivityWithBitmap(@NonNull Activity activity, @NonNull Intent intent, @Nullable View srcView,
            @Nullable Bitmap bitmap, int x, int y) {
        ActivityOptionsCompat options = null;
        // Both the source view and the thumbnail are required; x and y place the bitmap relative
        // to the view.
        if (srcView != null && bitmap != null) {
            options = ActivityOptionsCompat.makeThumbnailScaleUpAnimation(srcView, bitmap, x, y);
        }
        ActivityCompat.startActivity(activity, intent, options != null ? options.toBundle() : null);
    }

    public static void startActivityWithSharedElement(@NonNull Activity activity, @NonNull Intent intent, @Nullable View srcView,
            @Nullable String sharedId, @Nullable AnimationBounds bounds) {
        ActivityOptionsCompat options = null;
        // The view, a non-empty name and bounds are all needed for either animation; the bounds
        // are used only by the scale-up branch.
        if (srcView != null && !TextUtils.isEmpty(sharedId) && bounds != null) {
            // API 16~20 没有共享元素转场，改用缩放动画
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                options = ActivityOptionsCompat.makeScaleUpAnimation(srcView, bounds.x, bounds.y, bounds.width, bounds.height);
            } else {
                // Reached on Lollipop and later, and also below Jelly Bean, since the version test
                // only picks out API 16 to 20.
                options = ActivityOptionsCompat.makeSceneTransitionAnimation(activity, srcView, sharedId);
            }
        }
        ActivityCompat.startActivity(activity, intent, options != null ? options.toBundle() : null);
    }

    public static void startActivityWithSharedElements(@NonNull Activity activity, @NonNull Intent intent,
            @Nullable Pair<View, String>... srcView) {
        ActivityOptionsCompat opt = null;
        // Only a null array is skipped; an empty varargs call still builds scene-transition
        // options.
        if (srcView != null) {
            opt = ActivityOptionsCompat.makeSceneTransitionAnimation(activity, srcView);
        }
        ActivityCompat.startActivity(activity, intent, opt != null ? opt.toBundle() : null);
    }

}
