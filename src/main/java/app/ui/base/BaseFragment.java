/*
 * Base for the app's fragments that calls subclass hooks at fixed lifecycle points. initData runs
 * in onCreate, before any view exists. onCreateView inflates the layout into rootView and resizes
 * any status_bar_placeholder view to the status bar height. initView runs in onViewCreated, and
 * onResumed runs after a relayout request in onResume. onDestroyView empties viewCache when it is
 * set.
 */
package app.ui.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.meltelix.platform.flyControl.R;

import app.util.StatusBarUtils;

import kotlin.jvm.internal.Intrinsics;

import java.util.HashMap;

public abstract class BaseFragment extends Fragment {

    public View rootView;

    /**
     * Updated only when onCreateView receives a non-null Bundle, so an earlier saved state is kept
     * across later creations without one.
     */
    public Bundle savedInstanceState;
    public HashMap viewCache;

    /**
     * Searches rootView; throws UninitializedPropertyAccessException if called before
     * onCreateView.
     */
    public final <T extends View> T findView(int id) {
        View view = this.rootView;
        if (view != null) {
            return view.findViewById(id);
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("rootView");
            throw null;
        }
    }

    public abstract int getLayoutId();

    public abstract void initView();

    public abstract void initData();

    public void onResumed() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before onCreateView, so initData cannot use findView or rootView.
        this.initData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        this.rootView = inflater.inflate(this.getLayoutId(), container, false);
        if (savedInstanceState != null) {
            this.savedInstanceState = savedInstanceState;
        }

        // findView returns null when the layout has no status_bar_placeholder, and the resize is
        // then skipped.
        View statusBarPlaceholder = this.findView(R.id.status_bar_placeholder);
        if (statusBarPlaceholder != null) {
            ViewGroup.LayoutParams lp = statusBarPlaceholder.getLayoutParams();
            lp.height = StatusBarUtils.getStatusBarHeight(statusBarPlaceholder.getContext());
        }

        View root = this.rootView;
        if (root != null) {
            return root;
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("rootView");
            throw null;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        Intrinsics.checkNotNullParameter(view, "view");
        super.onViewCreated(view, bundle);
        this.initView();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.clearViewCache();
    }

    @Override
    public void onResume() {
        super.onResume();
        // rootView must already be inflated; requestLayout re-measures the view tree on each
        // resume before the onResumed hook runs.
        View view = this.rootView;
        if (view != null) {
            view.requestLayout();
            this.onResumed();
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("rootView");
            throw null;
        }
    }

    public void clearViewCache() {
        if (this.viewCache != null) {
            this.viewCache.clear();
        }
    }

    public BaseFragment() {
        super();
    }

    public final View getRootView() {
        View view = this.rootView;
        if (view != null) {
            return view;
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("rootView");
            throw null;
        }
    }
}
