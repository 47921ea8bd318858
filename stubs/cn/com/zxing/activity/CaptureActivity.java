// Stand-in for cn.com.zxing.activity.CaptureActivity, the base screen of the cn.com.zxing capture
// module (built on ZXing core).
package cn.com.zxing.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import cn.com.zxing.camera.CameraManager;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

/**
 * A scanner screen. The subclass owns the camera and the CaptureActivityHandler, and receives
 * every decoded code in handleDecode on the main thread.
 */
public abstract class CaptureActivity extends Activity {

    public abstract Handler getHandler();

    public abstract CameraManager getCameraManager();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public abstract void handleDecode(Result rawResult, Bundle bundle);

    public abstract void restartPreviewAfterDelay(long delayMs);

    public abstract Rect getFramingRect();

    public abstract void setFramingRect(Rect rect);

    public abstract void refreshFramingRect();

    public abstract void updateFramingRect();

    /** Button handler: decode a code from a picture. */
    public abstract void decodePic(View view);

    /** Button handler: switch the torch. */
    public abstract void torch(View view);

    /** Decodes a code in the whole bitmap, in any format; null when none is found. */
    public Result decodeBitmap(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
        try {
            return new MultiFormatReader().decode(image);
        } catch (ReaderException e) {
            return null;
        }
    }
}
