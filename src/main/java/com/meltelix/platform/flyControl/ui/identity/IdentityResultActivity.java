/*
 * Sets the title bar text and closes the screen when tv_back is tapped.
 */
package com.meltelix.platform.flyControl.ui.identity;

import android.view.View;

import com.meltelix.platform.flyControl.R;
import com.meltelix.platform.flyControl.view.TitleBar;

import app.ui.base.BaseActivity;

/**
 * Shown after the pilot identity was submitted: the certification now waits for manual review.
 * The back button closes it.
 */
public final class IdentityResultActivity extends BaseActivity implements View.OnClickListener {
    @Override
    public int getLayoutId() {
        return R.layout.activity_identity_result;
    }

    /**
     * Nothing to set up; all wiring happens in initData.
     */
    @Override
    public void initView() {
    }

    @Override
    public void initData() {
        ((TitleBar) findViewById(R.id.title_bar)).setTitleText("飞手认证");
        findViewById(R.id.tv_back).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only tv_back is registered, so any click here means leave.
        finish();
    }
}
