/*
 * Bridges the picker library's selection callback to a one-column OptionSelectListener by looking
 * up the chosen item in the held list.
 */
package app.picker.option;

import android.view.View;

import com.bigkoo.pickerview.listener.OnOptionsSelectListener;

import java.util.List;

public final class ListenerAdapter implements OnOptionsSelectListener {
    public final OptionSelectListener listener;
    public final List data;

    public ListenerAdapter(OptionSelectListener optionSelectListener, List list) {
        this.listener = optionSelectListener;
        this.data = list;
    }

    @Override
    public final void onOptionsSelect(int option1, int option2, int option3, View view) {
        // The picker shows a single column, so option2 and option3 are ignored.
        this.listener.onSelected(option1, this.data.get(option1));
    }
}
