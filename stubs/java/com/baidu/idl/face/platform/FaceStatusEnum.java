// Stand-in for the Baidu face liveness SDK's FaceStatusEnum (the values the app compares, and the licence failure).
package com.baidu.idl.face.platform;

public enum FaceStatusEnum {
    OK,
    Error_Timeout,
    Error_DetectTimeout,
    Error_LivenessTimeout,
    Error_LicenseNotSuccess
}
