/*
 * Lets a user change their password by entering the old and new ones, or go to password recovery
 * instead. initData combines the two text fields into one stream that enables the next-step button
 * only while both hold non-blank text. Next sends the old password, the new password twice (as
 * password and as confirmation) and the username from the launching intent through the login view
 * model. The screen closes when the result code is zero.
 */
package com.meltelix.platform.flyControl.ui.login

import android.content.Intent
import android.view.View
import com.google.gson.JsonObject
import com.meltelix.platform.flyControl.R
import com.meltelix.platform.flyControl.base.BaseResponse
import com.meltelix.platform.flyControl.widget.MediumBoldEditView
import com.meltelix.platform.flyControl.widget.MediumBoldTextView
import app.base.ResponseObserver
import app.ui.base.BaseActivity
import app.ui.login.LoginViewModel
import app.toast.ToastKt.showToast
import app.viewmodel.ViewModelKt.createViewModel
import com.jakewharton.rxbinding3.widget.textChanges
import io.reactivex.Observable
import io.reactivex.functions.BiFunction

class ChangePasswordActivity : BaseActivity(), View.OnClickListener {

    /**
     * Checks the latest text of both fields; blank or whitespace-only input in either gives false.
     * Example: old "abc" and new "  " gives false.
     */
    object FieldsFilledChecker : BiFunction<CharSequence, CharSequence, Boolean> {
        override fun apply(oldPassword: CharSequence, newPassword: CharSequence): Boolean {
            return when {
                oldPassword.toString().trim().isEmpty() -> false
                newPassword.toString().trim().isEmpty() -> false
                else -> true
            }

        }
    }

    private lateinit var loginViewModel: LoginViewModel

    /**
     * Read from the launching intent's username extra; it stays null if the extra is missing.
     */
    private var username: String? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_change_password
    }

    override fun initView() {
        loginViewModel = createViewModel(this, LoginViewModel::class.java)
        username = intent.getStringExtra("username")
    }

    override fun initData() {
        findViewById<MediumBoldTextView>(R.id.tv_forget_password).setOnClickListener(this)
        findViewById<MediumBoldTextView>(R.id.tv_next_step).setOnClickListener(this)

        // 新旧密码均已填写时才可点击下一步
        Observable.combineLatest(
                findViewById<MediumBoldEditView>(R.id.et_old_password).textChanges(),
                findViewById<MediumBoldEditView>(R.id.et_new_password).textChanges(),
                FieldsFilledChecker
        ).subscribe(object : ResponseObserver<Any>() {
            // combineLatest emits once both fields have produced a value, and textChanges emits
            // the current text on subscribe, so the button state is set right away.
            override fun onNext(t: Any) {
                // The cast holds because FieldsFilledChecker returns a Boolean.
                findViewById<MediumBoldTextView>(R.id.tv_next_step).isEnabled = t as Boolean
            }
        })
    }

    override fun onClick(view: View?) {
        if (view == findViewById<MediumBoldTextView>(R.id.tv_forget_password)) {
            startActivity(Intent(this, PswFindActivity::class.java))
            // Recovery replaces this screen instead of being stacked on top of it.
            finish()
        }
        if (view == findViewById<MediumBoldTextView>(R.id.tv_next_step)) {
            val requestParams = JsonObject()
            requestParams.addProperty("oldpassword", findViewById<MediumBoldEditView>(R.id.et_old_password).text.toString().trim())
            requestParams.addProperty("password", findViewById<MediumBoldEditView>(R.id.et_new_password).text.toString().trim())
            // The confirmation is read from the new-password field, so password and
            // confirmpassword always match in the request.
            requestParams.addProperty("confirmpassword", findViewById<MediumBoldEditView>(R.id.et_new_password).text.toString().trim())
            requestParams.addProperty("username", username)

            loginViewModel.modifyPassword(requestParams)
                    .subscribe(object : ResponseObserver<BaseResponse<Any>>() {
                        override fun onNext(t: BaseResponse<Any>) {
                            super.onNext(t)
                            // Only code 0 closes the screen; other codes leave it open with the
                            // entered text kept.
                            if (t.code == 0) {
                                finish()
                                showToast("密码修改成功")
                            }
                        }
                    })
        }
    }
}
