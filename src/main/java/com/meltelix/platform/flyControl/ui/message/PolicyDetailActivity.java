/*
 * Shows the activity_policy_detail layout; both lifecycle hooks are empty, so it reads no extras
 * and binds no views.
 */
package com.meltelix.platform.flyControl.ui.message;

import com.meltelix.platform.flyControl.R;

import app.ui.base.BaseActivity;

public final class PolicyDetailActivity extends BaseActivity {
    @Override
    public int getLayoutId() {
        return R.layout.activity_policy_detail;
    }

    @Override
    public void initView() {
    }

    @Override
    public void initData() {
    }
}
