/*
 * Mutable height and width pair; the constructor takes height first, then width.
 */
package app.model.holder;

public class SizeHolder {
    public int height;
    public int width;

    public SizeHolder(int height, int width) {
        this.height = height;
        this.width = width;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
