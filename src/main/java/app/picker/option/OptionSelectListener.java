/*
 * Receives a chosen index together with the item at that index.
 */
package app.picker.option;

public interface OptionSelectListener<T> {
    void onSelected(int index, T data);
}
