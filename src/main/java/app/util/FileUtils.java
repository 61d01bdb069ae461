/*
 * Loads a text asset into one string, line by line.
 */
package app.util;

import com.meltelix.platform.flyControl.app.MyApplication;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

public final class FileUtils {
    /**
     * Reads an asset of the app as UTF-8 text. A read error is only logged, and whatever was read
     * is returned, possibly an empty string.
     */
    public static String readFile(String name) {
        StringBuilder text = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                MyApplication.instance.getAssets().open(name), StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // readLine drops line endings and each line gets one '\n', so "\r\n" becomes '\n'
                // and a last line without a break gains one.
                text.append(line).append('\n');
            }
        } catch (IOException e) {
            // A missing asset fails at open, before any line is read, so it gives the same empty
            // string as an empty asset.
            e.printStackTrace();
        }
        return text.toString();
    }
}
