// Stand-in for cn.com.zxing.camera.CameraManager of the cn.com.zxing capture module. There is no
// camera device here: it only records whether the driver is open.
package cn.com.zxing.camera;

import android.content.Context;
import android.graphics.Point;
import android.view.SurfaceHolder;

import java.io.IOException;

public class CameraManager {

    /** The preview size of the stand-in camera. */
    private static final int PREVIEW_WIDTH = 1280;
    private static final int PREVIEW_HEIGHT = 720;

    private boolean open;

    public CameraManager(Context context) {
    }

    public synchronized boolean isOpen() {
        return open;
    }

    public synchronized void openDriver(SurfaceHolder holder) throws IOException {
        if (holder == null) {
            throw new IOException("No preview surface");
        }
        open = true;
    }

    public synchronized void closeDriver() {
        open = false;
    }

    /**
     * Always 1280 by 720 in this stub, unlike the ZXing CameraManager, which reports the preview
     * size chosen from the camera's supported sizes.
     */
    public Point getCameraResolution() {
        return new Point(PREVIEW_WIDTH, PREVIEW_HEIGHT);
    }

    /** The stand-in camera has no flash. */
    public void setTorch(boolean on) {
    }
}
