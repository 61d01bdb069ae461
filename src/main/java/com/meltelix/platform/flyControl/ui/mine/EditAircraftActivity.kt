/*
 * Adds a new aircraft or shows an existing one read-only, depending on whether a UavBean arrived
 * in the "NavBean" extra. In add mode the four text fields are watched together so the submit
 * button is enabled only when all are filled, and a scan result can fill them through a barcode
 * lookup. A successful submit returns RESULT_OK to the caller so its list can reload.
 */
package com.meltelix.platform.flyControl.ui.mine

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.view.View
import app.base.ResponseObserver
import app.ui.base.BaseActivity
import app.uav.UavViewModel
import app.viewmodel.ViewModelKt.createViewModel
import com.meltelix.platform.flyControl.R
import com.meltelix.platform.flyControl.base.BaseResponse
import com.meltelix.platform.flyControl.net.bean.UavBean
import com.meltelix.platform.flyControl.ui.zxing.MipcaActivityCapture
import com.google.gson.JsonObject
import com.jakewharton.rxbinding3.widget.textChanges
import com.tbruyelle.rxpermissions2.RxPermissions
import io.reactivex.Observable
import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.activity_edit_aircraft.*

class EditAircraftActivity : BaseActivity(), View.OnClickListener {

    lateinit var viewModel: UavViewModel

    // Null in add mode; set from the "NavBean" extra written by start.
    var uav: UavBean ? = null
    var editMode = false

    // A null bean changes nothing, which lets loadBySerial pass a lookup result without checking
    // it.
    fun fillFields(bean: UavBean?) {
        if(bean!=null){
            et_vendor.setText(bean.vendor)
            et_model.setText(bean.model)
            et_sn.setText(bean.serialNumber)
            et_name.setText(bean.name)
        }
    }

    override fun getLayoutId() = R.layout.activity_edit_aircraft

    override fun initView() {
        viewModel = createViewModel(this, UavViewModel::class.java)
    }

    override fun initData() {
        tv_scan.setOnClickListener(this)
        tv_next_step.setOnClickListener(this)
        // RxBinding's textChanges emits each field's current text on subscribe, so the
        // combineLatest below overrides this at once with the validator's result, false while any
        // field is empty.
        tv_next_step.setEnabled(true)

        Observable.combineLatest(et_vendor.textChanges(),et_name.textChanges()
        , et_model.textChanges(),et_sn.textChanges(), FormValidator).subscribe(object : ResponseObserver<Boolean>(){
            override fun onNext(res: Boolean) {
                tv_next_step.setEnabled(res)
            }
        })


        // The key matches the extra written by start.
        uav = intent.getSerializableExtra("NavBean") as UavBean?
        editMode = uav!=null
        fillFields(uav)
        // View mode disables editing and hides submit and scan, so only the passed-in values are
        // shown.
        if(editMode){
            et_vendor.setEnabled(false)
            et_name.setEnabled(false)
            et_model.setEnabled(false)
            et_sn.setEnabled(false)
            tv_next_step.setVisibility(View.GONE)
            tv_scan.setVisibility(View.GONE)
        }else{
            et_vendor.setEnabled(true)
            et_name.setEnabled(true)
            et_model.setEnabled(true)
            et_sn.setEnabled(true)
            tv_next_step.setVisibility(View.VISIBLE)
            tv_scan.setVisibility(View.VISIBLE)
        }

    }
    // Only a reply with success == true closes the screen with RESULT_OK; on failure the form
    // stays open with its input.
    fun submitAircraft(params: JsonObject){
        viewModel.addUav(params).subscribe(object : ResponseObserver<BaseResponse<Any>>() {
            override fun onNext(res: BaseResponse<Any>) {
                super.onNext(res)
                if (res.success == true) {
                    setResult(Activity.RESULT_OK)
                    finish()
                }
            }
        })
    }



    fun loadBySerial(serial:String){
        // The text is set after 100 ms, while the lookup starts at once. If the lookup returns a
        // bean first, this delayed set is dropped so the parsed serial stays in et_sn.
        val showSerial = object :Runnable{
            override fun run() {
                et_sn.setText(serial)

            }
        }
        et_sn.postDelayed(showSerial,100)
        viewModel.parseBarCode(serial).subscribe(object : ResponseObserver<BaseResponse<UavBean>>() {
            override fun onNext(res: BaseResponse<UavBean>) {
                super.onNext(res)
                // When data is null the delayed set still runs and fillFields does nothing, so the
                // raw scanned serial ends up in et_sn.
                if (res.data != null) et_sn.removeCallbacks(showSerial)
                fillFields(res.data)
            }
        })

    }
    /**
     * handling scan result
     */
    override protected fun onActivityResult(requestCode:Int, resultCode:Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request code 100 is the scanner started from onClick; a missing bundle, a non-OK result
        // or a null or empty "result" string is ignored.
        if (null != data) { // 处理扫描结果（在界面上显示）
            if (requestCode == 100) {
                val bundle = data.getExtras()
                if (bundle == null) {
                    return
                }
                if (resultCode == Activity.RESULT_OK) {
                    val code = bundle.getString("result")
                    if(code.isNullOrEmpty()){
                        return
                    }
                    loadBySerial(code)
                }
            }
        }
    }

    // The permission subscription's Disposable is not kept, which this lint suppression covers.
    @SuppressLint("CheckResult")
    override fun onClick(v: View?) {
        if(v==tv_scan){
            // Camera and storage permissions are requested; only when all are granted is the
            // scanner started with request code 100.
            RxPermissions(this).request(
                    Manifest.permission.CAMERA,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE).subscribe(object : Consumer<Boolean> {
                override fun accept(granted: Boolean) {
                    if (!granted) return
                    val intent = Intent()
                    intent.setClass(this@EditAircraftActivity, MipcaActivityCapture::class.java)
                    startActivityForResult(intent, 100)
                }
            })

        }
        // Values are trimmed before sending, so a field containing only spaces passes
        // FormValidator but is submitted as an empty string.
        if(v==tv_next_step){
            val params = JsonObject()
            params.addProperty("vendor", et_vendor.text.toString().trim())
            params.addProperty("name", et_name.text.toString().trim())
            params.addProperty("model", et_model.text.toString().trim())
            params.addProperty("serialNumber",et_sn.text.toString().trim())
            submitAircraft(params)
        }
    }

    companion object {
        /**
         * Always passes a bean, so activities opened through here start in view mode.
         */
        fun start(activity: Activity, uavBean: UavBean) {
            val intent = Intent(activity, EditAircraftActivity::class.java)
            intent.putExtra("NavBean", uavBean)
            activity.startActivity(intent)
        }
    }
}
