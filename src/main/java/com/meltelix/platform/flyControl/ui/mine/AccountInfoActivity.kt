/*
 * Shows the signed-in account's masked phone number and id from the locally stored user info, and
 * opens the phone or password change screens on tap. initData reads the stored user once and keeps
 * the username, which onClick later forwards to the password screen.
 */
package com.meltelix.platform.flyControl.ui.mine

import android.content.Intent
import android.view.View
import app.ui.base.BaseActivity
import app.ui.login.LoginViewModel
import app.util.SpStore
import app.viewmodel.ViewModelKt.createViewModel
import com.meltelix.platform.flyControl.R
import com.meltelix.platform.flyControl.ui.login.ChangePasswordActivity
import kotlinx.android.synthetic.main.activity_account_info.*

class AccountInfoActivity : BaseActivity(), View.OnClickListener {

    // Set from the stored user info in initData and passed as the "username" extra to the password
    // screen; stays null if no user info is stored.
    var username: String? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_account_info
    }

    override fun initView() {
        val loginViewModel = createViewModel(this, LoginViewModel::class.java)

    }

    override fun initData() {
        layout_to_change_psw.setOnClickListener(this)
        ll_updateTel.setOnClickListener(this)
        ll_updateTel2.setOnClickListener(this)
        //显示账号相关数据
        val userInfo = SpStore.instance.userInfo
        if (userInfo != null) {
            val phone = userInfo.phone
            if (phone != null) {
                try {
                    // Keeps the first three and everything from the eighth character on, so
                    // "13812345678" becomes "138****5678"; a number shorter than seven characters
                    // makes substring throw, and tv_phone is then left as it was.
                    val maskedPhone = StringBuilder()
                            .append(phone.substring(0, 3))
                            .append("****")
                            .append(
                                    phone.substring(7, phone.length)
                            )
                            .toString()
                    tv_phone.setText(maskedPhone)
                } catch (e: Exception) {
                }

            }
            val id = userInfo.id
            if (id != null) {
                tv_id.setText(id)
            }
            // Must be read here because onClick uses it when layout_to_change_psw is tapped.
            username = userInfo.username
        }

    }

    override fun onClick(v: View) {

        if (v == ll_updateTel2) {
            val intent = Intent(this, ChangePhoneActivity::class.java)
            startActivity(intent)
        }
        if (v == layout_to_change_psw) {
            val intent = Intent(this, ChangePasswordActivity::class.java)
            intent.putExtra("username", username)
            startActivity(intent)
        }

    }
}
