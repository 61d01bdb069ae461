/*
 * Opens the camera once the preview surface exists and runs a loop of one-shot frames: each frame
 * is decoded inside the framing square, first as delivered and then turned, and a miss asks for
 * the next frame. Autofocus repeats alongside through handler. A hit or the surface going away
 * stops both loops and closes the camera.
 */
package com.meltelix.platform.flyControl.ui.zxing;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.meltelix.platform.flyControl.R;
import com.meltelix.platform.flyControl.ui.zxing.view.ViewfinderView;

import app.camera.preview.CameraManager;
import app.camera.preview.CroppedYuvSource;
import app.ui.scan.ViewfinderResultPointCallback;

import java.io.IOException;
import java.util.EnumMap;
import java.util.Map;

/**
 * Scans a bar code or QR code and returns its text as the "result" extra with RESULT_OK. Frames are
 * decoded on the thread they arrive on, one at a time, until one holds a code.
 */
public final class MipcaActivityCapture extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback, Handler.Callback {
    private static final int MSG_FOCUS = 1;

    /**
     * Main-looper handler with this activity as callback, so refocus runs on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper(), this);
    /**
     * One reader serves every frame; since each frame is requested only after the last one is
     * done, its calls never overlap.
     */
    private final MultiFormatReader reader = new MultiFormatReader();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before the surface callback, which reads CameraManager.get(); only the first
        // init in the process takes effect.
        CameraManager.init(this);
        setContentView(R.layout.activity_mipca_capture);
        ViewfinderView viewfinderView = findViewById(R.id.viewfinder_view);
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.NEED_RESULT_POINT_CALLBACK, new ViewfinderResultPointCallback(viewfinderView));
        reader.setHints(hints);
        ((SurfaceView) findViewById(R.id.preview_view)).getHolder().addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        CameraManager manager = CameraManager.get();
        try {
            manager.openDriver(holder);
        } catch (IOException e) {
            manager.closeDriver();
            finish();
            return;
        }
        manager.requestPreviewFrame(this);
        manager.requestAutoFocus(handler, MSG_FOCUS);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // A queued refocus is dropped before the camera closes.
        handler.removeMessages(MSG_FOCUS);
        CameraManager.get().closeDriver();
    }

    // FocusCallbackHandler sends MSG_FOCUS 1.5 s after each focus result: focus again.
    @Override
    public boolean handleMessage(Message msg) {
        CameraManager.get().requestAutoFocus(handler, MSG_FOCUS);
        return true;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        CameraManager manager = CameraManager.get();
        Point size = manager.getPreviewSize();
        Rect rect = manager.getFramingRectInPreview();
        Result result = decode(data, size.x, size.y, rect.left, rect.top, rect.width());
        // The preview is shown turned by 90 degrees, so a bar code level on screen stands upright in
        // the frame: the turned frame is tried too.
        if (result == null) {
            // Width and height swap, and so do the centered square's offsets; e.g. a 1920x1080
            // frame with its square at 622,202 is tried as 1080x1920 at 202,622.
            result = decode(rotate(data, size.x, size.y), size.y, size.x, rect.top, rect.left, rect.width());
        }
        if (result == null) {
            manager.requestPreviewFrame(this);
            return;
        }
        // Both loops stop: no refocus stays queued, and the camera closes before the result is
        // returned.
        handler.removeMessages(MSG_FOCUS);
        manager.closeDriver();
        setResult(RESULT_OK, new Intent().putExtra("result", result.getText()));
        finish();
    }

    private Result decode(byte[] data, int width, int height, int left, int top, int side) {
        try {
            return reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(
                    new CroppedYuvSource(data, width, height, left, top, side, side))));
        } catch (ReaderException e) {
            return null;
        } finally {
            // reset runs after every attempt, hit or miss, so the next frame starts with fresh
            // reader state.
            reader.reset();
        }
    }

    // Turns the luminance plane clockwise: the result is height wide and width high.
    private static byte[] rotate(byte[] data, int width, int height) {
        // Only the first width*height bytes are copied, the Y plane of the default NV21 preview
        // format; decoding needs luminance alone.
        byte[] rotated = new byte[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Pixel (x, y) lands in row x, column height-1-y; e.g. with width 4 and height 2,
                // the top-left pixel goes to index 1, the end of the new first row.
                rotated[x * height + height - 1 - y] = data[y * width + x];
            }
        }
        return rotated;
    }
}
