/*
 * Dictionary entry read from a JSON object; toString returns text for display.
 */
package com.meltelix.platform.flyControl.net.bean;

import org.json.JSONObject;

public class DictBean {
    public boolean checked;
    public String text;
    public String title;
    public String value;

    public DictBean(JSONObject dictJson) {
        // optString yields an empty string for a missing key, not null.
        this.value = dictJson.optString("value");
        this.text = dictJson.optString("text");
        this.title = dictJson.optString("title");
    }

    @Override
    public String toString() {
        return this.text;
    }
}
