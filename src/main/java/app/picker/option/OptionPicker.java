package app.picker.option;

import android.content.Context;

import f.b.a.i.g_2;

import h.m;
import h.s.b.d_2;
import h.s.b.f_2;

import java.util.Calendar;
import java.util.List;

public final class OptionPicker {
    public static final Companion Companion = new Companion(null);

    public static final class Companion {
        public Companion() {
        }

        /**
         * The marker argument is ignored; this only delegates to the no-argument constructor.
         */
        public Companion(d_2 marker) {
            this();
        }

        public final <T> void showList(Context context, List<? extends T> list, OptionSelectListener<T> optionSelectListener) {
            f_2.e(context, "context");
            f_2.e(list, "data");
            f_2.e(optionSelectListener, "listener");
            // The same list goes to the adapter and the picker, so a reported index maps straight
            // back into it.
            f.b.a.k.b picker = new f.b.a.g.a(context, new ListenerAdapter(optionSelectListener, list)).a();

            picker.z(list);
            picker.u();
        }

        public final void showDatePicker(Context context, long timeMillis, g_2 listener) {
            f_2.e(context, "context");
            f_2.e(listener, "listener");
            f.b.a.g.b builder = new f.b.a.g.b(context, listener);
            // year, month, day only
            builder.c(new boolean[]{true, true, true, false, false, false});

            // A zero or negative time leaves the builder's initial date unset.
            if (timeMillis > 0) {
                Calendar instance = Calendar.getInstance();

                instance.setTimeInMillis(timeMillis);
                m unit = m.a;

                builder.b(instance);
            }
            builder.a().u();
        }
    }
}
