/*
 * Shows a flight zone's outline on an AMap map and, when opened for a result, lets the user pick a
 * date, a contiguous run of time periods and grid cells to return. The companion's start sets the
 * mode: request code -1 opens show mode, and any other code opens selection mode with showMode
 * false. In selection mode initView fills PeriodAdapter with the fetched rounds. Each period
 * change calls loadGridItems, whose reply goes to drawZones, which turns each cell's GeoJSON into
 * a polygon kept in polygons. Map taps toggle a cell's state, and the title bar action returns the
 * cells in state 1 with the start and end times.
 */
package com.meltelix.platform.flyControl.ui.flyzone

import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.amap.api.maps2d.AMap
import com.amap.api.maps2d.CameraUpdateFactory
import com.amap.api.maps2d.MapView
import com.amap.api.maps2d.model.LatLng
import com.amap.api.maps2d.model.Polygon
import com.amap.api.maps2d.model.PolygonOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.meltelix.platform.flyControl.R
import com.meltelix.platform.flyControl.base.BaseResponse
import com.meltelix.platform.flyControl.net.bean.FlyTimeInfo
import com.meltelix.platform.flyControl.net.bean.PeriodItem
import com.meltelix.platform.flyControl.net.bean.ZoneGridItem
import com.meltelix.platform.flyControl.view.TitleBar
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import app.base.ResponseObserver
import app.ui.base.BaseActivity
import app.viewmodel.ViewModelKt.createViewModel
import app.flyzone.recommend.FlyZoneRepository
import app.util.DisplayUtils
import app.toast.ToastKt.showToast
import app.picker.option.OptionPicker
import java.text.SimpleDateFormat
import java.util.Date
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Serves as its own map-click and view-click listener, and forwards the pause, resume and destroy
 * lifecycle calls to mapView.
 */
class FlyZoneMapActivity : BaseActivity(), AMap.OnMapClickListener, View.OnClickListener {

    private lateinit var mViewModel: FlyZoneRepository
    /**
     * Created lazily by getCachedView and maps view ids to the views found for them.
     */
    private var viewCache: HashMap<Int, View?>? = null

    private lateinit var mapView: MapView
    private lateinit var aMap: AMap
    private lateinit var periodAdapter: PeriodAdapter

    private lateinit var zoneId: String

    /**
     * False only when the activity is launched for a result; a missing extra reads as true.
     */
    private var showMode = false

    /**
     * The latest cell list passed to drawZones, and null until a successful query; the confirm
     * action reads cell states from it.
     */
    private var gridItems: List<ZoneGridItem>? = null
    /**
     * Holds each drawn cell with its polygon on the map; drawZones empties and refills it, and
     * onMapClick replaces one entry.
     */
    private val polygons = HashMap<ZoneGridItem, Polygon>()

    override fun getLayoutId(): Int {
        return R.layout.activity_fly_zone_map
    }

    override fun initView() {
        mViewModel = createViewModel(this, FlyZoneRepository::class.java)

        // The extra keys are the ones written by start in the companion.
        zoneId = intent.getStringExtra("zoneId")
        showMode = intent.getBooleanExtra("showMode", true)

        // Only selection mode needs the periods. A code-0 reply fills periodAdapter, which
        // initData creates in that mode.
        if (!showMode) {
            mViewModel.queryFlyTimeInfo(zoneId)
                    .subscribe(
                            object : ResponseObserver<BaseResponse<FlyTimeInfo>>() {
                                override fun onNext(t: BaseResponse<FlyTimeInfo>) {
                                    super.onNext(t)
                                    if (t.code == 0) {
                                        t.data?.run {
                                            setPeriodRounds(this)
                                        }
                                    }
                                }
                            }
                    )
        }

    }

    override fun initData() {
        mapView = findViewById(R.id.map_view)
        // The MapView needs onCreate before setupMap reads its map.
        mapView.onCreate(savedInstanceState)
        setupMap()

        // A JSON list of points from the launcher, skipped when null or empty.
        val latStr = intent.getStringExtra("Latlon")
        if (!TextUtils.isEmpty(latStr)) {
            focusOnZone(latStr)
        }

        // Show mode hides the date and period controls and wires no confirm action, so gridItems
        // stays null and map taps find no polygons.
        if (showMode) {
            (getCachedView(R.id.date_selector_layout) as ConstraintLayout).visibility = View.GONE
        } else {
            (getCachedView(R.id.title_bar) as TitleBar).setRightText("确定")
            (getCachedView(R.id.title_bar) as TitleBar).setOnRightActionClickListener(this)

            (getCachedView(R.id.date_selector_layout) as ConstraintLayout).visibility = View.VISIBLE
            (getCachedView(R.id.tv_date) as TextView).text = Date(getDefaultDate()).formatDate()
            (getCachedView(R.id.tv_date) as TextView).setOnClickListener(this)

            (getCachedView(R.id.rv_periods) as RecyclerView).layoutManager = GridLayoutManager(
                    this,
                    4
            )
            periodAdapter = PeriodAdapter().also {
                (getCachedView(R.id.rv_periods) as RecyclerView).adapter = it
            }
        }

    }

