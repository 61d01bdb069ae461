/*
 * Ties the stored message push flag to a checkbox. The starting value is set before the listener
 * is attached, so loading it writes nothing back, and each later toggle is saved through SpStore.
 */
package com.meltelix.platform.flyControl.ui.setting;

import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.meltelix.platform.flyControl.R;

import app.ui.base.BaseActivity;
import app.util.SpStore;

public class MessageSettingActivity extends BaseActivity {

    @Override
    public int getLayoutId() {
        return R.layout.activity_message_setting;
    }

    public CheckBox checkBox;

    @Override
    public void initView() {
    }

    @Override
    public void initData() {
        checkBox = findViewById(R.id.checkbox);

        checkBox.setChecked(SpStore.instance.isMsgPushEnabled());
        checkBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Saved on every change, with no confirmation or permission step.
                SpStore.instance.setMsgPushEnabled(isChecked);
            }
        });
    }
}
