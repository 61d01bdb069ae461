/*
 * Opens the camera onto a SurfaceHolder, starts its preview and passes on one-shot frame and
 * autofocus requests, all through one process-wide instance made by init. The framing square comes
 * either from the display size, cached on first use, or from the preview size, computed on every
 * call. openDriver must run before the preview-based getters are used.
 */
package app.camera.preview;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * The scanner's back camera, shown in portrait. The framing rect is a centered square of 5/8 of the
 * short side, on the screen and likewise in the preview frame.
 */
public final class CameraManager {
    /**
     * Null until init runs, so get returns null before then.
     */
    private static CameraManager cameraManager;

    private final Context context;
    private final FocusCallbackHandler focusCallback = new FocusCallbackHandler();
    private Camera camera;
    private Point previewSize;
    private Rect framingRect;

    private CameraManager(Context context) {
        this.context = context;
    }

    public static void init(Context context) {
        if (cameraManager == null) {
            // Keeps the application context, so no activity is held; later init calls change
            // nothing.
            cameraManager = new CameraManager(context.getApplicationContext());
        }
    }

    public static CameraManager get() {
        return cameraManager;
    }

    public void openDriver(SurfaceHolder holder) throws IOException {
        camera = Camera.open();
        Camera.Size size = camera.getParameters().getPreviewSize();
        previewSize = new Point(size.width, size.height);
        camera.setPreviewDisplay(holder);
        // Turns only what the screen shows; frames given to preview callbacks keep the camera's
        // own orientation.
        camera.setDisplayOrientation(90);
        camera.startPreview();
    }

    public void closeDriver() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    public Rect getFramingRect() {
        if (framingRect == null) {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            // Computed on the first call and kept; for a 1080x2340 screen the side is 1080*5/8 =
            // 675, left (1080-675)/2 = 202 and top (2340-675)/2 = 832.
            framingRect = centeredSquare(metrics.widthPixels, metrics.heightPixels);
        }
        return framingRect;
    }

    public Point getPreviewSize() {
        return previewSize;
    }

    public Rect getFramingRectInPreview() {
        // Needs openDriver first, since previewSize is null until then.
        return centeredSquare(previewSize.x, previewSize.y);
    }

    // The camera may already be closed when a frame or focus request comes late; it is skipped then.
    public void requestPreviewFrame(Camera.PreviewCallback callback) {
        if (camera != null) {
            // Delivers a single frame, so every further frame needs a new call.
            camera.setOneShotPreviewCallback(callback);
        }
    }

    public void requestAutoFocus(Handler handler, int message) {
        if (camera != null) {
            focusCallback.setHandler(handler, message);
            camera.autoFocus(focusCallback);
        }
    }

    private static Rect centeredSquare(int width, int height) {
        int side = Math.min(width, height) * 5 / 8;
        int left = (width - side) / 2;
        int top = (height - side) / 2;
        return new Rect(left, top, left + side, top + side);
    }
}
