/*
 * Liveness check screen that, on a completed OK result, returns the best cropped face image as the
 * "best_image" extra with RESULT_OK. Timeouts show a retry toast and finish with no result. Any
 * other status leaves the screen open.
 */
package com.meltelix.platform.flyControl.ui.face;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.baidu.idl.face.platform.FaceStatusEnum;
import com.baidu.idl.face.platform.ui.FaceLivenessActivity;

import app.toast.ToastKt;

import java.util.HashMap;

/**
 * 活体检测界面
 */
public class FaceLivenessExpActivity extends FaceLivenessActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void onLivenessCompletion(FaceStatusEnum status, String message,
                                     HashMap<String, String> base64ImageCropMap) {
        super.onLivenessCompletion(status, message, base64ImageCropMap);
        // 检测成功
        if (status == FaceStatusEnum.OK && mIsCompletion) {
            ToastKt.showToast("人脸识别成功");
            // A null crop map finishes with no result set.
            if (base64ImageCropMap == null) {
                finish();
                return;
            }
            // 获取抠图图像
            String bestImage = base64ImageCropMap.get("bestImage" + 0);
            // When the image is empty, no result is set, but the method still reaches finish
            // below.
            if (!TextUtils.isEmpty(bestImage)) {
                Intent intent = new Intent();
                intent.putExtra("best_image", bestImage);
                setResult(RESULT_OK, intent);
            } else {
                // 错误提示
                ToastKt.showToast("活体检测失败，请重试");
            }
        } else if (status == FaceStatusEnum.Error_DetectTimeout ||
                status == FaceStatusEnum.Error_LivenessTimeout ||
                status == FaceStatusEnum.Error_Timeout) {
            // 错误提示
            ToastKt.showToast("活体检测失败，请重试");

        } else {
            // Statuses other than OK-with-completion and the three timeouts return here without
            // finishing, so the screen stays open.
            return;
        }

        // Reached after a success, with or without an image, and after a timeout.
        finish();
    }

}
