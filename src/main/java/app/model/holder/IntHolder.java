/*
 * Mutable wrapper around one int value, also reachable through getValue().
 */
package app.model.holder;

public class IntHolder {
    public int value;

    public IntHolder(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
