/*
 * Searches fly zones near a location passed in by the launcher. An initial fixed query runs on
 * start, then every text change and every keyboard search action issues a new query. Each search
 * stores its query in lastQuery, and a response replaces the adapter's list only if it succeeded
 * and still matches the latest query, so slower answers to earlier text are dropped.
 */
package com.meltelix.platform.flyControl.ui.main

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.base.ResponseObserver
import app.ui.base.BaseActivity
import app.ui.rounded.RoundedDrawable
import app.flyzone.recommend.FlyZoneAdapter
import app.flyzone.recommend.FlyZoneRepository
import app.util.DisplayUtils
import app.viewmodel.ViewModelKt.createViewModel
import com.amap.api.maps2d.model.LatLng
import com.jakewharton.rxbinding3.widget.textChanges
import com.meltelix.platform.flyControl.R
import com.meltelix.platform.flyControl.base.BaseResponse
import com.meltelix.platform.flyControl.net.bean.FlyZone

class SearchZoneActivity : BaseActivity(), TextView.OnEditorActionListener {
    
    companion object {
        /**
         * latLng may be null; searches then fall back to latitude and longitude 0.0.
         */
        fun launch(activity: Activity, latLng: LatLng?) {
            val intent = Intent(activity, SearchZoneActivity::class.java)
            // The location travels as a Parcelable extra and is read back with getParcelableExtra
            // in initView.
            intent.putExtra("latLng", latLng)
            activity.startActivity(intent)
        }
    }
    
    private lateinit var viewModel: FlyZoneRepository
    
    private lateinit var adapter: FlyZoneAdapter
    private var latLng: LatLng? = null
    /**
     * Holds the most recent query sent, which each response's own query is compared with. Typed
     * text is sent untrimmed while the keyboard action trims, so typing 'ab ' and then pressing
     * search makes 'ab' the latest query and discards the answer for 'ab '.
     */
    private var lastQuery: String? = null
    
    override fun getLayoutId() = R.layout.activity_search_zone
    
    override fun initView() {
        viewModel = createViewModel(this, FlyZoneRepository::class.java)
        latLng = intent.getParcelableExtra("latLng")
        // Runs before any typing, so the list starts filled with results for this default query.
        search("北京市")
    }
    
    override fun initData() {
        findViewById<EditText>(R.id.et_search).background = RoundedDrawable.Builder().run {
            setSolidColor(Color.parseColor("#F6F6F6"))
            setCornerRadius(DisplayUtils.dpToPx(4F))
            build()
        }
        adapter = FlyZoneAdapter()
        findViewById<RecyclerView>(R.id.recyclerview).run {
            layoutManager = LinearLayoutManager(this@SearchZoneActivity)
            adapter = this@SearchZoneActivity.adapter
        }
        adapter.initEmptyView()
        
        findViewById<EditText>(R.id.et_search).setOnEditorActionListener(this)
        
        // The first value is emitted on subscription, before any typing
        findViewById<EditText>(R.id.et_search).textChanges()
            .skip(1)
            .subscribe {
                // Every change after the first sends its own request, without trimming.
                search(it.toString())
            }
    }
    
    private fun search(query: String) {
        lastQuery = query
        viewModel
            .queryZonesByLocation(latLng?.latitude ?: 0.0, latLng?.longitude ?: 0.0, query, "")
            .subscribe(object : ResponseObserver<BaseResponse<List<FlyZone>>>() {
                override fun onNext(response: BaseResponse<List<FlyZone>>) {
                    super.onNext(response)
                    if (response.code == 0 && query == lastQuery) {
                        // Replaces the whole list; a non-zero code, or the answer to an older
                        // query, leaves the previous results shown.
                        adapter.setNewInstance(response.data as MutableList<FlyZone>)
                    }
                }
            })
    }
    
    override fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
        // Only the keyboard search action is consumed; returning false lets other actions get
        // their default handling.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            val query = v.text.toString()
            search(query.trim())
            return true
        }
        return false
    }
}