    /**
     * Each id is looked up once and later calls are served from viewCache; a null lookup is stored
     * but counts as a miss, so it is looked up again next call.
     */
    fun getCachedView(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var cachedView = viewCache!![id]
        if (cachedView == null) {
            cachedView = findViewById(id)
            viewCache!![id] = cachedView
        }
        return cachedView
    }

    /**
     * Sends map clicks to onMapClick, hides the zoom and compass controls and shows the scale bar.
     */
    private fun setupMap() {
        aMap = mapView.map
        aMap.setOnMapClickListener(this)

        aMap.uiSettings.apply {
            isZoomControlsEnabled = false
            isCompassEnabled = false
            isScaleControlsEnabled = true
            isMyLocationButtonEnabled = false
            setZoomPosition(14)
        }
    }

    private fun setPeriodRounds(result: FlyTimeInfo) {
        periodAdapter.setList(result.rounds)
    }

    /**
     * Moves the camera only when there are three or more points, to their mean at zoom 12, but
     * draws the outline for any non-empty list.
     */
    private fun focusOnZone(areaStr: String) {
        val list = ArrayList<LatLng>()
        list.addAll(parseLatLngs(areaStr))
        if (list.size > 2) {
            val centerPos = list.centerOf()
            aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(centerPos, 12f))
        }

