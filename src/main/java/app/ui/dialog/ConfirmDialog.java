/*
 * Shows a centered confirmation dialog with an icon, a title, an optional description and two
 * buttons. Callers go through Companion.show or showWithDefaults. These fill the dialog's fields
 * through the static setters before the dialog is shown. initView then reads those fields into the
 * layout, so the title and both button texts must be set by then. Tapping the confirm button runs
 * the caller's listener and closes the dialog, while the close icon and the cancel button only
 * close it.
 */
package app.ui.dialog;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.meltelix.platform.flyControl.R;

import app.ui.base.BaseDialogFragment;
import app.util.DisplayUtils;
import app.ui.rounded.RoundedDrawable;
import androidx.fragment.app.FragmentActivity;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.HashMap;

/**
 * 确认弹窗
 */
public final class ConfirmDialog extends BaseDialogFragment implements View.OnClickListener {
    /**
     * Shared instance through which callers reach show and showWithDefaults.
     */
    public static final Companion Companion = new Companion(null);

    /**
     * Empties the cache map when one is present; onDestroyView calls this after the view is torn
     * down.
     */
    @Override
    public void releaseResources() {
        HashMap hashMap = this.cache;
        if (hashMap != null) {
            hashMap.clear();
        }
    }

    /**
     * The confirm button hands its own view to the caller's listener, if one was given, and then
     * dismisses. The close icon and the cancel button dismiss without calling the listener, so the
     * caller gets no callback for either. Other views fail both checks and do nothing.
     */
    @Override
    public void onClick(View v) {
        Intrinsics.checkNotNullParameter(v, "v");
        if (v.getId() == R.id.tv_ensure) {
            View.OnClickListener clickListener = this.listener;
            if (clickListener != null) {
                clickListener.onClick(v);
            }

            this.dismiss();
        }

        if (v.getId() == R.id.iv_close || v.getId() == R.id.tv_cancel) {
            this.dismiss();
        }

    }


    /**
     * The builder carries display options such as gravity; show passes one set to center.
     */
    public ConfirmDialog(BaseDialogFragment.Builder builder) {
        super(builder);
        Intrinsics.checkNotNullParameter(builder, "builder");
    }

    /**
     * These static setters write the fields directly and touch no views, so a value set after
     * initView has run does not show until the view is built again.
     */
    public static final void setTitle(ConfirmDialog dialog, String title) {
        dialog.title = title;
    }

    public static final void setDescription(ConfirmDialog dialog, String description) {
        dialog.description = description;
    }

    public static final void setIconRes(ConfirmDialog dialog, int iconRes) {
        dialog.iconRes = iconRes;
    }

    public static final void setNegativeText(ConfirmDialog dialog, String negativeText) {
        dialog.negativeText = negativeText;
    }

    public static final void setPositiveText(ConfirmDialog dialog, String positiveText) {
        dialog.positiveText = positiveText;
    }

    public static final void setListener(ConfirmDialog dialog, View.OnClickListener listener) {
        dialog.listener = listener;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.releaseResources();
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_common_confirm;
    }

