/*
 * Runs a login screen that uses a phone number and an SMS code. Text changes in the phone and code
 * fields decide which buttons are enabled, and every tap goes through one click handler.
 * Requesting a code calls the view model; on a zero response code it starts a one-second Handler
 * countdown, and the shared counting flag keeps the code button disabled while it runs. A login
 * tap sends trimmed values to the view model, whose login status LiveData opens the main screen on
 * success. The countdown runnable reposts itself until the count reaches zero, and onDestroy
 * removes it.
 */
package com.meltelix.platform.flyControl.ui.login

import android.content.Intent
import android.os.Handler
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import androidx.lifecycle.Observer
import app.base.ResponseObserver
import app.ui.base.BaseActivity
import app.ui.rounded.RoundedDrawable
import app.model.holder.CodeHolder
import app.ui.login.LoginViewModel
import app.util.AgreementLauncher
import app.util.DisplayUtils
import app.toast.ToastKt.showToast
import app.viewmodel.ViewModelKt.createViewModel
import com.jakewharton.rxbinding3.widget.textChanges
import com.meltelix.platform.flyControl.R
import com.meltelix.platform.flyControl.base.BaseResponse
import com.meltelix.platform.flyControl.ui.main.MainActivity
import com.meltelix.platform.flyControl.widget.MediumBoldEditView
import com.meltelix.platform.flyControl.widget.MediumBoldTextView
import cc.shinichi.library.tool.ui.ToastUtil
import io.reactivex.Observable
import org.greenrobot.eventbus.EventBus

class VerifyCodeLoginActivity : BaseActivity(), View.OnClickListener {
    
    private lateinit var viewModel: LoginViewModel
    
    /**
     * True while a countdown is running; the text-change handler reads it so that typing cannot
     * re-enable the code button mid-countdown.
     */
    private var counting = false
    private val handler = Handler()
    private var countdown = 60
    /**
     * Each tick shows the current count, reposts itself one second later, then decrements.
     * Starting from 60, the label reads 60s down to 1s, and the tick that finds 0 re-enables the
     * button about 60 seconds after the start.
     */
    private val countdownRunnable = Runnable {
        if (countdown <= 0) {
            counting = false
            findViewById<MediumBoldTextView>(R.id.tv_get_verify_code).run {
                isEnabled = true
                setText("获取验证码")
            }
        } else {
            scheduleCountdown()
            countdown--
        }
    }
    
    override fun getLayoutId() = R.layout.activity_verify_code_login
    
    override fun initView() {
        viewModel = createViewModel(this, LoginViewModel::class.java)
        // Only a true status is acted on; a false one leaves the user on this screen.
        viewModel.loginStatus.observe(this, Observer { success ->
            if (success) {
                showToast("登录成功")
                startActivity(Intent(this, MainActivity::class.java))
                finish()
            }
        })
    }
    
    override fun initData() {
        findViewById<ImageView>(R.id.iv_login_wx).background = RoundedDrawable.Builder().run {
            setCircle(true)
            setStrokeWidth(DisplayUtils.dpToPx(1f).toFloat())
            setColors(intArrayOf(0xFFCBCBCB.toInt()))
            build()
        }
        findViewById<MediumBoldTextView>(R.id.tv_login).setOnClickListener(this)
        findViewById<MediumBoldTextView>(R.id.tv_psw_login).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_login_wx).setOnClickListener(this)
        findViewById<MediumBoldTextView>(R.id.tv_get_verify_code).setOnClickListener(this)
        findViewById<MediumBoldTextView>(R.id.tv_agreement).setOnClickListener(this)
        
        val phoneChanges = findViewById<MediumBoldEditView>(R.id.et_phone).textChanges()
        val codeChanges = findViewById<MediumBoldEditView>(R.id.et_verify_code).textChanges()
        
        // combineLatest emits once both fields have emitted, and textChanges emits the current
        // text on subscription, so button states are set at once and again after every edit in
        // either field.
        Observable.combineLatest(phoneChanges, codeChanges, TrimmedPairCombiner)
            .subscribe(object : ResponseObserver<Array<String>>() {
                
                override fun onNext(t: Array<String>) {
                    // Login needs exactly 11 characters after trimming plus any non-empty code, so
                    // a phone entry with surrounding spaces still passes if its trimmed length is
                    // 11.
                    findViewById<MediumBoldTextView>(R.id.tv_login).isEnabled =
                        t[0].length == 11 && t[1].length > 0
                    findViewById<MediumBoldTextView>(R.id.tv_get_verify_code).isEnabled =
                        t[0].length == 11 && !counting
                }
            })
    }
    
    private fun scheduleCountdown() {
        findViewById<MediumBoldTextView>(R.id.tv_get_verify_code).text = "${countdown}s"
        handler.postDelayed(countdownRunnable, 1000)
    }
    
    override fun onBackPressed() {
        
        EventBus.getDefault().post(CodeHolder(0))
        
        super.onBackPressed()
    }
    
    
    override fun onClick(v: View?) {
        
        // The branches are independent checks rather than else-ifs, and only the login branch
        // returns early.
        if (v == findViewById<MediumBoldTextView>(R.id.tv_psw_login)) {
            startActivity(Intent(this, PswLoginActivity::class.java))
            finish()
        }
        
        if (v == findViewById<MediumBoldTextView>(R.id.tv_login)) {
            
            if (!findViewById<CheckBox>(R.id.cbx_agree_privacy_agreement).isChecked) {
                ToastUtil.getInstance()._short(this, "请先查看并同意《用户协议及隐私声明》")
                return
            }
            
            val phone = findViewById<MediumBoldEditView>(R.id.et_phone).text.toString()
            val code = findViewById<MediumBoldEditView>(R.id.et_verify_code).text.toString()
            
            viewModel.loginByPhone(phone.trim(), code.trim())
            
        }
        
        if (v == findViewById<ImageView>(R.id.iv_login_wx)) {
            startActivity(Intent(this, WeiChatBindActivity::class.java))
            finish()
        }
        
        if (v == findViewById<MediumBoldTextView>(R.id.tv_get_verify_code)) {
            
            // Focus moves to the code field before the request is sent, whatever its outcome.
            findViewById<MediumBoldEditView>(R.id.et_verify_code).requestFocus()
            val telephone = findViewById<MediumBoldEditView>(R.id.et_phone).text.toString()
            viewModel.getPhoneCode(telephone.trim(), "login_or_register")
                .subscribe(object : ResponseObserver<BaseResponse<Any>>() {
                    override fun onNext(t: BaseResponse<Any>) {
                        super.onNext(t)
                        // Only a zero code starts the countdown; any other response leaves the
                        // button enabled for another try.
                        if (t.code == 0) {
                            showToast("获取验证码成功")
                            beginCountdown()
                        }
                    }
                })
        }
        
        if (v == findViewById<MediumBoldTextView>(R.id.tv_agreement)) {
            AgreementLauncher.openUserAgreement(this)
        }
    }
    
    override fun onDestroy() {
        super.onDestroy()
        // Removes a pending tick so the runnable does not run after the activity is destroyed.
        handler.removeCallbacks(countdownRunnable)
    }
    
    private fun beginCountdown() {
        findViewById<MediumBoldTextView>(R.id.tv_get_verify_code).isEnabled = false
        countdown = 60
        counting = true
        // Clearing pending ticks first keeps a single chain running, so a repeat success restarts
        // the count at 60 instead of ticking twice per second.
        handler.removeCallbacks(countdownRunnable)
        handler.post(countdownRunnable)
    }
}
