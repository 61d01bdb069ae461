/*
 * Collects a pilot's identity details, runs a face liveness check and submits both to the server.
 * All button clicks go through onClick. The face row asks for permissions, configures the face SDK
 * and opens the liveness screen. The issuer row shows a dictionary picker, and submit validates
 * the form. The shared requestParams object gathers values across these steps: the liveness result
 * adds the photo, the picker adds the issuer, and submit adds the typed fields before sending
 * everything through the view model. The SDK is initialised once in initView, ahead of the
 * per-launch configuration done in configureFaceSdk.
 */
package com.meltelix.platform.flyControl.ui.identity

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.RelativeLayout
import com.baidu.idl.face.platform.FaceSDKManager
import com.baidu.idl.face.platform.LivenessTypeEnum
import com.google.gson.JsonObject
import com.meltelix.platform.flyControl.R
import com.meltelix.platform.flyControl.base.BaseResponse
import com.meltelix.platform.flyControl.ui.face.FaceLivenessExpActivity
import com.meltelix.platform.flyControl.widget.MediumBoldEditView
import com.meltelix.platform.flyControl.widget.MediumBoldTextView
import app.base.ResponseObserver
import app.ui.base.BaseActivity
import app.dict.DictLoader
import app.face.FaceConfig2
import app.face.FaceViewModel
import app.picker.option.OptionPicker
import app.util.SpStore
import app.toast.ToastKt.showToast
import app.viewmodel.ViewModelKt.createViewModel
import com.tbruyelle.rxpermissions2.RxPermissions

class UserIdentityActivity : BaseActivity(), View.OnClickListener {
    private lateinit var mViewModel: FaceViewModel

    /**
     * Passed to the SDK as its random-order flag; nothing here changes it, so it stays false.
     */
    private var livenessRandom = false

    /**
     * Request body built up over the screen's lifetime and reused across submit attempts, so
     * values added by earlier steps stay until replaced or removed.
     */
    private val requestParams = JsonObject()

    /**
     * Liveness actions handed to the SDK config; the same list instance is refilled on every
     * configuration.
     */
    private val livenessTypes = ArrayList<LivenessTypeEnum>()

    override fun getLayoutId(): Int {
        return R.layout.activity_user_identity
    }

    override fun initView() {
        initFaceSdk()

        mViewModel = createViewModel(this, FaceViewModel::class.java)
    }