    /**
     * Fills the layout from the fields set by show. If positiveText, negativeText or title is
     * null, an uninitialized-property exception is thrown, checked in that order, and no later
     * field is applied.
     */
    @Override
    public void initView() {
        // The card background has 5dp rounded corners and is filled with opaque white.
        View bgView = this.findView(R.id.bg_view);
        RoundedDrawable.Builder bgBuilder = new RoundedDrawable.Builder();
        bgBuilder.setCornerRadius(DisplayUtils.dpToPx(5.0F));
        bgBuilder.setSolidColor(Color.WHITE);
        bgView.setBackground(bgBuilder.build());
        // The confirm button gets a circular background drawn as a 1dp black outline, and all
        // three controls route their clicks to onClick.
        TextView ensureView = this.findView(R.id.tv_ensure);
        RoundedDrawable.Builder ensureBuilder = new RoundedDrawable.Builder();
        ensureBuilder.setCircle(true);
        ensureBuilder.setStrokeWidth(DisplayUtils.dpToPx(1.0F));
        int[] strokeColors = new int[]{Color.BLACK};
        ensureBuilder.setColors(strokeColors);
        ensureView.setBackground(ensureBuilder.build());
        ensureView.setOnClickListener(this);
        this.findView(R.id.iv_close).setOnClickListener(this);
        TextView cancelView = this.findView(R.id.tv_cancel);
        cancelView.setOnClickListener(this);
        String buttonText = this.positiveText;
        if (buttonText == null) {
            Intrinsics.throwUninitializedPropertyAccessException("positiveText");
            throw null;
        } else {
            ensureView.setText(buttonText);
            buttonText = this.negativeText;
            if (buttonText == null) {
                Intrinsics.throwUninitializedPropertyAccessException("negativeText");
                throw null;
            } else {
                cancelView.setText(buttonText);
                ((ImageView) this.findView(R.id.iv_icon)).setImageResource(this.iconRes);
                TextView titleView = this.findView(R.id.tv_title);
                String text = this.title;
                if (text == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("title");
                    throw null;
                } else {
                    titleView.setText(text);
                    // The description is optional. When it is null the line is hidden;
                    // otherwise it is made visible and set.
                    TextView desView = this.findView(R.id.tv_des);
                    text = this.description;
                    if (text == null) {
                        desView.setVisibility(View.GONE);
                    } else {
                        desView.setVisibility(View.VISIBLE);
                        desView.setText(text);
                    }
                }
            }
        }
    }

    @Override
    public void initArgs() {
    }

    public static final class Companion {
        public Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Fills in a default for each argument whose bit is set in mask, then calls show. Bit 8
         * drops the description, 16 uses the notice icon, and 32 and 64 use the built-in negative
         * and positive labels. For example, mask 40 (8 + 32) gives no description, the given icon,
         * the default negative label and the given positiveText.
         */
        public static void showWithDefaults(Companion companion, FragmentActivity activity, String title, View.OnClickListener listener, String description, int iconRes, String negativeText, String positiveText, int mask, Object unused) {
            String negative;
            int icon;
            String positive;
            String desc = (mask & 8) != 0 ? null : description;
            int defaultIcon = (mask & 16) != 0 ? R.drawable.icon_notice : iconRes;
            if ((mask & 32) != 0) {
                negative = "取消";
            } else {
                negative = negativeText;
            }
            if ((mask & 64) != 0) {
                icon = defaultIcon;
                positive = "确定";
            } else {
                icon = defaultIcon;
                positive = positiveText;
            }
            companion.show(activity, title, listener, desc, icon, negative, positive);
        }


        /**
         * Rejects a null activity, title or button text before building anything. Description and
         * listener may be null: a null description hides that line, and a null listener makes the
         * confirm button only dismiss.
         */
        public final void show(FragmentActivity activity, String title, View.OnClickListener listener, String description, int iconRes, String negativeText, String positiveText) {
            // 为指定活动创建对话框
            Intrinsics.checkNotNullParameter(activity, "activity");
            Intrinsics.checkNotNullParameter(title, "title");
            Intrinsics.checkNotNullParameter(negativeText, "negativeText");
            Intrinsics.checkNotNullParameter(positiveText, "positiveText");
            // The fields are set on the new instance before showIn displays it, so initView finds
            // them filled.
            BaseDialogFragment.Builder builder = new BaseDialogFragment.Builder();
            builder.setGravity(Gravity.CENTER);
            ConfirmDialog confirmDialog = new ConfirmDialog(builder);
            ConfirmDialog.setTitle(confirmDialog, title);
            ConfirmDialog.setDescription(confirmDialog, description);
            ConfirmDialog.setIconRes(confirmDialog, iconRes);
            ConfirmDialog.setListener(confirmDialog, listener);
            ConfirmDialog.setNegativeText(confirmDialog, negativeText);
            ConfirmDialog.setPositiveText(confirmDialog, positiveText);
            BaseDialogFragment.Companion.showIn(activity, confirmDialog);
        }
    }

    public HashMap cache;
    /**
     * Optional; null hides the description line in initView.
     */
    public String description;
    /**
     * Drawable resource for the top icon; showWithDefaults falls back to the notice icon.
     */
    public int iconRes;
    /**
     * Called only for the confirm button, before the dialog dismisses; may be null.
     */
    public View.OnClickListener listener;
    /**
     * Required together with positiveText and title; initView throws if any of the three is still
     * null.
     */
    public String negativeText;
    public String positiveText;
    public String title;
}
