/*
 * Saves a bitmap as a JPEG file in the cache dir and returns where it went.
 */
package app.util;

import android.graphics.Bitmap;

import com.meltelix.platform.flyControl.app.MyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public final class BitmapSaver {
    /**
     * Writes the bitmap as a JPEG into the app's cache dir and returns the file's path. Each call
     * writes a new file named by the current time.
     */
    public static String save(Bitmap bitmap) throws IOException {
        // Two calls in the same millisecond get the same name, and the second overwrites the first
        // file.
        File file = new File(MyApplication.instance.getCacheDir(), "img_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file.getAbsolutePath();
    }
}
