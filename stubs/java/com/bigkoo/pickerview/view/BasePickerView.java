// Stand-in for Android-PickerView's BasePickerView: a dialog with a title, a confirm button and NumberPicker wheels.
package com.bigkoo.pickerview.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

public abstract class BasePickerView {
    protected final Context context;
    protected final Dialog dialog;
    protected final LinearLayout wheels;
    private final int textColor;
    private final int textSize;

    protected BasePickerView(Context context, String title, int dividerColor, int textColor, int textSize) {
        this.context = context;
        this.textColor = textColor;
        this.textSize = textSize;
        LinearLayout bar = new LinearLayout(context);
        TextView titleView = new TextView(context);
        titleView.setText(title);
        titleView.setTag("tvTitle");
        bar.addView(titleView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        Button submit = new Button(context);
        submit.setText("确定");
        submit.setTag("btnSubmit");
        submit.setOnClickListener(v -> {
            onSubmit(v);
            dismiss();
        });
        bar.addView(submit);
        View divider = new View(context);
        divider.setBackgroundColor(dividerColor);
        wheels = new LinearLayout(context);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(bar);
        root.addView(divider, ViewGroup.LayoutParams.MATCH_PARENT, 1);
        root.addView(wheels);
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);
    }

    protected NumberPicker addWheel(String tag) {
        NumberPicker wheel = new NumberPicker(context);
        wheel.setTag(tag);
        wheel.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        // NumberPicker's setTextColor and setTextSize exist only from API 29, so on older levels
        // the wheels keep the theme's text colour and size, unlike the library's wheels. The size
        // is converted from sp to the pixels setTextSize takes.
        if (Build.VERSION.SDK_INT >= 29) {
            wheel.setTextColor(textColor);
            wheel.setTextSize(textSize * context.getResources().getDisplayMetrics().scaledDensity);
        }
        wheels.addView(wheel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        return wheel;
    }

    protected abstract void onSubmit(View v);

    public void show() {
        dialog.show();
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
