// Stand-in for the Baidu face liveness SDK's LivenessTypeEnum (the action the app asks for).
package com.baidu.idl.face.platform;

public enum LivenessTypeEnum {
    Eye
}
