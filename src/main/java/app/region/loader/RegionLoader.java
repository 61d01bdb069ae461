/*
 * Loads a province, city and area tree from a JSON asset on a background thread and shows it in a
 * three-column options picker, passing the chosen names to a callback. The constructor posts
 * message 1, and the handler then starts the loading thread once. populateLists reads and parses
 * the asset, builds the per-province city rows and per-city area rows, publishes all three lists
 * and posts message 2. setCallback stores the listener and opens the picker, which uses whatever
 * lists are published at that moment, possibly still empty ones.
 */
package app.region.loader;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.AssetManager;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.meltelix.platform.flyControl.R;
import com.meltelix.platform.flyControl.net.bean.JsonBean;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 地区选择工具类
 */
public class RegionLoader {
    /**
     * Set by the handler on its own looper thread, so the check-then-start in handleMessage runs
     * the load at most once per instance.
     */
    public Thread loadThread; //子线程
    public Context context;
    public OptionsPickerView picker;

    /**
     * Assigned last in populateLists and volatile, so a thread that reads it first also sees the
     * city and area lists assigned before it.
     */
    public volatile List<JsonBean> provinces = new ArrayList<>();
    public ArrayList<ArrayList<String>> cities = new ArrayList<>();
    public ArrayList<ArrayList<ArrayList<String>>> areas = new ArrayList<>();//城区集合

    public OnRegionSelectListener callback;

    public RegionLoader(Context context) {
        this.context = context;
        // Field initializers run before this body, so the handler already exists when the message
        // is sent.
        handler.sendEmptyMessage(1);
    }

