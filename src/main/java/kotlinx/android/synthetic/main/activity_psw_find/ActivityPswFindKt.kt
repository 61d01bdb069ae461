// Stands in for Kotlin Android Extensions' synthetic view accessors of layout activity_psw_find.
package kotlinx.android.synthetic.main.activity_psw_find

import android.app.Activity
import android.widget.EditText
import android.widget.TextView
import com.meltelix.platform.flyControl.R

/**
 * The psw_login layout's package has an et_phone too; the import picks which, and both look up
 * R.id.et_phone.
 */
val Activity.et_phone: EditText get() = findViewById(R.id.et_phone)
val Activity.et_verify_code: EditText get() = findViewById(R.id.et_verify_code)
val Activity.tv_get_verify_code: TextView get() = findViewById(R.id.tv_get_verify_code)
/**
 * Shares its name with the edit_aircraft layout's tv_next_step; each read runs findViewById afresh
 * after setContentView.
 */
val Activity.tv_next_step: TextView get() = findViewById(R.id.tv_next_step)
val Activity.tvBackToLogin: TextView get() = findViewById(R.id.tvBackToLogin)
