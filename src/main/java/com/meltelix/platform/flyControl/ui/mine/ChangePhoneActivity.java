/*
 * Shows the phone change layout and creates a LoginViewModel bound to this activity in initView;
 * initData and onClick have empty bodies.
 */
package com.meltelix.platform.flyControl.ui.mine;

import android.view.View;

import com.meltelix.platform.flyControl.R;

import app.ui.base.BaseActivity;
import app.ui.login.LoginViewModel;
import app.viewmodel.ViewModelKt;

public final class ChangePhoneActivity extends BaseActivity implements View.OnClickListener {

    @Override
    public int getLayoutId() {
        return R.layout.activity_change_phone;
    }

    @Override
    public void initView() {
        LoginViewModel loginViewModel = ViewModelKt.createViewModel(this, LoginViewModel.class);
    }

    @Override
    public void initData() {
    }

    @Override
    public void onClick(View v) {
    }
}