    /**
     * The no-argument Handler constructor binds to the looper of the thread creating this object,
     * so that thread must have one.
     */
    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (loadThread == null) {
                        loadThread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                populateLists(); // 解析数据
                            }
                        });
                        loadThread.start();
                    }
                    break;

                // Message 2 signals loaded lists and message 3, which falls to default, a parse
                // failure; neither triggers any action.
                case 2:
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * 读城市assets资源
     */
    public String readAsset(Context context, String fileName) {
        StringBuilder assetData = new StringBuilder();
        // A read error is only logged. The method returns whatever was read, possibly an empty
        // string. Lines are joined without separators; the reader is closed either way.
        AssetManager am = context.getAssets();
        try (BufferedReader br = new BufferedReader(new InputStreamReader(am.open(fileName)))) {
            String readData;
            while ((readData = br.readLine()) != null) {
                assetData.append(readData);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return assetData.toString();
    }

    /**
     * Runs on the loading thread; when parsing fails it returns early and leaves the published
     * lists as they were.
     */
    public final void populateLists() {
        /*加载本地地区数据*/
        String cityJson = readAsset(context, "province1.json");
        //解析数据
        ArrayList<JsonBean> _provinces = parseJson(cityJson);
        // parseJson returns null only when an exception was caught.
        if (_provinces == null) {
            return;
        }
        ArrayList<ArrayList<String>> _cities = new ArrayList<>();
        ArrayList<ArrayList<ArrayList<String>>> _areas = new ArrayList<>();

        // The rows are built apart from the shown lists. cities.get(i) holds province i's city
        // names, and areas.get(i).get(j) holds the area names of that province's city j.
        for (int i = 0; i < _provinces.size(); i++) {
            ArrayList<String> cityList = new ArrayList<>();
            ArrayList<ArrayList<String>> areaList = new ArrayList<>();
            for (int j = 0; j < _provinces.get(i).getCityList().size(); j++) {
                String cityName = _provinces.get(i).getCityList().get(j).getName();
                cityList.add(cityName);
                ArrayList<String> cityAreaList = new ArrayList<>();
                // The area names are copied into a fresh row instead of sharing the bean's list.
                cityAreaList.addAll(_provinces.get(i).getCityList().get(j).getArea());
                areaList.add(cityAreaList);
            }
            _cities.add(cityList);
            _areas.add(areaList);
        }
        // Handed over only once complete, so a picker opened meanwhile never sees half-built lists.
        this.cities = _cities;
        this.areas = _areas;
        this.provinces = _provinces;
        handler.sendEmptyMessage(2);
    }

    /**
     * Reads a flat map of code to object: key "86" maps province codes to names, and each province
     * or city code keys its own map of child codes to names. Example:
     * {"86":{"p":"A"},"p":{"c":"B"},"c":{"a":"C"}} yields province A holding city B with area C.
     * Entries follow the order returned by names().
     */
    public ArrayList<JsonBean> parseJson(String jSonData) {
        ArrayList<JsonBean> detail = new ArrayList<>();
        try {
            JSONObject dataObject = new JSONObject(jSonData);
            /*获取Json对象里所有的key名称  返回null：拿不到任何名称 */
            JSONObject level1Object = dataObject.optJSONObject("86");

            // names() is null for an empty object, which gives an empty province list.
            if (level1Object.names() == null) {
                return detail;
            }
            for (int i = 0; i < level1Object.names().length(); i++) {
                JsonBean provinceBean = new JsonBean();
                String level2Key = level1Object.names().optString(i);
                provinceBean.setName(level1Object.optString(level2Key));
                ArrayList<JsonBean.CityBean> cityBeans = new ArrayList<>();
                // A code with no map of its own makes optJSONObject return null, and the names()
                // call then throws, failing the whole parse.
                JSONObject level2Object = dataObject.optJSONObject(level2Key);

                if (level2Object.names() != null) {
                    for (int j = 0; j < level2Object.names().length(); j++) {
                        JsonBean.CityBean cityBean = new JsonBean.CityBean();
                        String level3Key = level2Object.names().optString(j);
                        cityBean.setName(level2Object.optString(level3Key));
                        ArrayList<String> area = new ArrayList<>();
                        JSONObject level3Object = dataObject.optJSONObject(level3Key);
                        if (level3Object.names() != null) {
                            for (int k = 0; k < level3Object.names().length(); k++) {
                                String level4Key = level3Object.names().optString(k);
                                String areaName = level3Object.optString(level4Key);
                                area.add(areaName);
                            }
                        }
                        cityBean.setArea(area);
                        cityBeans.add(cityBean);
                    }
                }
                provinceBean.setCityList(cityBeans);
                detail.add(provinceBean);
            }
        } catch (Exception e) {
            e.printStackTrace();
            handler.sendEmptyMessage(3);
            detail = null;
        }
        return detail;
    }

    /**
     * The picker opens only from here, so it appears once a callback is set; each further call
     * rebuilds it.
     */
    public void setCallback(OnRegionSelectListener callback) {
        this.callback = callback;
        showPicker();
    }

    /**
     * Builds a new picker on every call and closes a still-visible earlier one first. setPicker
     * takes the list objects published at this moment, and a later load replaces the fields rather
     * than filling those objects, so an already built picker keeps its old data.
     */
    public final void showPicker() {
        // 地区选择器
        if (picker != null && picker.isShowing()) {
            picker.dismiss();
        }
        OptionsPickerBuilder builder = new OptionsPickerBuilder(context, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                // Each level falls back to an empty string when its list is empty.
                String province = provinces.size() > 0 ?
                        provinces.get(options1).getPickerViewText() : "";
                String city = cities.size() > 0 && cities.get(options1).size() > 0 ?
                        cities.get(options1).get(option2) : "";
                // Both nested lists are published together, so a non-empty cities list also means
                // areas holds one row per province.
                String area = cities.size() > 0 && areas.get(options1).size() > 0
                        && areas.get(options1).get(option2).size() > 0 ?
                        areas.get(options1).get(option2).get(options3) : "";
                if (callback != null) {
                    callback.onRegionSelected(province, city, area);
                }
            }
        });
        builder.setTitleText("地区选择");//标题
        builder.setDividerColor(context.getResources().getColor(R.color.divider));
        builder.setTextColorCenter(context.getResources().getColor(R.color.black01));
        builder.setContentTextSize(16);
        OptionsPickerView optionsPicker = builder.build();
        // Kept so the next showPicker call can dismiss it.
        picker = optionsPicker;
        optionsPicker.setPicker(provinces, cities, areas);
        optionsPicker.show();
    }

    /**
     * Receives the chosen names; any level is an empty string when its list had no entries.
     */
    public interface OnRegionSelectListener {
        void onRegionSelected(String province, String city, String area);
    }
}
