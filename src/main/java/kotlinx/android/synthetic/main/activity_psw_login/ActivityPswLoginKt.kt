// Stands in for Kotlin Android Extensions' synthetic view accessors of layout activity_psw_login.
package kotlinx.android.synthetic.main.activity_psw_login

import android.app.Activity
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import com.meltelix.platform.flyControl.R

/**
 * The psw_find layout's package also has et_phone; the import picks which, and both look up
 * R.id.et_phone.
 */
val Activity.et_phone: EditText get() = findViewById(R.id.et_phone)
val Activity.et_psw: EditText get() = findViewById(R.id.et_psw)
/**
 * A view with this id that is not a CheckBox throws ClassCastException at the read; a missing one
 * throws as well.
 */
val Activity.cbShowPsw: CheckBox get() = findViewById(R.id.cbShowPsw)
val Activity.tvForgotPassword: TextView get() = findViewById(R.id.tvForgotPassword)
val Activity.tvVerifyCodeLogin: TextView get() = findViewById(R.id.tvVerifyCodeLogin)
val Activity.tv_login: TextView get() = findViewById(R.id.tv_login)
