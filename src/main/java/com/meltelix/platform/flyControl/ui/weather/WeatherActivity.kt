/*
 * Shows a weather details screen: the city and district come from the launching intent, weather is
 * requested for the district through WeatherViewModel, and the result fills a horizontal hourly
 * list, a two-column detail grid and a vertical daily list. initData builds the views and creates
 * the three adapters, and the asynchronous response reaches showWeather, which needs those
 * adapters to exist already. The first day of the response drives the header texts and the
 * background image.
 */
package com.meltelix.platform.flyControl.ui.weather

import android.graphics.Rect
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.base.ResponseObserver
import app.ui.base.BaseActivity
import app.ui.rounded.RoundedDrawable
import app.util.DisplayUtils
import app.toast.ToastKt.showToast
import app.viewmodel.ViewModelKt.createViewModel
import app.weather.ui.DayWeatherAdapter
import app.weather.ui.HourWeatherAdapter
import app.weather.ui.WeatherDetailAdapter
import app.weather.ui.WeatherViewModel
import com.meltelix.platform.flyControl.R
import com.meltelix.platform.flyControl.model.entity.WeatherInfo
import com.meltelix.platform.flyControl.widget.MediumBoldTextView

/**
 * 天气详情页面
 */
class WeatherActivity : BaseActivity() {

    /**
     * Created in initView before the request is made; its loadWeather call is the only data source
     * of this screen.
     */
    private lateinit var viewModel: WeatherViewModel

    private lateinit var hourWeatherAdapter: HourWeatherAdapter
    private lateinit var weatherDetailAdapter: WeatherDetailAdapter
    private lateinit var dayWeatherAdapter: DayWeatherAdapter

    /**
     * Exposed as plain fields for Java callers; both are filled from intent extras in initView and
     * stay null when those extras are absent.
     */
    @JvmField
    var city: String? = null

