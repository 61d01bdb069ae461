package app.ui.base;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.meltelix.platform.flyControl.R;

import d.b.k.h_2;
import d.l.d.c_2;
import d.l.d.d_2;
import d.l.d.m;

import h.s.b.f_2;

/**
 * Window size, gravity, animation, dim and cancel behaviour all come from the Builder passed to
 * the constructor.
 */
public abstract class BaseDialogFragment extends c_2 {
    public static final Companion Companion = new Companion(null);

    // region builders
    public static final class Builder {

        /**
         * 没有点击其他区域关闭效果(默认true有效果)
         */
        public boolean cancelOutside = true;

        /**
         * 设置点击事件的拦截(默认可以点击其他区域取消当前fragment,false不能)
         */
        public boolean cancelable = true;

        /**
         * 设置在屏幕上的位置
         */
        public int gravity = Gravity.CENTER;

        /**
         * 设置高度填满屏幕
         */
        public boolean matchHeight;

        /**
         * 设置动画
         */
        public boolean animated = true;

        /**
         * 没有灰色背景
         */
        public boolean noDim;

        public final boolean isCancelable() {
            return cancelable;
        }

        public final boolean isCancelOutside() {
            return cancelOutside;
        }

        public final boolean isMatchHeight() {
            return matchHeight;
        }

        public final int getGravity() {
            return gravity;
        }

        public final boolean isNoDim() {
            return noDim;
        }

        public final boolean isAnimated() {
            return animated;
        }

        public final Builder setNoDim(boolean noDim) {
            this.noDim = noDim;
            return this;
        }

        public final Builder setGravity(int gravity) {
            this.gravity = gravity;
            return this;
        }
    }
    // endregion

    // region dismiss listener interface
    public interface OnDismissListener {
        void onDismiss();
    }
    // endregion

    public static final class Companion {

        public Companion() {
        }

        public Companion(h.s.b.d_2 marker) {
            this();
        }

        /**
         * Failures while showing are printed and swallowed, so the caller is never told that the
         * dialog did not appear.
         */
        public final void showIn(d_2 activity, BaseDialogFragment dialog) {
            f_2.e(activity, "activity");
            f_2.e(dialog, "dialog");
            try {
                m manager = activity.getSupportFragmentManager();
                f_2.d(manager, "activity.supportFragmentManager");
                dialog.m(manager, "");
                dialog.setShown(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    public final void setShown(boolean b) {
    }

    public abstract void releaseResources();

    @Override
    public void d() {
        // prepareWindow runs before super.d(); if super.d() throws, e() is called and the
        // exception is printed instead of propagated.
        prepareWindow();
        try {
            super.d();
        } catch (Exception exception) {
            e();
            exception.printStackTrace();
        }

    }

    public abstract int getLayoutId();

    public abstract void initView();

    public abstract void initArgs();

    public BaseDialogFragment(Builder builder) {
        super();
        this.builder = builder;
    }

    public final <T extends View> T findView(int id) {
        View view = contentView;
        if (view != null) {
            return view.findViewById(id);
        }
        f_2.q("contentView");
        throw null;
    }

    @Override
    public Dialog i(Bundle savedInstanceState) {
        return new h_2(this.getContext(), h());
    }

    @Override
    @SuppressLint({"RestrictedApi"})
    public void l(Dialog dialog, int style) {
        f_2.e(dialog, "dialog");
        // Styles 1 and 2 only request feature 1. Style 3 also adds flags 24, which is
        // FLAG_NOT_FOCUSABLE 8 plus FLAG_NOT_TOUCHABLE 16. Any other style returns without
        // touching the dialog.
        if (dialog instanceof h_2) {
            byte feature = 0;
            switch (style) {
                case 1:
                case 2:
                    feature = 1;
                    break;
                case 3:
                    Window window = dialog.getWindow();
                    f_2.c(window);
                    window.addFlags(24);
                    feature = 1;
                    break;
                default:
                    return;
            }

            ((h_2) dialog).d(feature);
        } else {
            super.l(dialog, style);
        }
    }

    @Override
    public void m(m manager, String tag) {
        f_2.e(manager, "manager");
        // Showing is skipped when p0() or v0() of the manager is true, so the request is dropped
        // silently.
        if (!manager.p0() && !manager.v0()) {
            super.m(manager, tag);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Dialog dialog = g();
        f_2.c(dialog);
        f_2.d(dialog, "dialog!!");
        Window window = dialog.getWindow();
        f_2.c(window);
        window.setBackgroundDrawable(new ColorDrawable(0));
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        Builder builder = this.builder;
        // Without a builder only the transparent background is applied; size, gravity, dim and
        // cancel settings keep their defaults.
        if (builder == null) {
            return;
        }

        // -1 is MATCH_PARENT, so the width is always full. The height is MATCH_PARENT only when
        // matchHeight is set, otherwise WRAP_CONTENT (-2).
        layoutParams.width = -1;
        layoutParams.height = builder.isMatchHeight() ? -1 : -2;
        layoutParams.gravity = builder.getGravity();
        float dimAmount;
        if (builder.isAnimated()) {
            // 80 is Gravity.BOTTOM. When both apply, the matchHeight animation wins because it is
            // assigned second.
            if (builder.getGravity() == 80) {
                layoutParams.windowAnimations = R.style.BottomDialogWithAnimationBottomInOut;
            }
            if (builder.isMatchHeight()) {
                layoutParams.windowAnimations = R.style.RightDialogWithAnimation;
            }
            // Dim is 0.6 unless noDim is set, whether animated or not; FLAG_DIM_BEHIND (2) is
            // added in both cases.
            dimAmount = builder.isNoDim() ? 0.0F : 0.6F;
        } else {
            dimAmount = builder.isNoDim() ? 0.0F : 0.6F;
        }

        layoutParams.dimAmount = dimAmount;
        window.setAttributes(layoutParams);
        window.addFlags(2);
        Dialog currentDialog = g();
        f_2.c(currentDialog);
        currentDialog.setCanceledOnTouchOutside(builder.isCancelOutside());
        k(builder.isCancelable());
    }

    @Override
    public void onAttach(Context context) {
        f_2.e(context, "context");
        super.onAttach(context);
        // initArgs runs in onAttach, before onCreateView calls initView.
        this.initArgs();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        f_2.e(inflater, "inflater");
        // contentView must be set before initView, since findView throws while it is unset.
        View view = inflater.inflate(this.getLayoutId(), container, false);
        f_2.d(view, "inflater.inflate(layoutId, container, false)");
        this.contentView = view;
        this.initView();
        View v = this.contentView;
        if (v != null) {
            return v;
        } else {
            f_2.q("contentView");
            throw null;
        }
    }

    public final void onPrepareWindow() {
    }

    public final void prepareWindow() {
        this.onPrepareWindow();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.releaseResources();
    }

    public final View getContentView() {
        View view = contentView;
        if (view != null) {
            return view;
        } else {
            f_2.q("contentView");
            throw null;
        }
    }

    public View contentView;
    public final Builder builder;
}
