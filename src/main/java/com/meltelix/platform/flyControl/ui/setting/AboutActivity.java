/*
 * Shows the about page. initData attaches the click listener to the user agreement item and sets
 * the version label to "v" plus AppVersionUtils.getVersionName(). Views are fetched through
 * findCachedView, so the lookup in onClick reads the map instead of calling findViewById again.
 */
package com.meltelix.platform.flyControl.ui.setting;

import android.view.View;

import com.meltelix.platform.flyControl.R;
import com.meltelix.platform.flyControl.widget.MediumBoldTextView;

import app.ui.base.BaseActivity;
import app.util.AgreementLauncher;
import app.util.AppVersionUtils;

import kotlin.jvm.internal.Intrinsics;

import java.util.HashMap;

public final class AboutActivity extends BaseActivity implements View.OnClickListener {
    public HashMap viewCache;

    @Override
    public int getLayoutId() {
        return R.layout.activity_about;
    }

    @Override
    public void initView() {
    }

    @Override
    public void initData() {
        MediumBoldTextView tv_agreement = (MediumBoldTextView) findCachedView(R.id.user_agreement_item);
        tv_agreement.setOnClickListener(this);
        MediumBoldTextView versionNameTextView = (MediumBoldTextView) findCachedView(R.id.version_name_view);
        versionNameTextView.setText("v"+ AppVersionUtils.getVersionName());
    }

    // 按 id 缓存查找到的视图
    public View findCachedView(int id) {
        // The map is created on the first lookup, and int ids are boxed to Integer keys.
        if (viewCache == null) {
            viewCache = new HashMap<>();
        }
        View view = (View) viewCache.get(id);
        // If findViewById returns null, that null is stored, but the next get also returns null,
        // so the view is looked up again on each call.
        if (view == null) {
            view = findViewById(id);
            viewCache.put(id, view);
        }
        return view;
    }

    @Override
    public void onClick(View v) {
        // Compares the clicked view with the cached agreement item using Kotlin's null-safe
        // equals.
        if (Intrinsics.areEqual(v, (MediumBoldTextView) findCachedView(R.id.user_agreement_item))) {
            AgreementLauncher.openUserAgreement(this);
        }
    }
}
