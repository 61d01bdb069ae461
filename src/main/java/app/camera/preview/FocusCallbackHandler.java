/*
 * Forwards a camera autofocus result to an Android Handler as a single message, with the success
 * flag boxed as its obj. setHandler has to be called again before each autofocus request, since
 * the handler is dropped after one callback.
 */
package app.camera.preview;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

public class FocusCallbackHandler implements Camera.AutoFocusCallback {
    public static final String TAG = FocusCallbackHandler.class.getSimpleName();
    public Handler handler;
    public int focusMessageId;

    public void setHandler(Handler handler, int focusMessageId) {
        this.handler = handler;
        this.focusMessageId = focusMessageId;


    }

    // 对焦结果延迟 1.5 秒回传，回传后清除 handler，只通知一次
    @Override
    public void onAutoFocus(boolean success, Camera camera) {
        if (this.handler != null) {
            Message message = this.handler.obtainMessage(this.focusMessageId, success);
            this.handler.sendMessageDelayed(message, 1500L);
            this.handler = null;
        } else {
            // Reached when a callback arrives before setHandler or after the one message has
            // already been sent.
            Log.d(TAG, "Got auto-focus callback, but no handler for it");
        }

    }
}
