// Stand-in for the Baidu face liveness SDK's FaceConfig: holds the settings the app makes.
package com.baidu.idl.face.platform;

import java.util.List;

public class FaceConfig {
    private List<LivenessTypeEnum> livenessTypeList;
    private boolean livenessRandom, checkFaceQuality;
    private float brightnessValue, notFaceValue, blurnessValue, occlusionValue;
    private int cropFaceValue, headPitchValue, headRollValue, headYawValue, minFaceSize, faceDecodeNumberOfThreads;

    public List<LivenessTypeEnum> getLivenessTypeList() { return livenessTypeList; }
    public void setLivenessTypeList(List<LivenessTypeEnum> list) { livenessTypeList = list; }
    public boolean isLivenessRandom() { return livenessRandom; }
    public void setLivenessRandom(boolean random) { livenessRandom = random; }
    public void setBrightnessValue(float value) { brightnessValue = value; }
    public void setCropFaceValue(int value) { cropFaceValue = value; }
    public void setHeadPitchValue(int value) { headPitchValue = value; }
    public void setHeadRollValue(int value) { headRollValue = value; }
    public void setHeadYawValue(int value) { headYawValue = value; }
    public void setMinFaceSize(int value) { minFaceSize = value; }
    public void setNotFaceValue(float value) { notFaceValue = value; }
    public void setBlurnessValue(float value) { blurnessValue = value; }
    public void setOcclusionValue(float value) { occlusionValue = value; }
    public void setCheckFaceQuality(boolean check) { checkFaceQuality = check; }
    public void setFaceDecodeNumberOfThreads(int threads) { faceDecodeNumberOfThreads = threads; }
}
