// Stands in for Kotlin Android Extensions' synthetic view accessors of layout activity_aircraft_list.
package kotlinx.android.synthetic.main.activity_aircraft_list

import android.app.Activity
import androidx.recyclerview.widget.RecyclerView
import com.meltelix.platform.flyControl.R
import com.meltelix.platform.flyControl.view.TitleBar

/**
 * Read only after setContentView: each access searches the view tree again, and a missing view
 * throws.
 */
val Activity.title_bar: TitleBar get() = findViewById(R.id.title_bar)
val Activity.recyclerview: RecyclerView get() = findViewById(R.id.recyclerview)
