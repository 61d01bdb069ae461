/*
 * Shows two kinds of picker from the picker library, through a shared Companion instance. One is a
 * single-column list that reports the chosen index and item. The other is a year-month-day date
 * picker that starts at a given time when one is passed. Each call builds and shows a fresh picker
 * and keeps no state between calls.
 */
package app.picker.option;

import android.content.Context;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.Calendar;
import java.util.List;

public final class OptionPicker {
    public static final Companion Companion = new Companion(null);

    public static final class Companion {
        public Companion() {
        }

        /**
         * The marker argument only sets this constructor apart from the no-argument one and is
         * never read.
         */
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public final <T> void showList(Context context, List<? extends T> list, OptionSelectListener<T> optionSelectListener) {
            Intrinsics.checkNotNullParameter(context, "context");
            Intrinsics.checkNotNullParameter(list, "data");
            Intrinsics.checkNotNullParameter(optionSelectListener, "listener");
            // The adapter holds the same list that is shown, so the reported index maps straight
            // back to the displayed item.
            OptionsPickerView picker = new OptionsPickerBuilder(context, new ListenerAdapter(optionSelectListener, list)).build();

            picker.setPicker(list);
            picker.show();
        }

        public final void showDatePicker(Context context, long timeMillis, OnTimeSelectListener listener) {
            Intrinsics.checkNotNullParameter(context, "context");
            Intrinsics.checkNotNullParameter(listener, "listener");
            TimePickerBuilder builder = new TimePickerBuilder(context, listener);
            // year, month, day only
            builder.setType(new boolean[]{true, true, true, false, false, false});

            // Zero or a negative time skips setDate, leaving the picker at its own default date.
            if (timeMillis > 0) {
                Calendar calendar = Calendar.getInstance();

                calendar.setTimeInMillis(timeMillis);

                builder.setDate(calendar);
            }
            builder.build().show();
        }
    }
}
