// Stands in for Kotlin Android Extensions' synthetic view accessors of layout activity_certificate.
package kotlinx.android.synthetic.main.activity_certificate

import android.app.Activity
import android.widget.TextView
import com.meltelix.platform.flyControl.R

/**
 * Every read calls findViewById anew, so it needs the content view set and repeats the search each
 * time.
 */
val Activity.tv_name: TextView get() = findViewById(R.id.tv_name)
/**
 * The account info layout's package has a tv_id too; the import picks one, and both read
 * R.id.tv_id.
 */
val Activity.tv_id: TextView get() = findViewById(R.id.tv_id)
val Activity.tv_approval_certificate: TextView get() = findViewById(R.id.tv_approval_certificate)
val Activity.tv_company: TextView get() = findViewById(R.id.tv_company)
