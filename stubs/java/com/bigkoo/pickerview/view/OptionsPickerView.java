// Stand-in for Android-PickerView's OptionsPickerView: one to three linked wheels of the items' texts.
package com.bigkoo.pickerview.view;

import android.content.Context;
import android.view.View;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.contrarywind.interfaces.IPickerViewData;

import java.util.List;

public class OptionsPickerView<T> extends BasePickerView {
    private final OnOptionsSelectListener listener;
    private List<List<T>> options2;
    private List<List<List<T>>> options3;
    private NumberPicker wheel1, wheel2, wheel3;

    public OptionsPickerView(Context context, OnOptionsSelectListener listener, String title, int dividerColor, int textColor, int textSize) {
        super(context, title, dividerColor, textColor, textSize);
        this.listener = listener;
    }

    public void setPicker(List<T> optionsItems) {
        setPicker(optionsItems, null, null);
    }

    public void setPicker(List<T> options1Items, List<List<T>> options2Items, List<List<List<T>>> options3Items) {
        options2 = options2Items;
        options3 = options3Items;
        wheels.removeAllViews();
        wheel1 = addWheel("options1");
        wheel2 = options2 == null ? null : addWheel("options2");
        wheel3 = options3 == null ? null : addWheel("options3");
        fill(wheel1, options1Items);
        wheel1.setOnValueChangedListener((picker, oldVal, newVal) -> refresh2());
        if (wheel2 != null) {
            wheel2.setOnValueChangedListener((picker, oldVal, newVal) -> refresh3());
        }
        refresh2();
    }

    private void refresh2() {
        if (wheel2 != null) {
            int i = wheel1.getValue();
            fill(wheel2, i < options2.size() ? options2.get(i) : null);
        }
        refresh3();
    }

    private void refresh3() {
        if (wheel3 != null) {
            int i = wheel1.getValue(), j = wheel2 == null ? 0 : wheel2.getValue();
            fill(wheel3, i < options3.size() && j < options3.get(i).size() ? options3.get(i).get(j) : null);
        }
    }

    // An empty level hides its wheel and reports index 0.
    private static void fill(NumberPicker wheel, List<?> items) {
        int n = items == null ? 0 : items.size();
        String[] texts = new String[n];
        for (int i = 0; i < n; i++) {
            Object item = items.get(i);
            texts[i] = item instanceof IPickerViewData ? ((IPickerViewData) item).getPickerViewText() : String.valueOf(item);
        }
        wheel.setVisibility(n == 0 ? View.GONE : View.VISIBLE);
        wheel.setDisplayedValues(null);
        wheel.setMinValue(0);
        wheel.setMaxValue(Math.max(n - 1, 0));
        wheel.setDisplayedValues(n == 0 ? null : texts);
        wheel.setValue(0);
    }

    @Override
    protected void onSubmit(View v) {
        listener.onOptionsSelect(wheel1.getValue(), wheel2 == null ? 0 : wheel2.getValue(), wheel3 == null ? 0 : wheel3.getValue(), v);
    }
}
