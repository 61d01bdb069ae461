/*
 * Hosts three plan lists, labelled pending, approved and rejected, in a ViewPager with custom
 * tabs, and gates plan creation on the user's pilot certification. Tabs and pager stay in sync
 * both ways: a tab tap sets the page and restyles, and a swipe restyles through onPageSelected.
 * EventBus events drive it from outside. SizeHolder writes the counts into the tab labels,
 * IntHolder switches page, and CodeHolder clears isLoaded so the adapter is rebuilt on the next
 * resume. Registration starts in initData and ends in onDestroy.
 */
package app.ui.home

import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.viewpager.widget.ViewPager
import com.meltelix.platform.flyControl.R
import com.meltelix.platform.flyControl.base.BaseResponse
import com.meltelix.platform.flyControl.net.bean.UserInfo
import com.meltelix.platform.flyControl.ui.braterix.PlanAddActivity
import com.meltelix.platform.flyControl.ui.identity.UserIdentityActivity
import com.meltelix.platform.flyControl.view.TitleBar
import com.meltelix.platform.flyControl.widget.MediumBoldTextView
import app.base.ResponseObserver
import app.dict.DictLoader
import app.face.FaceViewModel
import app.braterix.ui.PlanListFragment
import app.model.holder.CodeHolder
import app.model.holder.IntHolder
import app.model.holder.SizeHolder
import app.toast.ToastKt.showToast
import app.ui.base.BaseFragment
import app.ui.dialog.ConfirmDialog
import app.util.ClickFilter
import app.viewmodel.ViewModelKt.createViewModel
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import androidx.fragment.app.FragmentStatePagerAdapter

/**
 * 计划 fragment
 */
class PlanFragment : BaseFragment(), View.OnClickListener {
    /**
     * Used only by loadUserInfo to fetch the profile.
     */
    private lateinit var mViewModel: FaceViewModel
    /**
     * Set once the pager adapter is attached, so repeated resumes keep the existing pages; onEvent
     * clears it to force a rebuild.
     */
    private var isLoaded = false

    @Subscribe
    fun back(event: SizeHolder) {
        if (event.width == 0) {
            requireView().findViewById<MediumBoldTextView>(R.id.tv_01).text ="待审核(" + event.height + ")"
        }
        if (event.width == 1) {
            requireView().findViewById<MediumBoldTextView>(R.id.tv_02).text ="已通过(" + event.height + ")"
        }
        if (event.width == 2) {
            requireView().findViewById<MediumBoldTextView>(R.id.tv_03).text ="已拒绝(" + event.height + ")"
        }
    }

    @Subscribe
    fun currentItem(event: IntHolder) {
        if (event.value == 0) {
            requireView().findViewById<ViewPager>(R.id.view_pager).setCurrentItem(0)
        }
        if (event.value == 1) {
            requireView().findViewById<ViewPager>(R.id.view_pager).setCurrentItem(1)
        }
        if (event.value == 2) {
            requireView().findViewById<ViewPager>(R.id.view_pager).setCurrentItem(2)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_plan
    }

    override fun initData() {
        mViewModel = createViewModel(this, FaceViewModel::class.java)
        DictLoader.loadDictItems("approve_status")
        // From here on, SizeHolder and IntHolder events reach this fragment and look up views
        // through requireView.
        EventBus.getDefault().register(this)
    }

    override fun initView() {
        findView<TitleBar>(R.id.title_bar).setOnRightActionClickListener(View.OnClickListener { loadUserInfo() })
        findView<View>(R.id.tab_01).setOnClickListener(this)
        findView<View>(R.id.tab_02).setOnClickListener(this)
        findView<View>(R.id.tab_03).setOnClickListener(this)
        // A limit of 2 keeps all three pages alive, so switching tabs does not recreate a list.
        rootView.findViewById<ViewPager>(R.id.view_pager).offscreenPageLimit = 2
        rootView.findViewById<ViewPager>(R.id.view_pager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageScrollStateChanged(state: Int) {
            }

            // Handles swipes; taps are restyled in onClick.
            override fun onPageSelected(position: Int) {
                updateTabStyle(position)
            }
        })
    }

    override fun onResumed() {
        super.onResumed()
        // The adapter is attached on the first resume and again only after a CodeHolder event has
        // cleared the flag.
        if (isLoaded) return
        isLoaded = true
        val adapter = PlanPagerAdapter(childFragmentManager)
        rootView.findViewById<ViewPager>(R.id.view_pager).adapter = adapter
    }

