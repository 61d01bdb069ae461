/*
 * Builds the visual body of a toast by inflating toast_layout into this RelativeLayout. It gives
 * the layout a rounded semi-transparent background and styles its message TextView. The text is
 * split into lines of at most 14 characters before display.
 */
package app.toast;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meltelix.platform.flyControl.R;

import app.ui.rounded.RoundedDrawable;
import app.util.DisplayUtils;

public class ToastView extends RelativeLayout {
    public TextView messageView;

    public ToastView(Context context, CharSequence text) {
        super(context);

        LayoutInflater inflater = LayoutInflater.from(context);
        View toastLayout = inflater.inflate(R.layout.toast_layout, null);


        RoundedDrawable.Builder drawableBuilder = new RoundedDrawable.Builder();
        // ARGB color: black with alpha 0xB3, so the content behind shows through partly.
        drawableBuilder.setSolidColor(0xB3000000);
        drawableBuilder.setCornerRadius(DisplayUtils.dpToPx(22.0F));
        toastLayout.setBackground(drawableBuilder.build());

        messageView = toastLayout.findViewById(com.baidu.ocr.ui.R.id.message);
        messageView.setTextColor(Color.parseColor("#ffffff"));
        messageView.setTextSize(14f);
        // Works together with wrapText(14, ...) below to keep each line at about 14 characters.
        messageView.setMaxEms(14);
        LinearLayout.LayoutParams textViewLayoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
        );
        // 22dp horizontal and 8dp vertical margins keep the text clear of the 22dp rounded
        // corners.
        textViewLayoutParams.setMargins(DisplayUtils.dpToPx(22.0F), DisplayUtils.dpToPx(8.0F), DisplayUtils.dpToPx(22.0F), DisplayUtils.dpToPx(8.0F));
        messageView.setLayoutParams(textViewLayoutParams);
        CharSequence charSequence = wrapText(14, text);
        messageView.setGravity(Gravity.CENTER);
        messageView.setText(charSequence);

        addView(toastLayout);
    }

    /**
     * 每行最大字数不超过maxLen个
     *
     * @param maxLen 每行最大字数
     * @param s      字符串
     */
    public CharSequence wrapText(int maxLen, CharSequence s) {
        // Appends a newline after every maxLen-th character, counting only characters and not
        // words. Example with maxLen 14: a 17-character string becomes 14 characters, a newline,
        // then 3 characters; a string of exactly 14 characters ends with a newline; an empty
        // string returns empty.
        String newStr = "";
        String strs = s.toString();
        for (int i = 1; i <= strs.length(); i++) {
            newStr = newStr + strs.charAt(i - 1);
            if (i % maxLen == 0) {
                newStr += "\n";
            }
        }
        return newStr;
    }

    public void setText(CharSequence charSequence) {
        messageView.setText(charSequence);
    }
}
