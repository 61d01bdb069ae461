/*
 * Acts as the settings hub. initData registers this activity as the click listener on the about,
 * message, calendar, store and logout rows. onClick compares the clicked view with each cached row
 * to pick an action: three rows open screens, the store row shows a toast, and logout asks for
 * confirmation first. initView must create loginViewModel before a logout is confirmed, because
 * the dialog callback uses it.
 */
package com.meltelix.platform.flyControl.ui.setting;

import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;

import com.meltelix.platform.flyControl.R;
import com.meltelix.platform.flyControl.ui.login.VerifyCodeLoginActivity;

import app.ui.base.BaseActivity;
import app.model.holder.CodeHolder;
import app.ui.dialog.ConfirmDialog;
import app.ui.login.LoginViewModel;
import app.toast.ToastKt;
import app.viewmodel.ViewModelKt;

import kotlin.jvm.internal.Intrinsics;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

public final class SettingActivity extends BaseActivity implements View.OnClickListener {
    public LoginViewModel loginViewModel;
    public HashMap viewCache;
    @Override
    public int getLayoutId() {
        return R.layout.activity_setting;
    }
    @Override
    public void initView() {
        loginViewModel = ViewModelKt.createViewModel(this, LoginViewModel.class);
    }

    @Override
    public void initData() {
        ((RelativeLayout) findCachedView(R.id.about_item)).setOnClickListener(this);
        ((RelativeLayout) findCachedView(R.id.logout_item)).setOnClickListener(this);
        ((RelativeLayout) findCachedView(R.id.calendar_setting_item)).setOnClickListener(this);
        ((RelativeLayout) findCachedView(R.id.message_setting_item)).setOnClickListener(this);
        ((RelativeLayout) findCachedView(R.id.about_item)).setOnClickListener(this);
        ((RelativeLayout) findCachedView(R.id.store_item)).setOnClickListener(this);
        ((RelativeLayout) findCachedView(R.id.message_setting_item)).setOnClickListener(this);
    }

    // 按 id 缓存查找到的视图
    public View findCachedView(int id) {
        // The map is created on first use and holds views by boxed id, so each row is looked up
        // once and then reused by onClick's comparisons.
        if (viewCache == null) {
            viewCache = new HashMap<>();
        }
        View view = (View) viewCache.get(id);
        if (view == null) {
            view = findViewById(id);
            viewCache.put(id, view);
        }
        return view;
    }

    public final void showLogoutDialog() {//弹出用户退出对话框
        ConfirmDialog.Companion.showWithDefaults(ConfirmDialog.Companion, this, "退出登录", new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                // Posts CodeHolder(0) on the default EventBus, calls logout, opens the
                // verification code login screen, then finishes so Back does not return to
                // settings.
                EventBus.getDefault().post(new CodeHolder(0)) ;
                loginViewModel.logout();
                startActivity(new Intent(SettingActivity.this, VerifyCodeLoginActivity.class));
                finish();
            }
        }, "亲，您确定要退出吗？", R.drawable.icon_alert, null, null, 96, null);
    }

    @Override
    public void onClick(View v) {
        // These are separate if checks rather than else-if, so each click is compared against
        // every row; a given view can match only one of them.
        if (Intrinsics.areEqual(v, (RelativeLayout) findCachedView(R.id.about_item))) {//关于
            startActivity(new Intent(this, AboutActivity.class));
        }
        if (Intrinsics.areEqual(v, (RelativeLayout) findCachedView(R.id.message_setting_item))) {//消息推送
            startActivity(new Intent(this, MessageSettingActivity.class));
        }
        if (Intrinsics.areEqual(v, (RelativeLayout) findCachedView(R.id.store_item))) {//商店
            ToastKt.showToast("暂未进入商店");
        }
        if (Intrinsics.areEqual(v, (RelativeLayout) findCachedView(R.id.calendar_setting_item))) {//日历设置
            startActivity(new Intent(this, CalendarSettingActtivity.class));
        }

        if (Intrinsics.areEqual(v, (RelativeLayout) findCachedView(R.id.logout_item))) {//退出登录
            showLogoutDialog();
        }
    }
}
