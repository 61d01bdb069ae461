/*
 * Edit field that thickens its text at draw time. Text containing any non-symbol character gets
 * fake bold with the original paint style. Symbol-only text is drawn fill-and-stroke with the
 * original fake-bold flag.
 */
package com.meltelix.platform.flyControl.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import app.util.SymbolCharUtils;

public class MediumBoldEditView extends AppCompatEditText {
	private Paint.Style defaultStyle;
	private boolean defaultFakeBold;

	public MediumBoldEditView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaint();
	}

	private void initPaint() {
		// The original style and flag are captured once, so each draw can restore them.
		defaultStyle = getPaint().getStyle();
		defaultFakeBold = getPaint().isFakeBoldText();
		// This width only shows when the style includes stroke, which is the symbol-only case.
		getPaint().setStrokeWidth(0.7f);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		TextPaint localPaint = getPaint();
		if (SymbolCharUtils.hasNonSymbolChars(getText())) {
			localPaint.setStyle(defaultStyle);
			localPaint.setFakeBoldText(true);
		} else {
			localPaint.setStyle(Paint.Style.FILL_AND_STROKE);
			localPaint.setFakeBoldText(defaultFakeBold);
		}
		super.onDraw(canvas);
	}
}
