// Stands in for Kotlin Android Extensions' synthetic view accessors of layout activity_account_info.
package kotlinx.android.synthetic.main.activity_account_info

import android.app.Activity
import android.widget.LinearLayout
import android.widget.TextView
import com.meltelix.platform.flyControl.R

/**
 * Each getter runs findViewById on every read, so nothing is cached and reads only work after
 * setContentView.
 */
val Activity.layout_to_change_psw: LinearLayout get() = findViewById(R.id.layout_to_change_psw)
val Activity.ll_updateTel: LinearLayout get() = findViewById(R.id.ll_updateTel)
val Activity.ll_updateTel2: LinearLayout get() = findViewById(R.id.ll_updateTel2)
val Activity.tv_phone: TextView get() = findViewById(R.id.tv_phone)
/**
 * The certificate layout's package also has tv_id; the import decides which one a file gets, and
 * both look up R.id.tv_id.
 */
val Activity.tv_id: TextView get() = findViewById(R.id.tv_id)
