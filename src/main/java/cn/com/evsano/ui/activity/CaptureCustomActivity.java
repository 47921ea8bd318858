/*
 * Runs a camera preview on a SurfaceView and hands frames to a CaptureActivityHandler for
 * decoding. When a code is found, it beeps and forwards the text after the first '?' as a "params"
 * extra to EventCheckInResultActivity. Camera setup waits for the surface: onResume creates a new
 * CameraManager and either opens it at once, if the surface still exists, or registers this
 * activity as the SurfaceHolder callback so that surfaceChanged opens it later. initCamera opens
 * the driver, builds the handler and maps the on-screen crop view to camera pixels through
 * updateFramingRect. onPause quits the handler, closes the beep and the camera and resets the
 * torch, so each resume starts again from a closed camera.
 */
package cn.com.evsano.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.com.evsano.R;
import cn.com.evsano.common.util.Logger;
import cn.com.zxing.activity.CaptureActivity;
import cn.com.zxing.camera.CameraManager;
import cn.com.zxing.utils.BeepManager;
import cn.com.zxing.utils.CaptureActivityHandler;
import cn.com.zxing.utils.InactivityTimer;

import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;

import java.io.IOException;
import java.lang.reflect.Field;

/**
 * Scans a QR code with the camera and passes the check-in parameters it carries on to
 * {@link EventCheckInResultActivity}.
 */
public class CaptureCustomActivity extends CaptureActivity implements SurfaceHolder.Callback {

    private static final String TAG = CaptureCustomActivity.class.getSimpleName();
    private CameraManager cameraManager;
    private CaptureActivityHandler captureHandler;
    private InactivityTimer inactivityTimer;
    private BeepManager beepManager;
    SurfaceView previewSurface;
    RelativeLayout containerLayout;
    RelativeLayout cropView;
    ImageView scanLine;
    Button extraButton;
    Button lightButton;
    /**
     * Tracks whether the preview surface exists. surfaceCreated sets it and surfaceDestroyed
     * clears it. onResume and onPause read it to choose between opening the camera directly and
     * waiting for the surface callback.
     */
    private boolean hasSurface = false;
    public static final int REQUEST_CODE = 100;
    /**
     * Mirrors the torch state that torch() toggles and that lightButton shows as its selected
     * state.
     */
    private boolean torchOn;
    /**
     * Crop rectangle in camera-resolution pixels. It stays null until initCamera calls
     * refreshFramingRect, and it is then read through getFramingRect.
     */
    private Rect framingRect = null;

    @Override
    public Handler getHandler() {
        // Returns null before initCamera has built a handler and after onPause has quit it.
        return captureHandler;
    }

    @Override
    public CameraManager getCameraManager() {
        return cameraManager;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.activity_capture_custom);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        lightButton = (Button) findViewById(R.id.capture_light_btn);
        previewSurface = (SurfaceView) findViewById(R.id.capture_preview);
        containerLayout = (RelativeLayout) findViewById(R.id.capture_container);
        cropView = (RelativeLayout) findViewById(R.id.capture_crop_view);
        scanLine = (ImageView) findViewById(R.id.capture_scan_line);