    override fun initData() {
        findViewById<RelativeLayout>(R.id.rl_face_recognition).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.rl_certificate_unit).setOnClickListener(this)
        findViewById<MediumBoldTextView>(R.id.tv_submit).setOnClickListener(this)
    }

    private fun initFaceSdk() {
        FaceSDKManager.getInstance().initialize(this, FaceConfig2.appName, FaceConfig2.licenseName)
    }

    /**
     * 活体参数设置
     */
    private fun configureFaceSdk() {
        // Cleared first so opening liveness several times still leaves exactly one Eye entry.
        livenessTypes.clear()
        // 可支持多动作活体
        livenessTypes.add(LivenessTypeEnum.Eye)

        val faceConfig = FaceSDKManager.getInstance().faceConfig
        faceConfig.livenessTypeList = livenessTypes
        // 设置活体动作是否随机
        faceConfig.isLivenessRandom = livenessRandom
        // 最小光照阈值
        faceConfig.setBrightnessValue(40f)
        // 裁剪人脸大小
        faceConfig.setCropFaceValue(400)
        // 人脸yaw、pitch、roll角度阈值
        faceConfig.setHeadPitchValue(10)
        faceConfig.setHeadRollValue(10)
        faceConfig.setHeadYawValue(10)
        // 最小检测人脸（在图片人脸能够被检测到最小值）
        faceConfig.setMinFaceSize(200)
        // 非人脸阈值配置
        faceConfig.setNotFaceValue(0.6f)
        // 人脸模糊度阈值配置
        faceConfig.setBlurnessValue(0.5f)
        // 人脸遮挡阈值配置
        faceConfig.setOcclusionValue(0.5f)
        // 是否进行质量检测
        faceConfig.setCheckFaceQuality(true)
        // 人脸解码线程数
        faceConfig.setFaceDecodeNumberOfThreads(2)

        // Written back on the singleton so these thresholds are in place before startFaceLiveness
        // opens the liveness screen.
        FaceSDKManager.getInstance().faceConfig = faceConfig
    }

    /**
     * 打开活体识别界面
     */
    private fun startFaceLiveness() {
        // Configured on every launch; request code 1 is the value onActivityResult checks.
        configureFaceSdk()
        startActivityForResult(Intent(this, FaceLivenessExpActivity::class.java), 1)
    }

    /**
     * 提交信息
     */
    private fun submitIdentity() {
        val affiliated = findViewById<MediumBoldEditView>(R.id.et_company).text.toString().trim()
        // Fields are checked in screen order. The first blank one, after trimming, shows its
        // prompt and stops the submission, so nothing is sent.
        if (affiliated.isEmpty()) {
            showToast("请输入所属单位")
            return
        }
        val realName = findViewById<MediumBoldEditView>(R.id.et_name).text.toString().trim()
        if (realName.isEmpty()) {
            showToast("请输入真实姓名")
            return
        }
        val idCard = findViewById<MediumBoldEditView>(R.id.et_id_num).text.toString().trim()
        if (idCard.isEmpty()) {
            showToast("请输入身份证号")
            return
        }
        // The face label acts as the marker that liveness has been completed: onActivityResult
        // sets it only when a non-empty image arrives, and a face-error reply clears it again.
        val face = findViewById<MediumBoldTextView>(R.id.tv_face_state).text.toString().trim()
        if (face.isEmpty()) {
            showToast("请先进行人脸识别")
            return
        }
        // This label is filled by the issuer picker; the issuer value itself is already in
        // requestParams.
        val unit = findViewById<MediumBoldTextView>(R.id.tv_certificate_unit).text.toString().trim()
        if (unit.isEmpty()) {
            showToast("请选择发证单位")
            return
        }
        val certificate = findViewById<MediumBoldEditView>(R.id.et_certificate_num).text.toString().trim()
        if (certificate.isEmpty()) {
            showToast("请输入证件编号")
            return
        }
        // addProperty replaces existing keys, so resubmitting after an error overwrites the
        // earlier text values instead of adding new ones.
        requestParams.addProperty("idCardNo", idCard)
        requestParams.addProperty("name", realName)
        requestParams.addProperty("uavLicenseNumber", certificate)
        requestParams.addProperty("company", affiliated)

        mViewModel.detectFace(requestParams)
                .subscribe(object : ResponseObserver<BaseResponse<Any>>() {
                    override fun onNext(t: BaseResponse<Any>) {
                        super.onNext(t)
                        // Code 0 means success: the cached user, if one is stored, is marked
                        // verified and saved back, then the result screen replaces this one.
                        if (t.code == 0) {
                            // 更新实名状态
                            val userInfo = SpStore.instance.userInfo
                            userInfo?.let {
                                it.pilotIsVerified = true
                                SpStore.instance.userInfo = it
                            }

                            startActivity(Intent(this@UserIdentityActivity, IdentityResultActivity::class.java))
                            finish()
                        } else {
                            // Codes from 222001 to 223131 clear the face label and drop the photo,
                            // which forces a new liveness check before the next submit. Any other
                            // code shows the server message.
                            showToast(if (t.code in 222001..223131) {
                                findViewById<MediumBoldTextView>(R.id.tv_face_state).text = ""
                                requestParams.remove("photo")
                                "采集的人脸异常，请重新识别"
                            } else {
                                t.message.toString()
                            })
                        }
                    }
                })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful return from request 1 with data counts. A cancelled or empty result
        // leaves the earlier face state and photo untouched.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK && data != null) {
            // The image arrives as a Base64 string under best_image and is sent unchanged as
            // photo.
            val base64 = data.extras?.getString("best_image")
            if (!base64.isNullOrEmpty()) {
                findViewById<MediumBoldTextView>(R.id.tv_face_state).text = "已识别"
                requestParams.addProperty("photo", base64)
            }

        }
    }

    @SuppressLint("CheckResult")
    override fun onClick(view: View?) {
        if (view == findViewById<RelativeLayout>(R.id.rl_face_recognition)) {
            // With RxPermissions, granted is true only when all three permissions are granted, so
            // a single denial means the liveness screen never opens.
            RxPermissions(this)
                    .request(Manifest.permission.CAMERA,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_PHONE_STATE)
                    .subscribe { granted ->
                        if (granted) startFaceLiveness()
                    }


        }
        if (view == findViewById<RelativeLayout>(R.id.rl_certificate_unit)) {
            // The picker appears only when the loader returns items for this key. The chosen
            // item's text is shown and its value is stored as uavLicenseIssuer.
            DictLoader.loadDictItems("uav_driving_license_issuer")?.let {
                OptionPicker.Companion().showList(this, it) { index, item ->
                    findViewById<MediumBoldTextView>(R.id.tv_certificate_unit).text = item.text
                    requestParams.addProperty("uavLicenseIssuer", item.value)
                }
            }
        }
        if (view == findViewById<MediumBoldTextView>(R.id.tv_submit)) {
            submitIdentity()
        }


    }


}
