/*
 * Shows a record screen with four tabs and a vertical list. initView reads the stored user and,
 * when an id exists, creates a BrateRixViewModel and subscribes to queryBrateRix for it. initData
 * then wires the tabs and fills the list. A tab click calls selectTab, which bolds that tab and
 * shows its icon while the other three go back to normal and their icons are hidden. initTabs must
 * run before any click, because selectTab reads the views it stores in fields.
 */
package com.meltelix.platform.flyControl.ui.record;

import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.meltelix.platform.flyControl.R;
import com.meltelix.platform.flyControl.base.BaseResponse;
import com.meltelix.platform.flyControl.net.bean.UserInfo;
import com.meltelix.platform.flyControl.widget.MediumBoldTextView;

import app.base.ResponseObserver;
import app.ui.base.BaseActivity;
import app.uav.braterix.BrateRixViewModel;
import app.util.SpStore;
import app.viewmodel.ViewModelKt;

import java.util.Arrays;

public class MyRecordActivity extends BaseActivity implements View.OnClickListener {
    public MediumBoldTextView tabText1;
    public MediumBoldTextView tabText2;
    public MediumBoldTextView tabText3;
    public MediumBoldTextView tabText4;
    public ImageView tabIcon1;
    public ImageView tabIcon2;
    public ImageView tabIcon3;
    public ImageView tabIcon4;
    public RecyclerView recyclerView;
    public BrateRixViewModel brateRixViewModel;

    @Override
    public int getLayoutId() {
        return R.layout.activity_my_record;
    }

    @Override
    public void initView() {
        // Without a stored user or user id, the fly plan query is skipped and brateRixViewModel
        // stays null.
        UserInfo userInfo = SpStore.instance.getUserInfo();
        if (userInfo == null) return;
        String userId = userInfo.id;
        if (userId == null) return;
        brateRixViewModel = ViewModelKt.createViewModel(this, BrateRixViewModel.class);
        // Subscribing starts the query; onNext only passes the response to ResponseObserver's own
        // handling.
        brateRixViewModel.queryBrateRix(userId).subscribe(new ResponseObserver<BaseResponse>() {
            @Override
            public void onNext(BaseResponse baseResponse) {
                super.onNext(baseResponse);
            }
        });
    }

    @Override
    public void initData() {
        // Tabs come before the list; no tab is selected in code here, so the first look comes from
        // the layout until a tab is clicked.
        initTabs();
        initRecyclerViews();
    }

    public final void initRecyclerViews() {
        recyclerView = findViewById(R.id.rc_view_01);

        // Six fixed strings give six rows; convert ignores each item and sets every row's state
        // text to "待出行".
        String[] arr = new String[]{"1", "2", "3", "1", "2", "3"};
        // BaseQuickAdapter inflates adapter_fly_item for each item and calls convert to bind it.
        BaseQuickAdapter quickAdapter = new BaseQuickAdapter<String, BaseViewHolder>(R.layout.adapter_fly_item, Arrays.asList(arr)) {
            @Override
            public void convert(BaseViewHolder baseViewHolder, String s) {
                baseViewHolder.setText(R.id.tv_state, "待出行");
            }
        };
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(quickAdapter);
    }

    public final void initTabs() {
        // The listener goes on the tab containers, while the icons and texts are kept in fields
        // for selectTab to restyle.
        findViewById(R.id.tab_01).setOnClickListener(this);
        findViewById(R.id.tab_02).setOnClickListener(this);
        findViewById(R.id.tab_03).setOnClickListener(this);
        findViewById(R.id.tab_04).setOnClickListener(this);
        tabIcon1 = findViewById(R.id.icon_01);
        tabIcon2 = findViewById(R.id.icon_02);
        tabIcon3 = findViewById(R.id.icon_03);
        tabIcon4 = findViewById(R.id.icon_04);
        tabText1 = findViewById(R.id.tv_01);
        tabText2 = findViewById(R.id.tv_02);
        tabText3 = findViewById(R.id.tv_03);
        tabText4 = findViewById(R.id.tv_04);
    }


    /**
     * currentTabIndex is the selected tab and index is this pair's position; GONE also removes the
     * hidden icon's space from layout.
     */
    public final void updateTab(TextView textView, ImageView imageView, int currentTabIndex, int index) {
        if (currentTabIndex == index) {
            textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            imageView.setVisibility(View.VISIBLE);
        } else {
            textView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            imageView.setVisibility(View.GONE);
        }
    }

    /**
     * Example: selectTab(2) bolds tabText3 and shows tabIcon3, while tabs 0, 1 and 3 get normal
     * text and hidden icons; a value outside 0 to 3 leaves all four unselected.
     */
    public final void selectTab(int currentTabIndex) {
        updateTab(tabText1, tabIcon1, currentTabIndex, 0);
        updateTab(tabText2, tabIcon2, currentTabIndex, 1);
        updateTab(tabText3, tabIcon3, currentTabIndex, 2);
        updateTab(tabText4, tabIcon4, currentTabIndex, 3);
    }

    @Override
    public void onClick(View v) {
        // A view id other than tab_01 to tab_04 matches no case and changes nothing.
        switch (v.getId()) {
            case R.id.tab_01:
                selectTab(0);
                break;
            case R.id.tab_02:
                selectTab(1);
                break;
            case R.id.tab_03:
                selectTab(2);
                break;
            case R.id.tab_04:
                selectTab(3);
                break;
        }
    }

}
