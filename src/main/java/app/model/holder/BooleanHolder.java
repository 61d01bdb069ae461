/*
 * Mutable wrapper around one boolean, read through the public field or isFlag().
 */
package app.model.holder;

public class BooleanHolder {
    public boolean flag;

    public BooleanHolder(boolean flag) {
        this.flag = flag;
    }

    public boolean isFlag() {
        return flag;
    }
}
