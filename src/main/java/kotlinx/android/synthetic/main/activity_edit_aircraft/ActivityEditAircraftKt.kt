// Stands in for Kotlin Android Extensions' synthetic view accessors of layout activity_edit_aircraft.
package kotlinx.android.synthetic.main.activity_edit_aircraft

import android.app.Activity
import android.widget.EditText
import android.widget.TextView
import com.meltelix.platform.flyControl.R

/**
 * Each read searches the view tree again, so keep the result in a local when it is used several
 * times.
 */
val Activity.et_vendor: EditText get() = findViewById(R.id.et_vendor)
val Activity.et_name: EditText get() = findViewById(R.id.et_name)
val Activity.et_model: EditText get() = findViewById(R.id.et_model)
val Activity.et_sn: EditText get() = findViewById(R.id.et_sn)
val Activity.tv_scan: TextView get() = findViewById(R.id.tv_scan)
/**
 * The psw_find layout's package has a tv_next_step too; only the import tells them apart, and both
 * read R.id.tv_next_step.
 */
val Activity.tv_next_step: TextView get() = findViewById(R.id.tv_next_step)
