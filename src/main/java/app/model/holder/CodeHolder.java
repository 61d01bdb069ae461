/*
 * Immutable wrapper carrying one int code, set once in the constructor.
 */
package app.model.holder;

public final class CodeHolder {
    public final int code;

    public CodeHolder(int code) {
        this.code = code;
    }

    public final int getCode() {
        return this.code;
    }
}
