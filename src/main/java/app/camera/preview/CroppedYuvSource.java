/*
 * Exposes a rectangular crop of a camera frame's luminance bytes to ZXing as a LuminanceSource,
 * without copying the frame up front. The constructor checks that the crop fits and keeps the
 * caller's array. getMatrix and getRow copy crop rows out on demand by stepping through the full
 * frame one dataWidth at a time. toBitmap renders the same crop as an opaque greyscale ARGB
 * bitmap.
 */
package app.camera.preview;

import android.graphics.Bitmap;

import com.google.zxing.LuminanceSource;

public final class CroppedYuvSource extends LuminanceSource {
    /**
     * Held by reference rather than copied, so changes the caller makes to the array show up in
     * every later read; only the first dataWidth*dataHeight bytes are indexed.
     */
    public final byte[] yuvData;
    public final int dataWidth;
    public final int dataHeight;
    public final int left;
    public final int top;

    public CroppedYuvSource(byte[] yuvData, int dataWidth, int dataHeight, int left, int top, int width, int height) {
        super(width, height);
        // Rejects crops running past the right or bottom edge, e.g. left 100 + width 600 >
        // dataWidth 640; negative offsets are not checked.
        if (left + width <= dataWidth && top + height <= dataHeight) {
            this.yuvData = yuvData;
            this.dataWidth = dataWidth;
            this.dataHeight = dataHeight;
            this.left = left;
            this.top = top;
        } else {
            throw new IllegalArgumentException("Crop rectangle does not fit within image data.");
        }
    }

    @Override
    public byte[] getMatrix() {
        int width = this.getWidth();
        int height = this.getHeight();
        // A crop covering the whole frame returns the backing array itself, so callers must not
        // modify the result.
        if (width == this.dataWidth && height == this.dataHeight) {
            return this.yuvData;
        } else {
            int area = width * height;
            byte[] matrix = new byte[area];
            int inputOffset = this.top * this.dataWidth + this.left;
            // Full-width crops occupy one contiguous run, so a single copy of width*height bytes
            // starting at row top is enough.
            if (width == this.dataWidth) {
                System.arraycopy(this.yuvData, inputOffset, matrix, 0, area);
                return matrix;
            } else {
                byte[] yuv = this.yuvData;

                // Otherwise each output row is copied separately, and the input offset advances a
                // whole frame row per step.
                for(int y = 0; y < height; ++y) {
                    int outputOffset = y * width;
                    System.arraycopy(yuv, inputOffset, matrix, outputOffset, width);
                    inputOffset += this.dataWidth;
                }

                return matrix;
            }
        }
    }

    @Override
    public byte[] getRow(int y, byte[] row) {
        if (y >= 0 && y < this.getHeight()) {
            int width = this.getWidth();
            // Reuses the caller's buffer when it is large enough; a longer buffer keeps its
            // trailing bytes.
            if (row == null || row.length < width) {
                row = new byte[width];
            }

            int offset = (y + this.top) * this.dataWidth + this.left;
            System.arraycopy(this.yuvData, offset, row, 0, width);
            return row;
        } else {
            throw new IllegalArgumentException("Requested row is outside the image: " + y);
        }
    }

    public Bitmap toBitmap() {
        int width = this.getWidth();
        int height = this.getHeight();
        int[] pixels = new int[width * height];
        byte[] yuv = this.yuvData;
        int inputOffset = this.top * this.dataWidth + this.left;

        for(int y = 0; y < height; ++y) {
            int outputOffset = y * width;

            for(int x = 0; x < width; ++x) {
                int grey = yuv[inputOffset + x] & 255;
                // Multiplying by 65793 (0x010101) repeats the byte in the red, green and blue
                // channels, and OR-ing in -16777216 sets full alpha, e.g. grey 0x80 gives
                // 0xFF808080.
                pixels[outputOffset + x] = -16777216 | grey * 65793;
            }

            inputOffset += this.dataWidth;
        }

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }
}