    private fun loadUserInfo() {
        // No pilot record shows the "not certified" dialog, "pass" opens PlanAddActivity, "new"
        // shows a pending-review toast, and any other status, null included, shows the dialog,
        // with the rejected wording only for "reject".
        mViewModel.fetchProfile()
            .subscribe(object : ResponseObserver<BaseResponse<UserInfo>>() {
                override fun onNext(value: BaseResponse<UserInfo>) {
                    super.onNext(value)
                    val pilot = value.data?.uavPilot
                    if (pilot == null) {
                        showIdentityDialog(false)
                    } else {
                        val status = pilot.approveStatus
                        if ("pass" == status) {
                            startActivity(Intent(context, PlanAddActivity::class.java))
                        } else if ("new" == status) {
                            showToast("飞手认证人工审核中，请耐心等待")
                        } else {
                            showIdentityDialog("reject" == status)
                        }
                    }
                }
            })
    }

    private fun showIdentityDialog(rejected: Boolean) {
        // Confirming opens UserIdentityActivity; only the message depends on rejected.
        ConfirmDialog.Companion.showWithDefaults(ConfirmDialog.Companion, context as FragmentActivity, "提示", { v ->
            startActivity(Intent(context, UserIdentityActivity::class.java))
        },
            if (rejected) "您提交的飞手认证被拒\n请重新认证!" else "您未进行飞手认证\n请立即认证!",
            R.mipmap.dialog_02, null, null, 96, null)
    }

    /**
     * Bolds the label and shows the icon of tab i and resets the other two; an index outside 0 to
     * 2 leaves all three normal with icons hidden.
     */
    private fun updateTabStyle(i: Int) {
        val tv01: MediumBoldTextView = requireView().findViewById<MediumBoldTextView>(R.id.tv_01)
        if (i == 0) {
            tv01.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD))
            val icon_01 = requireView().findViewById<ImageView>(R.id.icon_01)
            icon_01.setVisibility(View.VISIBLE)
        } else {
            tv01.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL))
            val icon_01 = requireView().findViewById<ImageView>(R.id.icon_01)
            icon_01.setVisibility(View.GONE)
        }
        val tv02: MediumBoldTextView = requireView().findViewById<MediumBoldTextView>(R.id.tv_02)
        if (i == 1) {
            tv02.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD))
            val icon_02 = requireView().findViewById<ImageView>(R.id.icon_02)
            icon_02.setVisibility(View.VISIBLE)
        } else {
            tv02.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL))
            val icon_02 = requireView().findViewById<ImageView>(R.id.icon_02)
            icon_02.setVisibility(View.GONE)
        }
        val tv_03: MediumBoldTextView = requireView().findViewById<MediumBoldTextView>(R.id.tv_03)
        if (i == 2) {
            tv_03.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD))
            val icon_03 = requireView().findViewById<ImageView>(R.id.icon_03)
            icon_03.setVisibility(View.VISIBLE)
        } else {
            tv_03.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL))
            val icon_03 = requireView().findViewById<ImageView>(R.id.icon_03)
            icon_03.setVisibility(View.GONE)
        }
    }

    override fun onClick(v: View?) {
        if (!ClickFilter.isViewClickAllowed(v)) {
            return
        }
        // -1 marks a view that is none of the tabs; views are compared with the three tab
        // containers by identity.
        var current = -1
        val viewPager = requireView().findViewById<ViewPager>(R.id.view_pager)
        if (requireView().findViewById<RelativeLayout>(R.id.tab_01) == v) {
            current = 0
        } else if (requireView().findViewById<RelativeLayout>(R.id.tab_02) == v) {
            current = 1
        } else if (requireView().findViewById<RelativeLayout>(R.id.tab_03) == v) {
            current = 2
        }
        if (current == -1) return
        viewPager.currentItem = current
        // Restyled directly too, because ViewPager fires no onPageSelected when the tapped tab is
        // already current.
        updateTabStyle(current)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Only the visible page is resumed; the other pages stop at started.
     */
    inner class PlanPagerAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
        override fun getCount(): Int {
            return 3
        }

        override fun getItem(position: Int): Fragment {
            val fragment = PlanListFragment()
            val args = Bundle()
            // The page index is passed as "type", so each list fragment knows which of the three
            // tabs it serves.
            args.putInt("type", position)
            fragment.arguments = args
            return fragment
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: CodeHolder) {
        isLoaded = false
    }
}
