// Stand-in for cn.com.zxing.utils.CaptureActivityHandler of the cn.com.zxing capture module. It
// decodes preview frames with ZXing core and hands the result to the activity.
package cn.com.zxing.utils;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.com.zxing.activity.CaptureActivity;
import cn.com.zxing.camera.CameraManager;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;

/**
 * Runs on the main looper. Frames are decoded while previewing; the first code found is sent to
 * activity.handleDecode and stops decoding until a restart message arrives. Any message this
 * handler does not know (such as the app's restart_preview id) restarts the preview.
 */
public final class CaptureActivityHandler extends Handler {

    /** decodeMode bits: one-dimensional barcodes and QR codes; 768 is both. */
    private static final int MODE_BARCODE = 0x100;
    private static final int MODE_QRCODE = 0x200;

    private static final int DECODE_SUCCEEDED = 1;

    private final CaptureActivity activity;
    private final CameraManager cameraManager;
    private final MultiFormatReader reader = new MultiFormatReader();
    private volatile boolean previewing = true;
    private volatile boolean quit;

    public CaptureActivityHandler(CaptureActivity activity, CameraManager cameraManager, int decodeMode) {
        super(Looper.getMainLooper());
        this.activity = activity;
        this.cameraManager = cameraManager;
        EnumSet<BarcodeFormat> formats = EnumSet.noneOf(BarcodeFormat.class);
        if ((decodeMode & MODE_BARCODE) != 0) {
            formats.addAll(EnumSet.of(BarcodeFormat.UPC_A, BarcodeFormat.UPC_E, BarcodeFormat.EAN_13,
                    BarcodeFormat.EAN_8, BarcodeFormat.CODABAR, BarcodeFormat.CODE_39, BarcodeFormat.CODE_93,
                    BarcodeFormat.CODE_128, BarcodeFormat.ITF, BarcodeFormat.RSS_14, BarcodeFormat.RSS_EXPANDED));
        }
        if ((decodeMode & MODE_QRCODE) != 0) {
            formats.add(BarcodeFormat.QR_CODE);
        }
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        if (!formats.isEmpty()) {
            hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
        }
        reader.setHints(hints);
    }

    /**
     * The stand-in camera's preview frame: decodes the frame on the calling thread when the camera
     * is open and the preview is running, and posts a found code to the main thread.
     */
    public synchronized void decode(Bitmap frame) {
        if (quit || !previewing || !cameraManager.isOpen()) {
            return;
        }
        int width = frame.getWidth();
        int height = frame.getHeight();
        int[] pixels = new int[width * height];
        frame.getPixels(pixels, 0, width, 0, 0, width, height);
        BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
        try {
            Result result = reader.decodeWithState(image);
            previewing = false;
            obtainMessage(DECODE_SUCCEEDED, result).sendToTarget();
        } catch (ReaderException e) {
            // No code in this frame; wait for the next one.
        } finally {
            reader.reset();
        }
    }

    @Override
    public void handleMessage(Message message) {
        if (quit) {
            return;
        }
        if (message.what == DECODE_SUCCEEDED) {
            activity.handleDecode((Result) message.obj, new Bundle());
        } else {
            previewing = true;
        }
    }

    /** Stops decoding for good and drops pending messages. */
    public void quit() {
        quit = true;
        removeCallbacksAndMessages(null);
    }
}
