/*
 * Shows a bottom sheet of aircraft with one checkbox per row and reports back only through a
 * dismiss callback. show builds the dialog and stores the list and listener on it before
 * displaying it; initView reads the list once. Checking a box writes the checked flag on that
 * row's UavBean. A null or empty list instead shows an empty state whose action opens the aircraft
 * editor. The close icon, the commit button and the empty-state action each call dismiss, and
 * onDismiss then calls the stored listener.
 */
package app.braterix.ui

import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.widget.CheckBox
import android.widget.CompoundButton
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.meltelix.platform.flyControl.R
import com.meltelix.platform.flyControl.net.bean.UavBean
import com.meltelix.platform.flyControl.ui.mine.EditAircraftActivity
import app.ui.base.BaseDialogFragment
import app.ui.rounded.RoundedDrawable
import app.util.ClickFilter
import app.util.DisplayUtils

class PickAircraftDialog(builder: BaseDialogFragment.Builder) : BaseDialogFragment(builder), View.OnClickListener {
    /**
     * Assigned by show; null or empty selects the empty-state layout in initView.
     */
    private var uavList: MutableList<UavBean>? = null
    private var dismissListener: BaseDialogFragment.OnDismissListener? = null

    private lateinit var tvEmptyAction: View
    private lateinit var ivEmpty: View


    override fun getLayoutId(): Int = R.layout.dialog_pick_aircraft

    override fun initArgs() {
    }

    override fun releaseResources() {
    }

    override fun initView() {
        val mTvCommit = findView<View>(R.id.tv_commit)

        // White background with 15dp radii on the first two sides and none on the last two.
        contentView.background =
            RoundedDrawable.Builder()
                .setSolidColor(Color.WHITE)
                .setSideRadii(floatArrayOf(
                    DisplayUtils.dpToPx(15f).toFloat(), DisplayUtils.dpToPx(15f).toFloat(),
                    0f, 0f
                ))
                .build()

        tvEmptyAction = findView<View>(R.id.tv_empty_action)
        ivEmpty = findView<View>(R.id.iv_empty)


        tvEmptyAction.setOnClickListener(this)

        tvEmptyAction.background = RoundedDrawable.Builder()
            .setFillColors(intArrayOf(0xFF02C1F9.toInt(), 0xFF3746F7.toInt()))
            .setCornerRadius(DisplayUtils.dpToPx(5f))
            .build()

        // Null and empty are handled alike: the empty image and add action appear and commit is
        // hidden, and the RecyclerView gets no adapter.
        if (uavList == null || uavList!!.isEmpty()) {

            tvEmptyAction.visibility = View.VISIBLE
            ivEmpty.visibility = View.VISIBLE

            mTvCommit.visibility = View.GONE    //提交按钮
        } else {
            val recycleview = findView<RecyclerView>(R.id.recycleview)
            recycleview.layoutManager = LinearLayoutManager(context)
            recycleview.adapter = PickAircraftAdapter(uavList!!)
        }
        findView<View>(R.id.iv_close).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                dismiss()
            }
        })
        // Commit only dismisses; the selection already sits in each bean's checked flag, and the
        // caller learns of it through the dismiss listener.
        mTvCommit.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                dismiss()
            }
        })
    }

    override fun onClick(v: View?) {
        // Null views and clicks rejected by ClickFilter are ignored.
        if (v == null || !ClickFilter.isViewClickAllowed(v)) {
            return
        }
        when (v.id) {
            R.id.tv_empty_action -> {
                //添加新设备
                this.dismiss()
                startActivity(Intent(activity, EditAircraftActivity::class.java))
            }
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        if (dismissListener != null) {
            dismissListener!!.onDismiss()
        }
    }

    inner class PickAircraftAdapter(data: MutableList<UavBean>) :
        BaseQuickAdapter<UavBean, BaseViewHolder>(R.layout.rv_item_pick_aircraft, data),
        CompoundButton.OnCheckedChangeListener {
        override fun convert(helper: BaseViewHolder, item: UavBean) {
            helper.setText(R.id.tv_name, item.name)
            val cbBox = helper.getView<CheckBox>(com.baidu.ocr.ui.R.id.checkbox)
            // The tag ties the checkbox to its row's item, so the single shared listener knows
            // which bean to update; it is set first, so a recycled row never writes the old item.
            cbBox.tag = item
            cbBox.isChecked = item.checked
            cbBox.setOnCheckedChangeListener(this)
        }

        /**
         * Writes the new state into the bean tagged on the button; a button without a UavBean tag
         * is left alone.
         */
        override fun onCheckedChanged(button: CompoundButton?, isChecked: Boolean) {
            val tag = button?.tag
            if (tag is UavBean) tag.checked = isChecked
        }
    }

    companion object {
        /**
         * The list and listener are assigned to the instance before showIn, so initView and
         * onDismiss can read them.
         */
        fun show(
            activity: FragmentActivity,
            list: MutableList<UavBean>?,
            onDismissListener: BaseDialogFragment.OnDismissListener
        ) {
            val builder = BaseDialogFragment.Builder()
            builder.setGravity(Gravity.BOTTOM)
            builder.setNoDim(false)
            val dialog = PickAircraftDialog(builder)
            dialog.dismissListener = onDismissListener
            dialog.uavList = list
            BaseDialogFragment.Companion().showIn(activity, dialog)
        }
    }
}
