/*
 * Runs the main screen: a tab click goes through selectTab, which recolors the tabs, shows the
 * message bar or the mine list and hands a tag to showPage, which swaps fragments in one
 * synchronous transaction. The layer panel's controls forward to the home fragment, looked up by
 * tag each time and possibly absent. onResume feeds the unread answer into onUnread, the same
 * method EventBus calls, and mine entries go through open, which checks sign-in first.
 */
package com.meltelix.platform.flyControl.ui.main

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import android.widget.RadioGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.base.ResponseObserver
import app.dict.ConfigViewModel
import app.message.news.NewsListFragment
import app.message.news.NewsViewModel
import app.message.news.NotificationFragment
import app.message.news.PolicyFragment
import app.model.holder.BooleanHolder
import app.model.holder.LoginRequiredEvent
import app.ui.base.BaseActivity
import app.ui.home.HomeFragment
import app.ui.home.PlanFragment
import app.util.SpStore
import app.viewmodel.ViewModelKt
import com.meltelix.platform.flyControl.R
import com.meltelix.platform.flyControl.base.BaseResponse
import com.meltelix.platform.flyControl.net.bean.MessageUnRead
import com.meltelix.platform.flyControl.ui.mine.AccountInfoActivity
import com.meltelix.platform.flyControl.ui.mine.AircraftListActivity
import com.meltelix.platform.flyControl.ui.mine.CertificateActivity
import com.meltelix.platform.flyControl.ui.mine.UserInfoActivity
import com.meltelix.platform.flyControl.ui.record.MyRecordActivity
import com.meltelix.platform.flyControl.ui.setting.SettingActivity
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Bottom tabs: home map, plans, messages (news, notices, policies) and the "mine" entry list.
 * Pages are fragments in fl_content, found again by tag and only hidden when another tab shows;
 * the message pages are made with the screen, so their unread and read marks work from the start.
 */
class MainActivity : BaseActivity() {

    private val tabs = listOf(R.id.tab_home, R.id.tab_plan, R.id.tab_msg, R.id.tab_mine)
    /**
     * Order matters: the first two are the main pages, and drop(2) takes the three message pages,
     * which are zipped by position with tv_news, tv_notice and tv_policy.
     */
    private val pages = listOf("home", "plan", "news", "notice", "policy")

    // Every entry but the settings needs a signed-in user.
    private val entries = mapOf(
        R.id.tv_user_info to UserInfoActivity::class.java,
        R.id.tv_account to AccountInfoActivity::class.java,
        R.id.tv_aircraft to AircraftListActivity::class.java,
        R.id.tv_certificate to CertificateActivity::class.java,
        R.id.tv_record to MyRecordActivity::class.java,
        R.id.tv_setting to SettingActivity::class.java)

    /**
     * Set in initView; calling refreshMapLayers before that throws, since they are lateinit.
     */
    private lateinit var cbFlyable: CheckBox
    private lateinit var cbLimited: CheckBox
    private lateinit var cbNoFly: CheckBox

    override fun getLayoutId() = R.layout.activity_main

    override fun initView() {
        cbFlyable = findViewById(R.id.cb_flyable)
        cbLimited = findViewById(R.id.cb_limited)
        cbNoFly = findViewById(R.id.cb_no_fly)
        listOf(cbFlyable, cbLimited, cbNoFly).forEach { it.setOnCheckedChangeListener { _, _ -> refreshMapLayers() } }
        // Passes true when rb_normal is checked and false for any other button; while no home page
        // exists nothing happens.
        findViewById<RadioGroup>(R.id.rg_map_type).setOnCheckedChangeListener { _, id ->
            homeFragment()?.setMapType(id == R.id.rb_normal)
        }
        tabs.forEach { id -> findViewById<View>(id).setOnClickListener { selectTab(id) } }
        listOf(R.id.tv_news, R.id.tv_notice, R.id.tv_policy).zip(pages.drop(2)).forEach { (id, tag) ->
            findViewById<View>(id).setOnClickListener { showPage(tag) }
        }
        entries.forEach { (id, cls) -> findViewById<View>(id).setOnClickListener { open(cls) } }
        // Each call adds one message page and hides the rest, so after the loop all three exist
        // with policy showing; selectTab then hides them and adds home.
        pages.drop(2).forEach { showPage(it) }
        selectTab(R.id.tab_home)
    }

