/*
 * Builds a flight-plan request by gathering each form value into the shared JsonObject formParams,
 * then validates and submits it. Picking a region sets cityParam, and tapping the zone row runs
 * checkCityAndLocate, then queryFlyZones, then showZoneChoices, which sets flyZone and
 * flyAreaExtent. The time picker (result 101) adds grids and times. The agreement image (result
 * 100) is scaled, saved and uploaded, and the server message becomes safetyAgreement. Drones come
 * back through a dialog whose dismissal rebuilds selectedUavs, and submitPlan checks the fields in
 * a fixed order before calling addBrateRix.
 */
package com.meltelix.platform.flyControl.ui.braterix

import android.Manifest
import android.content.Intent
import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationListener
import com.amap.api.maps2d.model.LatLng
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.google.gson.JsonObject
import com.meltelix.platform.flyControl.R
import com.meltelix.platform.flyControl.base.BaseResponse
import com.meltelix.platform.flyControl.net.bean.DictBean
import com.meltelix.platform.flyControl.net.bean.FlyZone
import com.meltelix.platform.flyControl.net.bean.UavBean
import com.meltelix.platform.flyControl.ui.flyzone.FlyZoneMapActivity
import com.meltelix.platform.flyControl.widget.MediumBoldEditView
import com.meltelix.platform.flyControl.widget.MediumBoldTextView
import com.tbruyelle.rxpermissions2.RxPermissions
import app.base.ResponseObserver
import app.ui.base.BaseActivity
import app.ui.base.BaseDialogFragment
import app.dict.DictLoader
import app.upload.UploadViewModel
import app.flyzone.recommend.FlyZoneViewModel
import app.braterix.ui.BrateRixViewModel
import app.braterix.ui.PickAircraftDialog
import app.flyzone.recommend.FlyZoneRepository
import app.uav.UavViewModel
import app.region.loader.RegionLoader
import app.ui.rounded.RoundedDrawable
import app.picker.option.OptionPicker
import app.picker.option.OptionSelectListener
import app.util.BitmapSaver
import app.util.DisplayUtils
import app.util.SpStore
import app.toast.ToastKt.showToast
import app.viewmodel.ViewModelKt.createViewModel
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class PlanAddActivity : BaseActivity(), View.OnClickListener, BaseDialogFragment.OnDismissListener, RegionLoader.OnRegionSelectListener, AMapLocationListener {

    /**
     * Null until a zone arrives through the "FlyZone" intent extra or is picked in
     * showZoneChoices; the time picker and zone map both refuse to open while it is null.
     */
    private var flyZone: FlyZone? = null

    /**
     * Set only by onRegionSelected, as "province/city/district"; checkCityAndLocate tests
     * isInitialized before anything reads it.
     */
    private lateinit var cityParam: String
    private var cityPicker: RegionLoader? = null
    lateinit var viewModel: BrateRixViewModel
    private lateinit var zoneViewModel: FlyZoneRepository
    lateinit var uavViewModel: UavViewModel
    lateinit var imageViewModel: UploadViewModel
    private lateinit var uavAdapter: UavAdapter
    private lateinit var flyPurposeAdapter: FlyPurposeAdapter
    /**
     * Created lazily by findViewCached on the first view it finds; ids whose lookup returns null
     * are never stored.
     */
    private var viewCache: HashMap<Int, View>? = null
    /**
     * Shared across the whole screen: pickers, activity results and uploads add keys to it, and
     * submitPlan tests those keys and sends the object as the request body.
     */
    val formParams = JsonObject()

    override fun onRegionSelected(province: String, city: String, district: String) {
        var cityName = city
        // When province and city are equal, the city part becomes 市辖区, so province "A", city "A",
        // district "B" gives cityParam "A/市辖区/B" and the label "A 市辖区 B".
        if (province == city) {
            cityName = "市辖区"
        }
        this.cityParam = "$province/$cityName/$district"
        (findViewCached(R.id.tv_city) as MediumBoldTextView).text = "$province $cityName $district"
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_plan_add
    }

    override fun initView() {
        // The extra may be absent, leaving flyZone null until the user picks a zone.
        flyZone = intent.getSerializableExtra("FlyZone") as FlyZone?

        if (cityPicker == null) {
            // Created only once, even if initView runs again.
            cityPicker = RegionLoader(this)
        }
        uavViewModel = createViewModel(this, UavViewModel::class.java)
        imageViewModel = createViewModel(this, UploadViewModel::class.java)
        viewModel = createViewModel(this, BrateRixViewModel::class.java)
        zoneViewModel = createViewModel(this, FlyZoneRepository::class.java)
    }

    override fun initData() {
        // Shows the purposes from the "purpose_of_fly_plan" dictionary in a four-column grid;
        // their checked flags are what submitPlan reads later.
        with((findViewCached(R.id.rv_fly_purpose) as RecyclerView)) {
            layoutManager = GridLayoutManager(this@PlanAddActivity, 4)
            flyPurposeAdapter = FlyPurposeAdapter()
            flyPurposeAdapter.setNewInstance(DictLoader.loadDictItems("purpose_of_fly_plan") as MutableList<DictBean>)
            adapter = flyPurposeAdapter
        }

        (findViewCached(R.id.et_intro) as MediumBoldEditView).background = RoundedDrawable.Builder().apply {
            setSolidColor(Color.WHITE)
            setCornerRadius(DisplayUtils.dpToPx(13F))
            setStrokeWidth(DisplayUtils.dpToPx(0.5F).toFloat())
            setColors(intArrayOf(Color.parseColor("#cccccc")))
        }.build()

        // The adapter is given selectedUavs itself, so refreshSelectedUavs can change that list in
        // place and then notify the adapter.
        with((findViewCached(R.id.rv_uavs) as RecyclerView)) {
            layoutManager = LinearLayoutManager(this@PlanAddActivity)
            uavAdapter = UavAdapter()
            uavAdapter.setNewInstance(selectedUavs)
            adapter = uavAdapter
        }

        (findViewCached(R.id.rl_zone) as RelativeLayout).setOnClickListener(this)
        (findViewCached(R.id.tv_city) as MediumBoldTextView).setOnClickListener(this)
        (findViewCached(R.id.tv_city) as MediumBoldTextView).setOnClickListener(this)
        (findViewCached(R.id.tv_commit) as MediumBoldTextView).setOnClickListener(this)
        (findViewCached(R.id.rl_time) as RelativeLayout).setOnClickListener(this)
        (findViewCached(R.id.tv_uav) as MediumBoldTextView).setOnClickListener(this)
        (findViewCached(R.id.tv_zone_look) as MediumBoldTextView).setOnClickListener(this)
        (findViewCached(R.id.iv_agreement) as ImageView).setOnClickListener(this)

        // A zone passed in fills the labels and flyAreaExtent, so submitPlan's first check passes
        // without a pick.
        flyZone?.let { zone ->
            (findViewCached(R.id.tv_city) as MediumBoldTextView).text = zone.locate
            (findViewCached(R.id.tv_lfy_zone) as MediumBoldTextView).text = zone.name
            formParams.addProperty("flyAreaExtent", zone.id)
        }
    }

    /**
     * 查找控件并缓存
     */
    private fun findViewCached(id: Int): View? {
        // A cached view is returned first. On a miss the view is looked up and stored. If the
        // cache was never created, the first found view creates it. A null from the first branch
        // falls through to a second findViewById call.
        return viewCache?.let {
            it[id] ?: findViewById<View>(id)?.also { v -> it[id] = v }
        } ?: findViewById<View>(id)?.also {
            viewCache = hashMapOf()
            viewCache?.set(id, it)
        }
    }

    private fun submitPlan() {
        // Checks run in order, and each failure shows one toast and stops: zone, then start time,
        // then at least one drone.
        when {
            !formParams.has("flyAreaExtent") -> {
                showToast("请选择飞行区域")
                return
            }
            !formParams.has("flyStartTime") -> {
                showToast("请选择飞行时间")
                return
            }
            uavAdapter.itemCount == 0 -> {
                showToast("请选择飞行器")
                return
            }
        }
        val builder = StringBuilder()
        // Drone ids are joined with a trailing comma, so ids 3 and 7 give "3,7,". The key is
        // written before the later checks, so a failed submit leaves it in place until the next
        // attempt overwrites it.
        for (i in 0 until uavAdapter.itemCount) {
            val item: UavBean = uavAdapter.getItem(i)
            builder.append(item.id).append(",")
        }
        formParams.addProperty("drones", builder.toString())

        val flyDesc = (findViewCached(R.id.et_intro) as MediumBoldEditView).text.toString().trim()

        with(flyPurposeAdapter) {
            // At least one purpose must be checked.
            if (data.none { it.checked }) {
                showToast("请选择飞行目的")
                return
            }

            builder.clear()
            val selectedPurposeList = arrayListOf<DictBean>()
            for (i in 0 until itemCount) {
                val item: DictBean = getItem(i)
                if (item.checked) {
                    selectedPurposeList.add(item)
                }
            }
            selectedPurposeList.forEach { item ->
                if (item.value == "99" && flyDesc.isEmpty()) {
                    showToast("请填写其他飞行目的说明")
                    return
                }
                builder.append(item.value).append(",")
            }
        }
        formParams.addProperty("flyReason", builder.toString())
        formParams.addProperty("flyReasonOther", flyDesc)

        when {
            // Checked last, so the agreement toast appears only after every other field is valid;
            // the key is set only by a successful uploadImage.
            !formParams.has("safetyAgreement") -> {
                showToast("请上传安全责任书")
                return
            }
        }

        viewModel.addBrateRix(formParams)
                .subscribe(object : ResponseObserver<BaseResponse<Any>>() {
                    override fun onNext(response: BaseResponse<Any>) {
                        super.onNext(response)
                        // The screen closes only when the response code is 0; any other code
                        // leaves the form open with its values kept.
                        if (response.code == 0) {
                            showToast("添加成功")
                            finish()
                        }
                    }
                })
    }

    private fun checkCityAndLocate() {
        val locate = (findViewCached(R.id.tv_city) as MediumBoldTextView).text.toString().trim()
        // A zone handed in fills the label but not cityParam, which only the region picker sets.
        if (locate.isEmpty() || !::cityParam.isInitialized) {
            showToast("请选择所在地区")
            return
        }

        // A cached position is used if one exists. Otherwise a location request is started with
        // this activity as listener, and onLocationChanged continues the query.
        val latLng = SpStore.instance.latLng
        if (latLng == null) {
            showToast("获取位置信息中...")
            createViewModel(this, FlyZoneViewModel::class.java).requestLocation(this)
            return
        }
        queryFlyZones(latLng)
    }

    private fun queryFlyZones(latLng: LatLng) {
        // cityParam is assigned only in onRegionSelected; checkCityAndLocate comes here only after it.
        zoneViewModel
                .queryZonesByLocation(latLng.latitude, latLng.longitude, cityParam, "flyable_area")
                .subscribe(object : ResponseObserver<BaseResponse<List<FlyZone>>>() {
                    override fun onNext(t: BaseResponse<List<FlyZone>>) {
                        super.onNext(t)
                        // Passes the zone list, which may be null, on to the picker.
                        showZoneChoices(t.data)
                    }
                })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val bundle = data?.extras
        // Results are ignored unless the result is OK and both the intent and its extras are
        // non-null.
        if (resultCode == RESULT_OK && data != null && bundle != null) {

            when (requestCode) {
                // Request 100 comes from openImagePicker. The preview is shown right away, while
                // the bitmap is loaded at up to 720x1280 on the io scheduler and saved and
                // uploaded on the main thread. Errors are only printed.
                100 -> {
                    val imagePath = bundle.getString("image_path")
                    Glide.with(this).load(imagePath).into(findViewCached(R.id.iv_agreement) as ImageView)
                    // 将所选图片缩放后保存为临时文件再上传
                    Observable.just(imagePath)
                            .map { Glide.with(this).asBitmap().load(it).submit(720, 1280).get() }
                            .filter { true }
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe({ bitmap ->
                                val tempPath = BitmapSaver.save(bitmap)
                                uploadImage(tempPath)
                            }, { it.printStackTrace() })
                }
                // Request 101 comes from openGridPicker; its start time also satisfies
                // submitPlan's second check.
                101 -> {
                    val startTime = bundle.getString("startTime")
                    val endTime = bundle.getString("endTime")
                    val gridIds = bundle.getString("gridIds")
                    formParams.apply {
                        addProperty("flyAreaGrids", gridIds)
                        addProperty("flyStartTime", startTime)
                        addProperty("flyEndTime", endTime)
                    }
                    (findViewCached(R.id.tv_time_range) as MediumBoldTextView).text = "$startTime-${endTime!!.substring(11, 19)}"
                }
            }
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            // Each registered view id goes to one handler; ids not listed here do nothing.
            R.id.rl_zone -> checkCityAndLocate()
            R.id.tv_city -> showCityPicker()
            R.id.rl_time -> openGridPicker()
            R.id.tv_uav -> openUavPicker()
            R.id.tv_zone_look -> openZoneMap()
            R.id.tv_commit -> submitPlan()
            R.id.iv_agreement -> openImagePicker()
        }
    }

    override fun onDismiss() {
        // Called when a dialog that reports to this activity closes, so the drone list is rebuilt
        // from the view model's checked items.
        refreshSelectedUavs()
    }

    override fun onLocationChanged(location: AMapLocation?) {
        location?.let {
            // Error code 0 means a usable fix; any other code, or a null location, ends the flow
            // with no message.
            if (it.errorCode == 0) {
                LatLng(it.latitude, it.longitude)?.let {
                    queryFlyZones(it)
                }
            }
        }
    }

    private fun showCityPicker() {
        // Registers this activity as the selection callback; the choice comes back through
        // onRegionSelected.
        cityPicker?.setCallback(this)
    }

    private fun openImagePicker() {
        // Camera and storage permissions are requested together, and the image list opens only if
        // all are granted.
        RxPermissions(this)
                .request(Manifest.permission.CAMERA,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(object : ResponseObserver<Boolean>() {
                    override fun onNext(t: Boolean) {
                        super.onNext(t)
                        if (t) {
                            startActivityForResult(Intent(this@PlanAddActivity, ImageListActivity::class.java), 100)
                        }
                    }
                })

    }

    private fun openGridPicker() {
        flyZone?.let {
            // Request code 101 makes the map return grids and times to onActivityResult;
            // openZoneMap opens the same map without a request code, for viewing only.
            FlyZoneMapActivity.start(this, it.zoneExtent, it.id, 101)
        } ?: showToast("请先选择飞行区域")
    }

    private fun openUavPicker() {
        uavViewModel.fetchUavs(true)!!.subscribe(object : ResponseObserver<List<UavBean>>() {
            override fun onNext(list: List<UavBean>) {
                // The fetched list is cast to a mutable list and handed to the dialog along with
                // this activity as the listener.
                PickAircraftDialog.show(this@PlanAddActivity, list as MutableList<UavBean>, this@PlanAddActivity)
            }
        })
    }

    /**
     * 刷新所选飞行器列表
     */
    private fun refreshSelectedUavs() {
        // Rebuilds the list in place from items whose checked flag is set; a null list from the
        // view model leaves it empty.
        selectedUavs.clear()
        uavViewModel.getUavList().value?.forEach {
            if (it.checked) {
                selectedUavs.add(it)
            }
        }
        uavAdapter.notifyDataSetChanged()
    }

    private fun setIntroVisible(visible: Boolean) {
        (findViewCached(R.id.et_intro) as MediumBoldEditView).visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * Initialised at construction, so it already exists when initData hands it to the adapter.
     */
    private val selectedUavs = arrayListOf<UavBean>()

    inner class FlyPurposeAdapter : BaseQuickAdapter<DictBean, BaseViewHolder>(R.layout.item_fly_obj) {

        override fun convert(holder: BaseViewHolder, item: DictBean) {
            (holder.itemView as? TextView)?.let { textView ->
                textView.text = item.text
                // Selected state drives how the checked item looks; views that are not TextViews
                // are only given the click handler.
                textView.isSelected = item.checked
            }
            holder.itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    item.checked = !item.checked
                    // Toggling purpose "99" shows or hides the description box in step with its
                    // checked flag.
                    if (item.value == "99") {
                        setIntroVisible(item.checked)
                    }
                    notifyItemChanged(holder.adapterPosition)
                }

            })
        }
    }

    private fun showZoneChoices(data: List<FlyZone>?) {
        // A null list is dropped silently; an empty one gets a toast.
        data?.let { list ->
            if (list.isEmpty()) {
                showToast("所选地区无可飞行区域")
                return
            }

            OptionPicker.Companion().showList(this, list, object : OptionSelectListener<FlyZone> {
                override fun onSelected(position: Int, item: FlyZone) {
                    // Picking a different zone clears the grids, times and time label. Picking the
                    // same zone keeps them.
                    if (item.id != flyZone?.id) {
                        // Grids and times picked in another zone don't hold in this one.
                        formParams.remove("flyAreaGrids")
                        formParams.remove("flyStartTime")
                        formParams.remove("flyEndTime")
                        (findViewCached(R.id.tv_time_range) as MediumBoldTextView).text = ""
                    }
                    flyZone = item
                    (findViewCached(R.id.tv_lfy_zone) as MediumBoldTextView).text = item.toString()
                    formParams.addProperty("flyAreaExtent", item.id)
                }
            })
        }
    }

    /**
     * 上传安全责任书
     */
    private fun uploadImage(imagePath: String) {
        imageViewModel.uploadImage(imagePath).subscribe(object : ResponseObserver<BaseResponse<Any>>() {
            override fun onNext(t: BaseResponse<Any>) {
                super.onNext(t)
                if (t.code == 0) {
                    // On code 0 the response message is stored as the agreement value; any other
                    // code leaves safetyAgreement unset, so submitPlan keeps asking for it.
                    formParams.addProperty("safetyAgreement", t.message)
                }
            }
        })
    }

    private fun openZoneMap() {
        flyZone?.let {
            FlyZoneMapActivity.start(this, it.zoneExtent, it.id)
        } ?: showToast("请先选择飞行区域")
    }

    inner class UavAdapter : BaseQuickAdapter<UavBean, BaseViewHolder>(R.layout.rv_item_uav_list) {

        override fun convert(holder: BaseViewHolder, item: UavBean) {
            // Rows are numbered from 1 by adapter position, so the second drone shows as 飞行器2
            // followed by its name.
            holder.setText(R.id.tv_uav_name, "飞行器${holder.adapterPosition + 1}：${item.name}")
            holder.setText(R.id.tv_uav_model, item.model)

            holder.getView<View>(R.id.iv_delete_uav)
                    .setOnClickListener {
                        // Clears checked before removing, so the item's flag matches the list that
                        // lost it.
                        item.checked = false
                        remove(item)
                    }
        }
    }
}