        inactivityTimer = new InactivityTimer(this);
        beepManager = new BeepManager(this);
        // Moves the scan line from the top of its parent down to 90% of the parent's height in 4.5
        // s, then jumps back and repeats without end, because a repeat count of -1 means infinite.
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.9f);
        animation.setDuration(4500);
        animation.setRepeatCount(-1);
        animation.setRepeatMode(Animation.RESTART);
        scanLine.startAnimation(animation);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new CameraManager is made on every resume because onPause closes the driver of the
        // previous one.
        cameraManager = new CameraManager(getApplication());

        // Cleared so that initCamera() builds a fresh handler for the new camera manager.
        captureHandler = null;

        if (hasSurface) {
            // The surface still exists, so no new surface callback will come; init the camera here.
            initCamera(previewSurface.getHolder());
        } else {
            // Install the callback and wait for surfaceChanged() to init the camera.
            previewSurface.getHolder().addCallback(this);
        }

        inactivityTimer.onResume();
    }

    @Override
    protected void onPause() {
        // The handler is quit and released before the camera driver is closed further down.
        if (captureHandler != null) {
            captureHandler.quit();
            captureHandler = null;
        }
        inactivityTimer.onPause();

        beepManager.close();
        cameraManager.closeDriver();
        // Closing the driver turns the torch off.
        torchOn = false;
        lightButton.setSelected(false);
        // The callback is removed only when no surface exists, which means it is still waiting
        // from onResume. When a surface exists, the callback stays registered so that
        // surfaceDestroyed can later clear hasSurface.
        if (!hasSurface) {
            previewSurface.getHolder().removeCallback(this);
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        inactivityTimer.shutdown();
        super.onDestroy();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // A null holder is only logged, and hasSurface is set anyway.
        if (null == holder) {
            Logger.info2(TAG, "*** WARNING *** surfaceCreated() gave us a null surface!");
        }
        if (!hasSurface) {
            hasSurface = true;
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder paramSurfaceHolder) {
        hasSurface = false;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int i, int j, int k) {
        // Can fire more than once per surface; the isOpen() check in initCamera() turns repeats
        // into no-ops.
        initCamera(holder);
    }

    @Override
    public void handleDecode(Result rawResult, Bundle bundle) {
        inactivityTimer.onActivity();
        beepManager.playBeep();
        String content = rawResult.getText();
        String params = content.substring((content.indexOf("?")+1),content.length());// 签到要使用的params
        bundle.putString("params", params);
        Logger.info2(TAG, "url="+content);
        Logger.info2(TAG, "params="+params);
        startActivity(
                new Intent(CaptureCustomActivity.this, EventCheckInResultActivity.class)
                        .putExtras(bundle));
    }

    /**
     * Opens the camera on the given surface and sets up the decode handler and the framing rect.
     * 
     * @param surfaceHolder
     *            The surface object which the camera will draw preview frames into.
     */
    private void initCamera(SurfaceHolder surfaceHolder) {
        if (surfaceHolder == null) {
            throw new IllegalStateException("No SurfaceHolder provided");
        }
        if (cameraManager.isOpen()) {
            Logger.warn(TAG, "initCamera() while already open -- late SurfaceView callback?");
            return;
        }
        try {
            cameraManager.openDriver(surfaceHolder);
            // The handler is built only after openDriver succeeds. A failed open therefore leaves
            // captureHandler null, and restartPreviewAfterDelay then does nothing.
            if (captureHandler == null) {
                captureHandler = new CaptureActivityHandler(this, cameraManager,768);
            }
            // Runs after the driver is open because updateFramingRect reads the camera resolution
            // from cameraManager.
            refreshFramingRect();
        } catch (IOException ioe) {
            Logger.warn(TAG, "IOException", ioe);
            showErrorDialog();
        } catch (RuntimeException e) {
            Logger.warn(TAG, "Unexpected error initializing camera", e);
            showErrorDialog();
        }
    }

    private void showErrorDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.app_name));
        builder.setMessage("相机打开出错，请稍后重试");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                finish();
            }
        });
        builder.show();
    }

    @Override
    public void restartPreviewAfterDelay(long l) {
        if (captureHandler != null) {
            // Posts restart_preview to the handler after l milliseconds. The call is ignored while
            // no handler exists, for example after onPause.
            captureHandler.sendEmptyMessageDelayed(R.id.restart_preview, l);
        }
    }

    @Override
    public Rect getFramingRect() {
        // / 裁剪的边框
        return framingRect;
    }

    @Override
    public void setFramingRect(Rect rect) {
        // / 裁剪的边框
        this.framingRect = rect;
    }

    @Override
    public void refreshFramingRect() {
        // / 裁剪的边框
        updateFramingRect();
    }

    @Override
    public void updateFramingRect() {
        // Maps the crop view's window box to camera pixels. Horizontal values are scaled by camera
        // y / container width and vertical ones by camera x / container height, multiplying before
        // the integer division. Example: camera 1280x720, container 1080x1920, crop view at left
        // 240, top 600, size 600x600 gives left 720*240/1080=160, top 1280*600/1920=400, width and
        // height 400, so Rect(160,400,560,800). If the container has width or height 0, the
        // division throws ArithmeticException, and initCamera catches it as a RuntimeException.
        int rectLeft_split = 0;// 距离屏幕左边距离
        int rectTop_split = 0;// 距离屏幕顶边距离
        int rectRight_split = 0;// 距离屏幕右边距离
        int rectBottom_split = 0;// 距离屏幕底边距离
        int realHeight = cameraManager.getCameraResolution().y;
        int realWidth = cameraManager.getCameraResolution().x;
        int[] location = new int[2];
        cropView.getLocationInWindow(location);
        rectLeft_split = location[0];
        // Subtracts the status bar height from the window y. getStatusBarHeight returns 0 when its
        // lookup fails, and then nothing is subtracted.
        rectTop_split = location[1] - getStatusBarHeight();
        int width = cropView.getWidth();// 扫码识别框的像素宽
        int height = cropView.getHeight();// 扫码识别框的像素高
        int containerWidth = containerLayout.getWidth();// 整个布局的像素宽
        int containerHeight = containerLayout.getHeight();// 整个布局的像素高

        // 按照比例切图
        rectLeft_split = realHeight * rectLeft_split / containerWidth;
        rectTop_split = realWidth * rectTop_split / containerHeight;
        width = realHeight * width / containerWidth;
        height = realWidth * height / containerHeight;
        rectRight_split = rectLeft_split + width;
        rectBottom_split = rectTop_split + height;
        framingRect = new Rect(rectLeft_split, rectTop_split, rectRight_split, rectBottom_split);// 切图后实际像素信息
    }

    private int getStatusBarHeight() {
        // Looks up the status_bar_height dimension id in com.android.internal.R$dimen by
        // reflection and converts it to pixels with getDimensionPixelSize. Any exception is
        // printed and 0 is returned.
        Class<?> c = null;
        Object obj = null;
        Field field = null;
        int x = 0, sbar = 0;
        try {
            c = Class.forName("com.android.internal.R$dimen");
            obj = c.newInstance();
            field = c.getField("status_bar_height");
            x = Integer.parseInt(field.get(obj).toString());
            sbar = getResources().getDimensionPixelSize(x);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return sbar;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void decodePic(View view) {
    }

    @Override
    public void torch(View view) {
        // Switches the light, the button's selected state and torchOn together, so the three stay
        // in step.
        if (torchOn) {
            cameraManager.setTorch(false);
            lightButton.setSelected(false);
        } else {
            cameraManager.setTorch(true);
            lightButton.setSelected(true);
        }
        torchOn = !torchOn;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 解码
     */
    @Override
    public Result decodeBitmap(Bitmap bitmap) {
        // Decodes a bitmap outside the camera pipeline. The pixels are binarized with
        // HybridBinarizer and passed to MultiFormatReader's default formats. A ReaderException
        // means no code was found and yields null. The finally block resets the reader on both
        // paths.
        MultiFormatReader qrCodeReader = new MultiFormatReader();
        Result result = null;
        int imgWidth = bitmap.getWidth();
        int imgHeight = bitmap.getHeight();
        // One int per pixel, because getPixels writes ARGB rows with a stride of imgWidth into
        // this array.
        int[] pixels = new int[imgWidth * imgHeight];

        bitmap.getPixels(pixels, 0, imgWidth, 0, 0, imgWidth, imgHeight);
        RGBLuminanceSource source = new RGBLuminanceSource(imgWidth, imgHeight, pixels);
        if (source != null) {
            // 二进制图片
            BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(source));
            try {
                // 解码
                result = qrCodeReader.decodeWithState(binaryBitmap);
            } catch (ReaderException e) {
                return result;
            } finally {
                qrCodeReader.reset();
            }
        }
        return result;
    }
}
