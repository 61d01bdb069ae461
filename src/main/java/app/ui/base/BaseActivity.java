/*
 * Common base for the app's activities. onCreate makes the status bar transparent with dark icons,
 * inflates getLayoutId(), registers with EventBus and creates a CompositeDisposable. It then calls
 * initView and initData in that order, sizing any status_bar_placeholder view between the two
 * calls. onDestroy disposes that CompositeDisposable and unregisters from EventBus. While the
 * activity is registered, a posted LoginRequiredEvent makes the resumed activity open the login
 * screen.
 */
package app.ui.base;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.gyf.immersionbar.ImmersionBar;
import com.meltelix.platform.flyControl.R;
import com.meltelix.platform.flyControl.ui.login.VerifyCodeLoginActivity;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;

import app.model.holder.LoginRequiredEvent;
import app.util.StatusBarUtils;

import io.reactivex.disposables.CompositeDisposable;

import kotlin.jvm.internal.Intrinsics;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import org.greenrobot.eventbus.ThreadMode;

public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Assigned only after initView returns, so initView sees null on a first create while initData
     * sees the current Bundle.
     */
    public Bundle savedInstanceState;


    public BaseActivity() {
        super();
    }

    public final Bundle getSavedInstanceState() {
        return this.savedInstanceState;
    }

    /**
     * Created in onCreate and disposed in onDestroy, which cancels every subscription added to it.
     */
    public CompositeDisposable compositeDisposable;

    public abstract int getLayoutId();

    public abstract void initView();

    public abstract void initData();

    /**
     * Runs on the main thread for each LoginRequiredEvent posted between onCreate and onDestroy;
     * it is not sticky, so events posted earlier are not replayed.
     */
    @Subscribe(sticky = false, threadMode = ThreadMode.MAIN)
    public final void event(LoginRequiredEvent event) {
        Intrinsics.checkNotNullParameter(event, "event");
        // The login screen ignores the event, so it never stacks another login screen on top of
        // itself; so do screens that are not in front, so that only one login screen opens.
        if (this instanceof VerifyCodeLoginActivity || !getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
            return;
        }
        Intent intent = new Intent(this, VerifyCodeLoginActivity.class);
        startActivity(intent);
    }

    public final void setTransparentStatusBar() {
        // From API 21 the content is laid out under the status bar and the bar is painted
        // transparent; older versions only get the translucent-status flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            int vis = getWindow().getDecorView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            getWindow().getDecorView().setSystemUiVisibility(vis);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTransparentStatusBar();
        ImmersionBar.with(this).statusBarDarkFont(true).init();
        // A layout id of 0 or less skips setContentView, so nothing is inflated here.
        if (getLayoutId() > 0) {
            setContentView(getLayoutId());
        }
        // Undone by EventBus.getDefault().unregister(this) in onDestroy; the two calls must stay paired.
        EventBus.getDefault().register(this);
        compositeDisposable = new CompositeDisposable();
        initView();
        this.savedInstanceState = savedInstanceState;
        //动态占位
        View statusBarPlaceholder = findViewById(R.id.status_bar_placeholder);
        // Layouts without a status_bar_placeholder view get null and skip the resize; otherwise
        // the view's height becomes the status bar height.
        if (statusBarPlaceholder != null) {
            final ViewGroup.LayoutParams lp = statusBarPlaceholder.getLayoutParams();
            lp.height = StatusBarUtils.getStatusBarHeight(statusBarPlaceholder.getContext());
        }
        initData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        CompositeDisposable disposables = compositeDisposable;
        if (disposables != null) {
            disposables.dispose();
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("compositeDisposable");
            throw null;
        }
        EventBus.getDefault().unregister(this);
    }

}