        drawPolygon(
                list,
                fillColor = 0x1A0DB435,
        )
    }

    /**
     * Returns null and draws nothing for a null or empty list. Otherwise it adds a polygon with a
     * 1dp stroke and the given fill, and the caller keeps the returned handle so it can remove the
     * polygon later.
     */
    private fun drawPolygon(latLngList: List<LatLng>?, fillColor: Int): Polygon? {
        if (latLngList == null || latLngList.isEmpty()) {
            return null
        }
        val options = PolygonOptions()
        options.addAll(latLngList)
        options.strokeWidth(DisplayUtils.dpToPx(1f).toFloat())
        options.strokeColor(0xFF0DB435.toInt())
        options.fillColor(fillColor)
        return aMap.addPolygon(options)
    }

    /**
     * Takes the plain mean of the latitudes and longitudes: (0,0), (2,0) and (2,2) give (4/3,
     * 2/3). An empty list would divide by zero, but the only caller passes three or more points.
     */
    private fun List<LatLng>.centerOf(): LatLng {
        var lat = 0.0
        var lon = 0.0
        for (i in 0 until this.size) {
            lat += this[i].latitude
            lon += this[i].longitude
        }
        return LatLng(lat / this.size, lon / this.size)
    }

    /**
     * Expects an array of objects with lat and lng, and strips every double quote first. A
     * JSONException stops the loop and returns the points read so far, possibly none, after
     * printing the trace.
     */
    fun parseLatLngs(latlngStr: String): List<LatLng> {
        val latLngList = ArrayList<LatLng>()
        try {
            val replaced = latlngStr.replace("\"", "")
            val latLonArray = JSONArray(replaced)
            val length = latLonArray.length()
            for (i in 0 until length) {
                val point = latLonArray.getJSONObject(i)
                val latLng = LatLng(point.getDouble("lat"), point.getDouble("lng"))
                latLngList.add(latLng)
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return latLngList
    }

    /**
     * Acts on only the first polygon that contains the tap, and a tap outside every cell does
     * nothing. A state 2 cell is refused with a toast. Otherwise the state flips between 0 and 1,
     * and the cell is redrawn with its fillColor.
     */
    override fun onMapClick(latLng: LatLng?) {
        for (entry in polygons.entries) {
            val polygon = entry.value
            if (polygon.contains(latLng)) {
                val item = entry.key
                if (item.state == 2) {
                    showToast("当前区域不可选择")
                    return
                }
                // The old polygon is removed before redrawing, so each cell keeps a single polygon
                // on the map.
                polygon.remove()
                item.state = if (item.state == 0) 1 else 0
                drawPolygon(
                        latLngList = item.latLngs,
                        fillColor = item.fillColor
                )?.run {
                    polygons[item] = this
                }
                return
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        mapView.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        mapView.onPause()
    }

    override fun onResume() {
        super.onResume()
        mapView.onResume()
    }

    // Same time tomorrow
    private fun getDefaultDate(): Long {
        // 24 * 3600000 is 86,400,000 ms, which fits in Int before it is added to the Long.
        return System.currentTimeMillis() + 24 * 3600000
    }

    private fun Date.formatDate(): String {
        // Formats with the device's default locale and builds a new formatter on each call.
        return SimpleDateFormat("yyyy-MM-dd").format(this)
    }

    /**
     * The picker always opens at tomorrow, not at the date shown. A pick updates the date text and
     * then reloads the cells for the same periods on the new date.
     */
    private fun showDatePicker() {
        OptionPicker.Companion().showDatePicker(this, getDefaultDate(), object : OnTimeSelectListener {
            override fun onTimeSelect(date: Date?, view: View?) {
                (getCachedView(R.id.tv_date) as TextView).text =
                        date?.formatDate()
                loadGridItems()
            }
        })
    }

    /**
     * The two checks are independent: a date tap opens the picker, and the right action confirms.
     */
    override fun onClick(v: View) {
        if (v == getCachedView(R.id.tv_date)) {
            showDatePicker()
        }

        // tv_right_action is the title bar action that initData wires to this listener only in
        // selection mode.
        if (v.id == R.id.tv_right_action) {
            val data = Intent()
            val selectedItems = gridItems?.filter { it.state == 1 }
            // When no query has succeeded yet, or no cell is in state 1, the activity stays open
            // and shows a toast.
            if (selectedItems != null && selectedItems.isNotEmpty()) {
                val ids = StringBuilder()
                // Each id is followed by a comma, so ids 3 and 7 give "3,7,".
                selectedItems.forEach { ids.append(it.id).append(",") }
                data.putExtra("gridIds", ids.toString())
                data.putExtra("startTime", getStartTimeString())
                data.putExtra("endTime", getEndTimeString())
                setResult(Activity.RESULT_OK, data)
                finish()
            } else {
                showToast("请选择空域")
            }
        }
    }

    /**
     * Builds the time window from the date text and the checked period range. Only a code-0 reply
     * redraws; any other reply leaves the current cells on the map.
     */
    private fun loadGridItems() {
        val startTimeStr = getStartTimeString()
        val endTimeStr = getEndTimeString()
        if (startTimeStr == null || endTimeStr == null) {
            // No period, no cells: none may stay picked for the result.
            drawZones(null)
            return
        }
        mViewModel.queryGridItems(
                mapOf(Pair("startTime", startTimeStr), Pair("endTime", endTimeStr), Pair("zoneId", zoneId))
        )
                .subscribe(
                        object : ResponseObserver<BaseResponse<List<ZoneGridItem>>>() {
                            override fun onNext(t: BaseResponse<List<ZoneGridItem>>) {
                                super.onNext(t)
                                if (t.code == 0) {
                                    drawZones(t.data)
                                }
                            }
                        }
                )
    }

    /**
     * Joins the date text, a space, the start of the first checked period and ":00", or returns
     * null when no period is checked. Because it reads tv_date, it reflects the latest picked
     * date.
     */
    private fun getStartTimeString(): String? {
        return if (periodAdapter.getStartTime() == null) {
            null
        } else {
            val date =
                    (getCachedView(R.id.tv_date) as TextView).text.toString().trim()
            "$date ${periodAdapter.getStartTime()}:00"
        }
    }

    /**
     * Built the same way as the start string, but from the end of the last checked period.
     */
    private fun getEndTimeString(): String? {
        return if (periodAdapter.getEndTime() == null) {
            null
        } else {
            val date =
                    (getCachedView(R.id.tv_date) as TextView).text.toString().trim()
            "$date ${periodAdapter.getEndTime()}:00"
        }
    }

    /**
     * Removes every existing polygon before redrawing, so a null list leaves the map without cells
     * and leaves gridItems null.
     */
    private fun drawZones(gridItems: List<ZoneGridItem>?) {
        for (entry in polygons.entries) {
            entry.value.remove()
        }
        polygons.clear()

        this.gridItems = gridItems

        gridItems?.forEach { item ->
            val jsonObj = JSONObject(item.geoJson)
            item.type = jsonObj.optString("type")

            val latLngList = ArrayList<LatLng>()
            // Only the first ring of coordinates is read. Each position is [lon, lat], so index 1
            // becomes the latitude and index 0 the longitude.
            jsonObj.optJSONArray("coordinates")
                    .optJSONArray(0)
                    .run {
                        val length = length()
                        for (i in 0 until length) {
                            var lonLat = this.optJSONArray(i)
                            latLngList.add(
                                    LatLng(
                                            lonLat.optDouble(1),
                                            lonLat.optDouble(0)
                                    )
                            )
                        }
                    }

            // The parsed points are kept on the item so that onMapClick can redraw it without
            // parsing again.
            item.latLngs = latLngList
            item.available = (item.available)

            drawPolygon(latLngList, item.fillColor)?.run {
                polygons[item] = this
            }
        }
    }

    /**
     * startIndex and endIndex bound the checked range, and -1 in both means nothing is checked.
     * Each item's isChecked mirrors the range and drives its selected look.
     */
    inner class PeriodAdapter : BaseQuickAdapter<PeriodItem, BaseViewHolder>(R.layout.rv_item_period) {

        private var startIndex = -1
        private var endIndex = -1

        /**
         * Gives the end of the last checked period, or null when nothing is checked.
         */
        fun getEndTime(): String? {
            return if (endIndex >= 0) {
                data[endIndex].end
            } else {
                null
            }
        }

        /**
         * Gives the start of the first checked period, or null when nothing is checked.
         */
        fun getStartTime(): String? {
            return if (startIndex >= 0) {
                data[startIndex].start
            } else {
                null
            }
        }

        /**
         * Sets the flag and rebinds only that row.
         */
        private fun updateChecked(checked: Boolean, index: Int) {
            data[index].isChecked = checked
            notifyItemChanged(index)
        }

        override fun convert(holder: BaseViewHolder, item: PeriodItem) {
            holder.itemView.run {
                // Only a TextView root shows the label and the selected state.
                if (this is TextView) {
                    text = "${item.start}-${item.end}"
                    isSelected = item.isChecked == true
                }
            }

            // The checked periods always form one contiguous range from startIndex to endIndex
            holder.itemView.setOnClickListener(
                    object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            // The position is read at click time, so the listener set at bind time
                            // still sees the current position.
                            val itemPos = holder.adapterPosition
                            val itemChecked = item.isChecked == true
                            if (itemChecked) {
                                // Checked items lie inside the range, so this branch is taken only
                                // for an end item. With range 2..5, clicking 2 leaves 3..5 and
                                // clicking 5 leaves 2..4; a single-item range resets to -1.
                                if (startIndex + 1 > itemPos || endIndex <= itemPos) {
                                    if (startIndex == endIndex) {
                                        startIndex = -1
                                        endIndex = -1
                                    } else if (itemPos == startIndex) {
                                        startIndex += 1
                                    } else if (itemPos == endIndex) {
                                        endIndex -= 1
                                    }
                                    updateChecked(false, itemPos)
                                } else {
                                    // Clicking an inner item cuts the range there: with range
                                    // 2..5, clicking 3 unchecks 3 to 5 and leaves 2..2.
                                    for (i in itemPos..endIndex) {
                                        updateChecked(false, i)
                                    }
                                    endIndex = itemPos - 1
                                }
                            } else {
                                // An unchecked click grows the range to reach the item. With range
                                // 2..3, clicking 6 sets endIndex to 6 and checks 2 to 6, which
                                // fills the gap; clicking 0 sets startIndex to 0.
                                if (startIndex == -1) {
                                    startIndex = itemPos
                                    endIndex = itemPos
                                } else if (itemPos < startIndex) {
                                    startIndex = itemPos
                                } else {
                                    endIndex = itemPos
                                }
                                for (i in startIndex..endIndex) {
                                    updateChecked(true, i)
                                }
                            }

                            // Every change to the selection re-queries the grids. When the
                            // selection becomes empty, loadGridItems clears the grids instead.
                            loadGridItems()
                        }
                    }
            )
        }
    }

    /**
     * Writes the same extra keys that initView and initData read.
     */
    companion object Launcher {

        /**
         * Passes no request code, so it always opens show mode with no result.
         */
        fun launch(activity: Activity, latLonStr: String?, zoneId: String) {
            start(activity, latLonStr, zoneId)
        }

        @JvmOverloads
        fun start(
                context: Activity,
                latLonStr: String?,
                zoneId: String,
                requestCode: Int = -1
        ) {
            val intent = Intent(context, FlyZoneMapActivity::class.java)
            intent.putExtra("Latlon", latLonStr)
            intent.putExtra("zoneId", zoneId)
            // showMode is true exactly when no request code is given.
            intent.putExtra("showMode",requestCode == -1)
            if (requestCode == -1) {
                context.startActivity(intent)
            } else {
                context.startActivityForResult(intent, requestCode)
            }

        }
    }
}
