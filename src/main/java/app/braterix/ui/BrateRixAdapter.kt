/*
 * Renders each flight plan row with its area, reason, status, cover image and time range, and for
 * approved plans a pair of takeoff and landing report buttons. convert fills the row from the
 * bean. parseFutureMillis turns the start and end strings into millisecond bounds, and those
 * bounds decide which report button is highlighted.
 */
package app.braterix.ui

import app.net.Api
import android.widget.ImageView
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.meltelix.platform.flyControl.R
import com.meltelix.platform.flyControl.net.bean.BrateRix
import app.util.DisplayUtils
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date

/**
 * Binds one BrateRix per row. The takeoff and landing report buttons are shown only when
 * approvalStatus is "pass".
 */
internal class BrateRixAdapter : BaseQuickAdapter<BrateRix, BaseViewHolder>(R.layout.adapter_fly_item) {
    override fun convert(helper: BaseViewHolder, item: BrateRix) {
        helper.setText(R.id.tv_title, item.flyAreaExtent_dictText)
        val other = item.flyReasonOther
        // The free-text reason is appended after a comma only when it is non-empty, e.g. "Survey"
        // with other "bridge" gives "Survey,bridge".
        helper.setText(R.id.tv_reson, if (other.isNullOrEmpty()) item.flyReason_dictText else item.flyReason_dictText + "," + other)
        helper.setText(R.id.tv_state, item.approvalStatus_dictText)
        val requestOptions = RequestOptions()
            .transform(CenterCrop(), RoundedCorners(DisplayUtils.dpToPx(5f)))

        // The URL joins Api.BASE_URL, the static path and safetyAgreement; the image is cropped to
        // fill with 5dp corners.
        Glide.with(context).load(Api.BASE_URL + "sys/common/static/" + item.safetyAgreement).apply(requestOptions).into(helper.getView<ImageView>(R.id.fly_cover))
        if (item.flyStartTime != null) {

            // Splits on the space between date and clock time: the start's date goes to tv_time
            // and both clock parts are joined, e.g. "08:00:00-10:30:00". With a null start, both
            // time views keep the text this recycled row last held.
            val startParts = item.flyStartTime.split(" ")
            val endParts = item.flyEndTime.split(" ")
            helper.setText(R.id.tv_time, startParts[0])
            helper.setText(R.id.tv_time_fly, startParts[1] + "-" + endParts[1])
        }
        if (item.approvalStatus == "pass") {
            //通过可以报备
            helper.setGone(R.id.fly_port, false)
            // Each bound is 0 unless it lies in the future, so the window check reads "start
            // passed, end not": start past gives 0 and now > 0 holds; once the end passes, endTime
            // is 0 and now < 0 fails.
            val startTime = parseFutureMillis(item.flyStartTime)
            val endTime = parseFutureMillis(item.flyEndTime)
            // hook up click handling for the two report buttons
            addChildClickViewIds(R.id.fly_landing)
            addChildClickViewIds(R.id.fly_takeoff)
            // Binds the registered ids on this holder so taps on either report button reach the
            // adapter's child-click listener.
            bindViewClickListener(
                helper,
                getDefItemViewType(helper.adapterPosition)
            )
            // Both buttons are reset to the inactive red look first, so a recycled row never keeps
            // an old highlight.
            helper.setTextColor(
                R.id.fly_takeoff,
                ContextCompat.getColor(context, R.color.red_new)
            )
            helper.setTextColor(
                R.id.fly_landing,
                ContextCompat.getColor(context, R.color.red_new)
            )
            helper.setBackgroundResource(
                R.id.fly_takeoff,
                R.drawable.report_bg_selector
            )
            helper.setBackgroundResource(
                R.id.fly_landing,
                R.drawable.report_bg_selector
            )
            if (System.currentTimeMillis() > startTime && System.currentTimeMillis() < endTime) {
                // At most one button is highlighted: takeoff until it is reported, then landing
                // until it is reported; with both reported neither is.
                if (item.takeoffReportTime == null) {
                    //可以起飞报备
                    helper.setTextColor(
                        R.id.fly_takeoff,
                        ContextCompat.getColor(context, R.color.fly_plan_bg_color)
                    )
                    helper.setBackgroundResource(
                        R.id.fly_takeoff,
                        R.drawable.report_bg
                    )
                } else if (item.takeoffReportTime != null && item.landingReportTime == null) {
                    //可以降落报备
                    helper.setTextColor(
                        R.id.fly_landing,
                        ContextCompat.getColor(context, R.color.fly_plan_bg_color)
                    )
                    helper.setBackgroundResource(
                        R.id.fly_landing,
                        R.drawable.report_bg
                    )
                }
            }
            // Labels depend only on the report times, not on the window.
            helper.setText(
                R.id.fly_takeoff,
                if (item.takeoffReportTime == null) "起飞报备" else "起飞已报备"
            )
            helper.setText(
                R.id.fly_landing,
                if (item.landingReportTime == null) "降落报备" else "降落已报备"
            )
        } else {
            //不通过
            helper.setGone(R.id.fly_port, true)
        }
    }


    /**
     * Parses in the default time zone and returns millis only for a future instant; null, past or
     * unparseable input gives 0.
     */
    private fun parseFutureMillis(data: String?): Long {
        if (data == null) {
            return 0L
        }
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        val date: Date
        try {
            date = sdf.parse(data)
            return if (date.time > System.currentTimeMillis()) {
                date.time
            } else {
                0L
            }
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        return 0L
    }
}