    @JvmField
    var district: String? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_weather
    }

    override fun initView() {
        viewModel = createViewModel(this, WeatherViewModel::class.java)

        city = intent.getStringExtra("city")
        district = intent.getStringExtra("district")

        // Only the district is sent to the view model, and the city is used just for the title;
        // each emitted WeatherInfo is rendered by showWeather.
        viewModel.loadWeather(district).subscribe(object : ResponseObserver<WeatherInfo>() {
            override fun onNext(t: WeatherInfo) {
                super.onNext(t)
                showWeather(t)
            }
        })
    }

    override fun initData() {
        // A null city yields a fixed default title; otherwise city and district are joined with a
        // hyphen, e.g. city "A" and district "B" give "A-B".
        findViewById<MediumBoldTextView>(R.id.tv_title).text = if (city == null) "北京市" else "$city-$district"

        findViewById<LinearLayout>(R.id.content_view).background =
            RoundedDrawable.Builder().apply {
                setSolidColor(0xFFF5F5F5.toInt())
                // The first two of the four entries are 12dp converted to pixels and the last two
                // are zero.
                setSideRadii(
                    floatArrayOf(
                        DisplayUtils.dpToPx(12f).toFloat(),
                        DisplayUtils.dpToPx(12f).toFloat(),
                        0f,
                        0f
                    )
                )
            }.build()

        // The hourly list gets the same radii as the content view but a white fill instead of
        // light grey.
        findViewById<RecyclerView>(R.id.rv_hour_weather).background =
            RoundedDrawable.Builder().apply {
                setSolidColor(0xFFFFFFFF.toInt())
                setSideRadii(
                    floatArrayOf(
                        DisplayUtils.dpToPx(12f).toFloat(),
                        DisplayUtils.dpToPx(12f).toFloat(),
                        0f,
                        0f
                    )
                )
            }.build()

        findViewById<RecyclerView>(R.id.rv_hour_weather).apply {
            layoutManager = LinearLayoutManager(
                this@WeatherActivity,
                RecyclerView.HORIZONTAL,
                false
            )
            // Each hourly item is padded 15dp on both sides, so two neighbours sit 30dp apart.
            addItemDecoration(HourItemDecoration())
        }
        hourWeatherAdapter = HourWeatherAdapter()

        findViewById<RecyclerView>(R.id.rv_hour_weather).adapter = hourWeatherAdapter

        findViewById<RecyclerView>(R.id.rv_weather_detail).apply {
            // With two columns, adapter positions 0 and 1 form the first row, which
            // DetailItemDecoration leaves without top spacing.
            layoutManager = GridLayoutManager(this@WeatherActivity, 2)
            addItemDecoration(DetailItemDecoration())
        }
        weatherDetailAdapter = WeatherDetailAdapter()

        findViewById<RecyclerView>(R.id.rv_weather_detail).adapter = weatherDetailAdapter

        findViewById<RecyclerView>(R.id.rv_day_weather).apply {
            layoutManager = LinearLayoutManager(this@WeatherActivity)
        }
        dayWeatherAdapter = DayWeatherAdapter()

        findViewById<RecyclerView>(R.id.rv_day_weather).adapter = dayWeatherAdapter

        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
    }

    /**
     * A null response shows a failure toast and returns, and an empty or null day list leaves
     * every view unchanged; otherwise the first day fills the header.
     */
    private fun showWeather(weatherInfo: WeatherInfo?) {
        if (weatherInfo == null) {
            showToast("获取天气信息失败")
            return
        }


        if (!weatherInfo.data.isNullOrEmpty()) {
            val todayWeather = weatherInfo.data[0]

            if (weatherInfo.data.size > 1) {
                // Appends the second day's hours to the first day's list in place, so the hourly
                // row continues into the next day, and the first day's bean keeps those extra
                // hours afterwards.
                todayWeather.hours.addAll(weatherInfo.data[1].hours)
            }
            val hours = todayWeather.hours
            // Shows at most 24 hours: e.g. 10 hours left today plus 24 tomorrow make 34 entries,
            // of which only the first 24 are kept.
            hourWeatherAdapter.setList(hours.take(24) as MutableList<WeatherInfo.DayBean.HoursBean>)

            findViewById<TextView>(R.id.tv_weather_des).text = buildString {
                append("今日")
                append(todayWeather.wea)
                append("。当前气温").append(todayWeather.tem).append("°")
                append("；最高气温").append(todayWeather.tem1).append("°")
            }

            // The detail entries are derived by the adapter from the first day alone.
            weatherDetailAdapter.setList(weatherDetailAdapter.buildDetails(todayWeather))

            // The daily list receives every day, including the first one.
            dayWeatherAdapter.setList(weatherInfo.data)

            findViewById<MediumBoldTextView>(R.id.tv_temperature).text = todayWeather.tem
            findViewById<MediumBoldTextView>(R.id.tv_weather).text = todayWeather.wea
            findViewById<MediumBoldTextView>(R.id.tv_date).text =
                todayWeather.date + " " + todayWeather.week
            // Shows tem2 before tem1, e.g. tem2 "3" and tem1 "12" give "3° / 12°".
            findViewById<MediumBoldTextView>(R.id.tv_temperature_range).text =
                todayWeather.tem2 + "° / " + todayWeather.tem1 + "°"

            // Maps the first day's icon code to a background drawable; any code not listed,
            // including null, falls back to the else drawable.
            val img = when (todayWeather.wea_img) {
                "wu" -> R.drawable.weather_bg_wu
                "yu" -> R.drawable.weather_bg_xiaoyu
                "bingbao" -> R.drawable.weather_bg_bingbao
                "lei" -> R.drawable.weather_bg_leidian
                "xue" -> R.drawable.weather_bg_bingbao
                "yin" -> R.drawable.weather_bg_yintian
                "yun" -> R.drawable.weather_bg_duoyun
                "shachen" -> R.drawable.weather_bg_shachen
                else -> R.drawable.weather_bg_qingtian
            }
            findViewById<ImageView>(R.id.bg).setImageResource(img)
        }
    }


    /**
     *
     * 小时温度之间分割线
     */
    private class HourItemDecoration : RecyclerView.ItemDecoration() {
        /**
         * Applied to every item regardless of position, so the first and last items also get 15dp
         * at the list edges.
         */
        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            outRect.left = DisplayUtils.dpToPx(15f)
            outRect.right = DisplayUtils.dpToPx(15f)
        }
    }

    /**
     *
     * 天气详情之间的分割线(两行的之间)
     */
    private class DetailItemDecoration : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            // Integer division by the column count gives the row index: positions 2 and 3 give 1
            // and get 22dp above them, while 0 and 1 give 0. A view without an adapter position
            // yields -1, and -1 / 2 truncates to 0, so it gets no offset either.
            if (parent.getChildAdapterPosition(view) / 2 != 0) {
                outRect.top = DisplayUtils.dpToPx(22f)
            }
        }
    }
}
