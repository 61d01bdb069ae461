/*
 * Drives the first step of a password reset: the user enters a phone number, asks for an SMS code
 * for it with the "reset_password" purpose, then submits the code for checking. Two text streams
 * are combined so the code and next buttons enable themselves from the current input. The
 * isCounting flag links that logic to a Handler-driven 60-second countdown that keeps the code
 * button disabled. The phone is remembered only after a successful code request, and only a
 * successful check opens PswResetActivity with that phone and the typed code, closing this screen.
 */
package com.meltelix.platform.flyControl.ui.login

import android.content.Intent
import android.os.Handler
import android.view.View
import app.base.ResponseObserver
import app.ui.base.BaseActivity
import app.ui.login.LoginViewModel
import app.toast.ToastKt.showToast
import app.viewmodel.ViewModelKt.createViewModel
import com.meltelix.platform.flyControl.R
import com.meltelix.platform.flyControl.base.BaseResponse
import com.google.gson.JsonObject
import com.jakewharton.rxbinding3.widget.textChanges
import io.reactivex.Observable
import io.reactivex.functions.BiFunction
import kotlinx.android.synthetic.main.activity_psw_find.*

class PswFindActivity : BaseActivity(), View.OnClickListener {
    private lateinit var mViewModel : LoginViewModel
    // Null until a code request succeeds. The local val of the same name in onClick shadows it,
    // which is why the assignment uses this@PswFindActivity.
    private var phone : String ?= null
    // True while the countdown runs, so typing a valid phone mid-countdown cannot re-enable the
    // code button.
    private var isCounting = false
    override fun getLayoutId(): Int {
        return R.layout.activity_psw_find
    }

    override fun initView() {
        mViewModel = createViewModel(this, LoginViewModel::class.java)
    }

    override fun initData() {
        tv_get_verify_code.setOnClickListener(this)
        tvBackToLogin.setOnClickListener(this)
        tv_next_step.setOnClickListener(this)
        // re-evaluated whenever the phone or the typed code changes
        Observable.combineLatest(et_phone.textChanges(), et_verify_code.textChanges(), FindInputCombiner)
                .subscribe(object : ResponseObserver<Array<String>>() {
                    override fun onNext(result: Array<String>) {
                        // result[1] is the typed code; next step needs an 11-character phone and
                        // a non-empty code.
                        tv_next_step!!.isEnabled = result[0].length == 11 && result[1].isNotEmpty()
                        // For example, entering an 11-character phone with 30s left keeps the
                        // button disabled; the countdown's end branch re-enables it.
                        tv_get_verify_code.isEnabled = result[0].length == 11 && !isCounting
                    }
                })
    }

    override fun onClick(v: View?) {
        if(v == tv_get_verify_code){
            val phone = et_phone.text.toString().trim()
            mViewModel.getPhoneCode(phone, "reset_password")
                    .subscribe(object : ResponseObserver<BaseResponse<Any>>() {
                        override fun onNext(resp: BaseResponse<Any>) {
                            super.onNext(resp)
                            if (resp.code == 0) {
                                // Stored only after the code was sent; this, not the current field
                                // text, is what gets checked and passed on to the reset screen.
                                this@PswFindActivity.phone = et_phone.text.toString().trim()
                                showToast("获取验证码成功")
                                restartCountdown()
                            }
                        }
                    })
        }
        if(v == tvBackToLogin){
            startActivity(Intent(this, PswLoginActivity::class.java))
            finish()
        }
        if(v == tv_next_step){
            val smsCode = et_verify_code.text.toString().trim()
            val param = JsonObject()
            param.addProperty("phone", phone)
            param.addProperty("smscode", smsCode)
            mViewModel.checkPhone(param)
                    .subscribe(object : ResponseObserver<BaseResponse<Any>>() {
                        override fun onNext(resp: BaseResponse<Any>) {
                            super.onNext(resp)
                            if (resp.code == 0) {
                                startActivity(Intent(this@PswFindActivity, PswResetActivity::class.java).apply {
                                    // Both values are sent again by the reset screen together with
                                    // the new password.
                                    putExtra("phone", phone)
                                    putExtra("smscode", smsCode)
                                })
                                finish()
                            }
                        }
                    })
        }
    }


    // Seconds left; reset to 60 by restartCountdown and lowered once per tick.
    private var countdownSeconds = 60
    private val handler = Handler()
    // Each tick shows the current value and then decrements it, so the label runs from 60s down to
    // 1s. The tick after 1s finds 0 and restores the label. Until then the chain reschedules
    // itself through showCountdownText.
    private val countdownRunnable = object : Runnable {
        override fun run() {
            if (countdownSeconds <= 0) {
                isCounting = false
                // Checked here against the current field text because the combined input stream
                // does not fire when the countdown ends.
                tv_get_verify_code.isEnabled = et_phone.text.toString().trim().length == 11
                tv_get_verify_code.text = "获取验证码"
            } else {
                showCountdownText()
                countdownSeconds--
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops pending ticks so the runnable does not touch views after the activity is gone.
        handler.removeCallbacks(countdownRunnable)
    }

    private object FindInputCombiner  : BiFunction<CharSequence, CharSequence, Array<String>> {
        override fun apply(text1: CharSequence, text2: CharSequence): Array<String> =
                arrayOf(text1.toString().trim(), text2.toString().trim())

    }


    fun showCountdownText() {
        tv_get_verify_code.text = "${countdownSeconds}s"
        handler.postDelayed(countdownRunnable, 1000)
    }

    fun restartCountdown() {
        tv_get_verify_code.isEnabled = false
        countdownSeconds = 60
        isCounting = true
        // Clearing queued ticks first keeps a single chain, so a second successful request
        // restarts at 60 instead of ticking twice per second.
        handler.removeCallbacks(countdownRunnable)
        handler.post(countdownRunnable)
    }
}
