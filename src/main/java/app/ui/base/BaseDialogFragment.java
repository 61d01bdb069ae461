/*
 * Base for the app's dialog fragments, configured by a Builder passed to the constructor. The
 * lifecycle drives the hooks in order: onAttach calls initArgs, and onCreateView inflates
 * getLayoutId() into contentView and calls initView. onActivityCreated applies the Builder's size,
 * gravity, animation, dim and cancel settings to the dialog window, and onDestroyView calls
 * releaseResources. Companion.showIn and the show override both drop a show request instead of
 * throwing. dismiss falls back to dismissAllowingStateLoss when a normal dismiss fails.
 */
package app.ui.base;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.meltelix.platform.flyControl.R;

import androidx.appcompat.app.AppCompatDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public abstract class BaseDialogFragment extends DialogFragment {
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

        /**
         * Only noDim and gravity have chaining setters; the other options are set through the
         * public fields.
         */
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

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Shows the dialog under an empty tag on the activity's support FragmentManager. Any
         * exception is printed and swallowed, so the caller gets no sign of failure.
         */
        public final void showIn(FragmentActivity activity, BaseDialogFragment dialog) {
            Intrinsics.checkNotNullParameter(activity, "activity");
            Intrinsics.checkNotNullParameter(dialog, "dialog");
            try {
                dialog.show(activity.getSupportFragmentManager(), "");
                dialog.setShown(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    public final void setShown(boolean shown) {
    }

    /**
     * Subclass hook called from onDestroyView, after super.onDestroyView has run.
     */
    public abstract void releaseResources();

    @Override
    public void dismiss() {
        // prepareWindow runs before super.dismiss(); if super.dismiss() throws,
        // dismissAllowingStateLoss() is called and the exception is printed instead of propagated.
        prepareWindow();
        try {
            super.dismiss();
        } catch (Exception exception) {
            dismissAllowingStateLoss();
            exception.printStackTrace();
        }

    }

    public abstract int getLayoutId();

    public abstract void initView();

    public abstract void initArgs();

    /**
     * The builder may be null; onActivityCreated then gives the window only its transparent
     * background and leaves size and cancel behavior at their defaults.
     */
    public BaseDialogFragment(Builder builder) {
        super();
        this.builder = builder;
    }

    /**
     * Looks up a view in contentView; valid only after onCreateView, otherwise it throws
     * UninitializedPropertyAccessException.
     */
    public final <T extends View> T findView(int id) {
        View view = contentView;
        if (view != null) {
            return view.findViewById(id);
        }
        Intrinsics.throwUninitializedPropertyAccessException("contentView");
        throw null;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // An AppCompatDialog built with getTheme(), so the AppCompat branch of setupDialog applies
        // to it.
        return new AppCompatDialog(this.getContext(), getTheme());
    }

    @Override
    @SuppressLint({"RestrictedApi"})
    public void setupDialog(Dialog dialog, int style) {
        Intrinsics.checkNotNullParameter(dialog, "dialog");
        // For an AppCompatDialog the title is removed through supportRequestWindowFeature.
        // STYLE_NO_INPUT also makes the window neither focusable nor touchable. Any other style,
        // such as STYLE_NORMAL, returns with no feature requested.
        if (dialog instanceof AppCompatDialog) {
            byte feature = 0;
            switch (style) {
                case STYLE_NO_TITLE:
                case STYLE_NO_FRAME:
                    feature = Window.FEATURE_NO_TITLE;
                    break;
                case STYLE_NO_INPUT:
                    Window window = dialog.getWindow();
                    Intrinsics.checkNotNull(window);
                    window.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                    feature = Window.FEATURE_NO_TITLE;
                    break;
                default:
                    return;
            }

            ((AppCompatDialog) dialog).supportRequestWindowFeature(feature);
        } else {
            super.setupDialog(dialog, style);
        }
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        Intrinsics.checkNotNullParameter(manager, "manager");
        // Showing is skipped when isDestroyed() or isStateSaved() of the manager is true, so the
        // request is dropped silently.
        if (!manager.isDestroyed() && !manager.isStateSaved()) {
            super.show(manager, tag);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Both the dialog and its window must exist by now; checkNotNull throws if either is null.
        Dialog dialog = getDialog();
        Intrinsics.checkNotNull(dialog);
        Window window = dialog.getWindow();
        Intrinsics.checkNotNull(window);
        // Transparent, so only the inflated layout's own background shows.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        Builder builder = this.builder;
        if (builder == null) {
            return;
        }

        // The width is always full. The height is MATCH_PARENT only when
        // matchHeight is set, otherwise WRAP_CONTENT (-2).
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = builder.isMatchHeight() ? WindowManager.LayoutParams.MATCH_PARENT : WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = builder.getGravity();
        // dimAmount is 0.6 unless noDim is set, whether or not the dialog is animated. With noDim,
        // the FLAG_DIM_BEHIND added below stays but dims by 0.
        float dimAmount;
        // Example: gravity BOTTOM with matchHeight false gets the bottom in/out animation and
        // WRAP_CONTENT height; animations are assigned only when animated is true.
        if (builder.isAnimated()) {
            // When both apply, the matchHeight animation wins because it is
            // assigned second.
            if (builder.getGravity() == Gravity.BOTTOM) {
                layoutParams.windowAnimations = R.style.BottomDialogWithAnimationBottomInOut;
            }
            if (builder.isMatchHeight()) {
                layoutParams.windowAnimations = R.style.RightDialogWithAnimation;
            }
            dimAmount = builder.isNoDim() ? 0.0F : 0.6F;
        } else {
            dimAmount = builder.isNoDim() ? 0.0F : 0.6F;
        }

        layoutParams.dimAmount = dimAmount;
        window.setAttributes(layoutParams);
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        Dialog currentDialog = getDialog();
        Intrinsics.checkNotNull(currentDialog);
        // cancelOutside controls taps outside the window, while setCancelable(false) also stops
        // back presses and outside taps from cancelling.
        currentDialog.setCanceledOnTouchOutside(builder.isCancelOutside());
        setCancelable(builder.isCancelable());
    }

    @Override
    public void onAttach(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        super.onAttach(context);
        // initArgs runs on attach, before onCreate and before any view exists, so it must not
        // touch contentView.
        this.initArgs();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        // Inflated with attachToRoot false; initView runs right after, so findView works inside
        // it.
        this.contentView = inflater.inflate(this.getLayoutId(), container, false);
        this.initView();
        View v = this.contentView;
        if (v != null) {
            return v;
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("contentView");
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

    /**
     * Throws UninitializedPropertyAccessException until onCreateView has assigned contentView.
     */
    public final View getContentView() {
        View view = contentView;
        if (view != null) {
            return view;
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("contentView");
            throw null;
        }
    }

    public View contentView;
    /**
     * Final and set only by the constructor; read in onActivityCreated.
     */
    public final Builder builder;
}
