/*
 * Ties a stored calendar preference to a checkbox. initData sets the box from SpStore before
 * attaching the listener, so loading the saved value does not trigger it. Checking the box asks
 * for calendar read and write permissions through RxPermissions. The new state is saved in either
 * case.
 */
package com.meltelix.platform.flyControl.ui.setting;

import android.Manifest;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.meltelix.platform.flyControl.R;
import com.tbruyelle.rxpermissions2.RxPermissions;

import app.base.ResponseObserver;
import app.ui.base.BaseActivity;
import app.util.SpStore;

public class CalendarSettingActtivity extends BaseActivity {
    @Override
    public int getLayoutId() {
        return R.layout.activity_calendar_setting_acttivity;
    }

    public CheckBox checkBox;

    @Override
    public void initView() {
    }

    @Override
    public void initData() {
        checkBox = findViewById(R.id.checkbox);
        checkBox.setChecked(SpStore.instance.isCalendarEnabled());
        checkBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {//如果选择日历权限提示。申请权限
                if (isChecked) {
                    requestCalendarPermission();
                }
                // The flag is saved at once, whatever the permission outcome, because the
                // request's result arrives later and does not touch the stored value.
                SpStore.instance.setCalendarEnabled(isChecked);
            }
        });
    }

    public void requestCalendarPermission() {
        // RxPermissions is bound to this activity; request emits one Boolean, which is true only
        // when every requested permission is granted.
        RxPermissions requester = new RxPermissions(this);
        requester.request(Manifest.permission.READ_CALENDAR, Manifest.permission
                .WRITE_CALENDAR).subscribe(new ResponseObserver<Boolean>() {
            @Override
            public void onNext(Boolean granted) {
                super.onNext(granted);
                if (granted) {
                    //申请成功
                } else {
                    //申请失败
                }
            }
        });
    }
}