    override fun initData() {
        val config = ViewModelKt.createViewModel(this, ConfigViewModel::class.java)
        config.fetchConfig()
        config.fetchDict()
    }

    // Each time the screen shows, a signed-in user's unread list sets the messages tab's mark.
    override fun onResume() {
        super.onResume()
        // Signed-out users send no request, and the mark keeps whatever it last showed.
        if (!SpStore.instance.isLoggedIn()) return
        ViewModelKt.createViewModel(this, NewsViewModel::class.java).fetchUnreadMessages()
                .subscribe(object : ResponseObserver<BaseResponse<List<MessageUnRead>>>() {
                    override fun onNext(response: BaseResponse<List<MessageUnRead>>) {
                        super.onNext(response)
                        // Only code 0 counts; a null or empty list hides the mark, while e.g. two
                        // messages show it.
                        if (response.code == 0) onUnread(BooleanHolder(!response.data.isNullOrEmpty()))
                    }
                })
    }

    /** Called by HomeFragment's map-type button: shows or hides the layer panel. */
    fun setupCheckBoxes() {
        val layers = findViewById<View>(R.id.ll_layers)
        // Any state other than VISIBLE, INVISIBLE included, becomes VISIBLE.
        layers.visibility = if (layers.visibility == View.VISIBLE) View.GONE else View.VISIBLE
    }

    /** Redraws the zones with the kinds whose boxes are checked. */
    fun refreshMapLayers() {
        homeFragment()?.drawZones(cbFlyable, cbLimited, cbNoFly)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUnread(event: BooleanHolder) {
        findViewById<View>(R.id.msg_dot).visibility = if (event.isFlag) View.VISIBLE else View.GONE
    }

    /**
     * A fragment tagged home is only ever made as HomeFragment by newPage; null means it is not
     * added yet.
     */
    private fun homeFragment() = supportFragmentManager.findFragmentByTag("home") as HomeFragment?

    private fun selectTab(id: Int) {
        tabs.forEach { findViewById<TextView>(it).setTextColor(Color.parseColor(if (it == id) "#4D82F5" else "#666666")) }
        findViewById<View>(R.id.msg_bar).visibility = if (id == R.id.tab_msg) View.VISIBLE else View.GONE
        findViewById<View>(R.id.ll_mine).visibility = if (id == R.id.tab_mine) View.VISIBLE else View.GONE
        // Changing tabs always closes the layer panel.
        findViewById<View>(R.id.ll_layers).visibility = View.GONE
        // The mine tab maps to null, so every page is hidden and only ll_mine shows; the message
        // tab always opens the news page.
        showPage(when (id) {
            R.id.tab_home -> "home"
            R.id.tab_plan -> "plan"
            R.id.tab_msg -> "news"
            else -> null
        })
    }

    private fun showPage(tag: String?) {
        val fm = supportFragmentManager
        val tx = fm.beginTransaction()
        pages.filter { it != tag }.mapNotNull { fm.findFragmentByTag(it) }.forEach { tx.hide(it) }
        if (tag != null) {
            val page = fm.findFragmentByTag(tag)
            // A page is made only the first time its tag is shown; after that it is reused from
            // the fragment manager.
            if (page != null) tx.show(page) else tx.add(R.id.fl_content, newPage(tag), tag)
        }
        // commitNow applies at once, so the next findFragmentByTag sees this page; the repeated
        // calls in initView rely on that to avoid adding a second copy.
        tx.commitNow()
    }

    private fun newPage(tag: String): Fragment = when (tag) {
        "home" -> HomeFragment()
        "plan" -> PlanFragment()
        "news" -> messages(NewsListFragment(), tag)
        "notice" -> messages(NotificationFragment(), tag)
        else -> messages(PolicyFragment(), tag)
    }

    // The message pages' tags are their news types.
    private fun messages(fragment: Fragment, type: String) = fragment.apply {
        // Set before the transaction adds the fragment, so the page can read msg_type from its
        // arguments; e.g. notice carries "notice".
        arguments = Bundle().apply { putString("msg_type", type) }
    }

    private fun open(cls: Class<*>) {
        // Settings opens for anyone; for another entry a signed-out user gets a LoginRequiredEvent
        // posted and nothing opens.
        if (cls != SettingActivity::class.java && !SpStore.instance.isLoggedIn()) {
            EventBus.getDefault().post(LoginRequiredEvent())
        } else {
            startActivity(Intent(this, cls))
        }
    }
}
