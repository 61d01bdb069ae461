// Stand-in for the Baidu face liveness SDK's FaceDetectActivity: with no valid licence it opens no camera and ends in failure.
package com.baidu.idl.face.platform.ui;

import android.app.Activity;
import android.os.Bundle;

import com.baidu.idl.face.platform.FaceStatusEnum;

import java.util.HashMap;

public class FaceDetectActivity extends Activity {
    protected boolean mIsCompletion = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onDetectCompletion(FaceStatusEnum.Error_LicenseNotSuccess, "license is not valid", null);
        finish();
    }

    public void onDetectCompletion(FaceStatusEnum status, String message, HashMap<String, String> base64ImageMap) {
    }
}
