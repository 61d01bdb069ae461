// Stand-in for the Baidu face liveness SDK's FaceLivenessActivity: with no valid licence it opens no camera and ends in failure.
package com.baidu.idl.face.platform.ui;

import android.app.Activity;
import android.os.Bundle;

import com.baidu.idl.face.platform.FaceStatusEnum;

import java.util.HashMap;

public class FaceLivenessActivity extends Activity {
    protected boolean mIsCompletion = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onLivenessCompletion(FaceStatusEnum.Error_LicenseNotSuccess, "license is not valid", null);
        finish();
    }

    public void onLivenessCompletion(FaceStatusEnum status, String message, HashMap<String, String> base64ImageMap) {
    }
}
