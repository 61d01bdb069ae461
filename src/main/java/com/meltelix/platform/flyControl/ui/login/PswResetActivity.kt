/*
 * Completes the password reset begun in PswFindActivity. It uses the phone and SMS code passed as
 * extras, plus a new password typed twice. A combined stream of the two password fields enables
 * the reset button. onClick checks that both entries match and fit the password pattern before
 * sending all three values through resetPassword. On success the screen closes, first opening the
 * password login screen only when SpStore reports no logged-in user.
 */
package com.meltelix.platform.flyControl.ui.login

import android.content.Context
import android.content.Intent
import android.view.View
import android.view.inputmethod.InputMethodManager
import app.base.ResponseObserver
import app.ui.base.BaseActivity
import app.ui.login.LoginViewModel
import app.util.SpStore
import app.toast.ToastKt.showToast
import app.viewmodel.ViewModelKt.createViewModel
import com.meltelix.platform.flyControl.R
import com.meltelix.platform.flyControl.base.BaseResponse
import com.google.gson.JsonObject
import com.jakewharton.rxbinding3.widget.textChanges
import io.reactivex.Observable
import io.reactivex.functions.BiFunction
import kotlinx.android.synthetic.main.activity_psw_set.*

class PswResetActivity  : BaseActivity() , View.OnClickListener{
    // Read from the intent in initView; null if the extra is missing.
    private var phone : String ?= null
    private var smsCode : String ?= null
    private lateinit var mViewModel : LoginViewModel
    override fun getLayoutId(): Int {
        return R.layout.activity_psw_set
    }

    override fun initView() {
        mViewModel = createViewModel(this,LoginViewModel::class.java)
        phone = intent.getStringExtra("phone")
        smsCode = intent.getStringExtra("smscode")
    }

    override fun initData() {
        tv_reset_psw.setOnClickListener(this)
        Observable.combineLatest(et_new_psw.textChanges(), et_check_psw.textChanges(), PasswordLengthChecker)
                .subscribe(object : ResponseObserver<Boolean>() {
                    override fun onNext(result: Boolean) {
                        // Enabled when both trimmed fields hold at least 6 characters.
                        tv_reset_psw.isEnabled = result!!
                    }
                })
    }

    override fun onClick(v : View? ) {
        if(v == tv_reset_psw){
            // Both are trimmed, so entries that differ only in surrounding spaces count as equal.
            val new = et_new_psw.text.toString().trim()
            val check = et_check_psw.text.toString().trim()
            if(new !=  check){
                showToast("两次输入密码不一致")
                return
            }
            val imm =  getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(et_new_psw.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
            // This is the same 6-to-10 letters-or-digits pattern as on the login screen. Testing
            // only the new entry is enough because both entries were just found equal.
            val pswRegex = Regex("^[0-9A-Za-z]{6,10}$")// 必须为6-10位数字或字母
            val psw = et_new_psw.text.toString().trim()
            if (!pswRegex.matches(psw)) {
                showToast("密码不合法，请输入6-18位数字或字母")
                return
            }

            // The trimmed new password is sent with the phone and code from the previous screen.
            val param = JsonObject()
            param.addProperty("password", new)
            param.addProperty("phone", phone)
            param.addProperty("smscode", smsCode)
            mViewModel.resetPassword(param).subscribe(object : ResponseObserver<BaseResponse<Any>>() {
                override fun onNext(resp: BaseResponse<Any>) {
                    super.onNext(resp)
                    // A non-zero code leaves the screen open with the input kept for another try.
                    if (resp.code != 0) return
                    // When a user is already logged in, no screen is started and finish returns to
                    // the activity beneath.
                    if(!SpStore.instance.isLoggedIn()){
                        startActivity(Intent(this@PswResetActivity,PswLoginActivity::class.java))
                    }
                    // Finished once the reset is accepted.
                    finish()
                }
            })
        }
    }


    // Yields one Boolean instead of the texts, since enabling the button needs only each trimmed
    // length.
    private object PasswordLengthChecker  : BiFunction<CharSequence, CharSequence, Boolean> {
        override fun apply(text1: CharSequence, text2: CharSequence): Boolean =
                text1.toString().trim().length >= 6 && text2.toString().trim().length >= 6

    }
}
