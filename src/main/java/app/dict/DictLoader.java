/*
 * Builds a list of DictBean entries for one key of the dictionary JSON. It prefers the copy that
 * DictObserver caches in SpStore and falls back to the bundled dict.json file.
 */
package app.dict;

import app.util.FileUtils;
import app.util.SpStore;

import com.meltelix.platform.flyControl.net.bean.DictBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class DictLoader {
    public static final List<DictBean> loadDictItems(String key) {
        try {
            String data = SpStore.instance.getDictData();
            // An absent or empty cache, such as before any dictionary response has been stored,
            // falls back to the file.
            if (data == null || data.length() == 0) {
                data = FileUtils.readFile("dict.json");
            }
            if (data.length() == 0) {
                return null;
            }
            JSONObject dict = new JSONObject(data);
            // A missing key, a value that is not an array, or an empty array all give null, never
            // an empty list.
            if (!dict.has(key)) return null;
            JSONArray values = dict.optJSONArray(key);
            if (values != null && values.length() > 0) {
                ArrayList<DictBean> items = new ArrayList<>();
                int length = values.length();
                for (int i = 0; i < length; i++) {
                    items.add(new DictBean(values.optJSONObject(i)));
                }
                return items;
            }
            return null;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
