// Stands in for Kotlin Android Extensions' synthetic view accessors of layout activity_psw_set.
package kotlinx.android.synthetic.main.activity_psw_set

import android.app.Activity
import android.widget.EditText
import android.widget.TextView
import com.meltelix.platform.flyControl.R

/**
 * Each read looks the view up again on the activity, so nothing is cached, and the activity's
 * content must already hold a layout with these ids.
 */
val Activity.et_new_psw: EditText get() = findViewById(R.id.et_new_psw)
val Activity.et_check_psw: EditText get() = findViewById(R.id.et_check_psw)
val Activity.tv_reset_psw: TextView get() = findViewById(R.id.tv_reset_psw)
