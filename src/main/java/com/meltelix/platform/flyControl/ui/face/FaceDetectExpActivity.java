/*
 * Face capture screen that keeps the base detection flow and adds toasts: a success toast when
 * detection completes with OK, and a timeout toast for the three timeout statuses.
 */
package com.meltelix.platform.flyControl.ui.face;

import android.os.Bundle;

import com.baidu.idl.face.platform.FaceStatusEnum;
import com.baidu.idl.face.platform.ui.FaceDetectActivity;

import app.toast.ToastKt;

import java.util.HashMap;

public class FaceDetectExpActivity extends FaceDetectActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void onDetectCompletion(FaceStatusEnum status, String message,
                                   HashMap<String, String> base64ImageCropMap) {
        // The base handling runs first. Success also needs mIsCompletion to be set; any status
        // other than OK or the three timeouts shows nothing.
        super.onDetectCompletion(status, message, base64ImageCropMap);
        // 检测成功
        if (status == FaceStatusEnum.OK && mIsCompletion) {
            ToastKt.showToast("人脸图像采集-采集成功");
        } else if (status == FaceStatusEnum.Error_DetectTimeout ||
                status == FaceStatusEnum.Error_LivenessTimeout ||
                status == FaceStatusEnum.Error_Timeout) {
            ToastKt.showToast("人脸图像采集-采集超时");
        }

    }
}
