/*
 * Handles sign-in with a phone number and password. The login button is enabled from a combined
 * stream of both fields. attemptLogin applies a stricter password pattern before calling
 * loginByPassword. The result arrives through the login status LiveData observed in initView,
 * which opens MainActivity on true. The other two links replace this screen with the password
 * recovery screen or the verification code login screen.
 */
package com.meltelix.platform.flyControl.ui.login

import android.content.Context
import android.content.Intent
import android.text.InputType
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.lifecycle.Observer
import app.base.ResponseObserver
import app.ui.base.BaseActivity
import app.ui.login.LoginViewModel
import app.toast.ToastKt.showToast
import app.viewmodel.ViewModelKt.createViewModel
import com.meltelix.platform.flyControl.R
import com.meltelix.platform.flyControl.ui.main.MainActivity
import com.jakewharton.rxbinding3.widget.textChanges
import io.reactivex.Observable
import io.reactivex.functions.BiFunction
import kotlinx.android.synthetic.main.activity_psw_login.*

class PswLoginActivity : BaseActivity() , View.OnClickListener{

    private lateinit var mViewModel : LoginViewModel
    override fun getLayoutId(): Int {
        return R.layout.activity_psw_login
    }

    override fun initView() {
        mViewModel = createViewModel(this,LoginViewModel::class.java)
        // Only a true status acts; false leaves the user here with the input kept.
        mViewModel.getLoginStatus().observe(this, Observer<Boolean> {
            if(it!!){
                showToast("登录成功")
                startActivity(Intent(this,MainActivity::class.java))
                finish()
            }
        })
    }

    override fun initData() {
        cbShowPsw.setOnCheckedChangeListener { view, isChecked ->
            if(isChecked){
                // Checked shows the password as plain text; unchecked switches back to masked
                // input.
                et_psw.inputType = InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD or  InputType.TYPE_CLASS_TEXT
            }else{
                et_psw.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
            }
        }
        tvForgotPassword.setOnClickListener(this)
        tvVerifyCodeLogin.setOnClickListener(this)
        tv_login.setOnClickListener(this)
        Observable.combineLatest(et_phone!!.textChanges(), et_psw!!.textChanges(), LoginInputCombiner)
                .subscribe(object :ResponseObserver<Array<String>>(){
                    override fun onNext(result: Array<String>) {
                        // This is looser than the check in attemptLogin: an 11-letter password
                        // enables the button but is then rejected.
                        tv_login.isEnabled = result[0].length == 11 && result[1].length>=6
                    }
                })
    }


    private fun attemptLogin() {
        val imm =  getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(et_psw.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
        // Accepts only 6 to 10 ASCII letters or digits, so "abc123" passes while "abc_12" or any
        // 11-character password does not.
        val pswRegex = Regex("^[0-9A-Za-z]{6,10}$")// 必须为6-10位数字或字母
        val psw = et_psw.text.toString().trim()
        if (!pswRegex.matches(psw)) {
            showToast("密码不合法，请输入6-18位数字或字母")
        } else {
            val phone = et_phone.text.toString().trim()
            // No result is handled here; success comes back through getLoginStatus.
            mViewModel.loginByPassword(phone, psw)
        }
    }

    override fun onClick( v : View?) {
        if(v == tv_login){
            attemptLogin()
        }
        if(v == tvForgotPassword){
            startActivity(Intent(this,PswFindActivity::class.java))
            finish()
        }
        if(v == tvVerifyCodeLogin){
            startActivity(Intent(this,VerifyCodeLoginActivity::class.java))
            finish()
        }
    }

    private object LoginInputCombiner  : BiFunction<CharSequence, CharSequence, Array<String>> {
        override fun apply(text1: CharSequence, text2: CharSequence): Array<String> =
                arrayOf(text1.toString().trim(), text2.toString().trim())

    }
}
