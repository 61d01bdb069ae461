// Stand-in for the WeChat sign-in screen: that sign-in service is not rebuilt here.
package com.meltelix.platform.flyControl.ui.login;

import android.view.View;

import com.meltelix.platform.flyControl.R;
import com.meltelix.platform.flyControl.view.TitleBar;

import app.ui.base.BaseActivity;

/**
 * Says that WeChat sign-in is not available; the back button closes it.
 */
public final class WeiChatBindActivity extends BaseActivity implements View.OnClickListener {
    @Override
    public int getLayoutId() {
        // The screen's content is all in this layout; the code adds only the title and the back
        // action.
        return R.layout.activity_wei_chat_bind;
    }

    /**
     * Nothing to set up here.
     */
    @Override
    public void initView() {
    }

    @Override
    public void initData() {
        ((TitleBar) findViewById(R.id.title_bar)).setTitleText("微信登录");
        // tv_back is the only view given this listener, so onClick finishes without checking v.
        findViewById(R.id.tv_back).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        finish();
    }
}
