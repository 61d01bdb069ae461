// Stand-in for Android-PickerView's TimePickerView: year/month/day wheels starting at the given date.
package com.bigkoo.pickerview.view;

import android.content.Context;
import android.view.View;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.listener.OnTimeSelectListener;

import java.util.Calendar;

public class TimePickerView extends BasePickerView {
    private final OnTimeSelectListener listener;
    private final Calendar date;
    private final NumberPicker year, month, day;

    public TimePickerView(Context context, OnTimeSelectListener listener, boolean[] type, Calendar date) {
        super(context, null, 0xFFD5D5D5, 0xFF2A2A2A, 18);
        this.listener = listener;
        this.date = date;
        // Only type[0] to type[2] are read. The hour, minute and second wheels the library shows
        // for true entries in type[3] to type[5] are never built, and the result keeps date's time
        // of day.
        year = wheel("year", type[0], 1900, 2100, date.get(Calendar.YEAR));
        month = wheel("month", type[1], 1, 12, date.get(Calendar.MONTH) + 1);
        day = wheel("day", type[2], 1, 31, 1);
        updateDays();
        day.setValue(date.get(Calendar.DAY_OF_MONTH));
        NumberPicker.OnValueChangeListener monthChanged = (picker, oldVal, newVal) -> updateDays();
        year.setOnValueChangedListener(monthChanged);
        month.setOnValueChangedListener(monthChanged);
    }

    private NumberPicker wheel(String tag, boolean shown, int min, int max, int value) {
        NumberPicker wheel = addWheel(tag);
        wheel.setVisibility(shown ? View.VISIBLE : View.GONE);
        wheel.setMinValue(min);
        wheel.setMaxValue(max);
        wheel.setValue(value);
        return wheel;
    }

    private Calendar chosenMonth() {
        Calendar chosen = (Calendar) date.clone();
        chosen.set(year.getValue(), month.getValue() - 1, 1);
        return chosen;
    }

    private void updateDays() {
        day.setMaxValue(chosenMonth().getActualMaximum(Calendar.DAY_OF_MONTH));
    }

    @Override
    protected void onSubmit(View v) {
        Calendar chosen = chosenMonth();
        chosen.set(Calendar.DAY_OF_MONTH, Math.min(day.getValue(), chosen.getActualMaximum(Calendar.DAY_OF_MONTH)));
        listener.onTimeSelect(chosen.getTime(), v);
    }
}
