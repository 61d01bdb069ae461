/*
 * Nested plain holders for a weather reply: a location header, a list of per-day entries each with
 * hourly, index and alarm data, and an air-quality block. All members are public fields with no
 * accessors or checks, and every leaf value, numbers included, is a String, so callers parse
 * values themselves.
 */
package com.meltelix.platform.flyControl.model.entity;

import java.util.List;

public class WeatherInfo {
    /**
     * Static nested, so it can be created without a WeatherInfo instance.
     */
    public static class AqiBean {
        public String air;
        public String air_level;
        public String air_tips;
        public String city;
        public String cityEn;
        public String cityid;
        public String co;
        public String co_desc;
        public String country;
        public String countryEn;
        public String jinghuaqi;
        public String kaichuang;
        public String kouzhao;
        public String no2;
        public String no2_desc;
        public String o3;
        public String o3_desc;
        public String pm10;
        public String pm10_desc;
        public String pm25;
        public String pm25_desc;
        public String so2;
        public String so2_desc;
        public String update_time;
        public String waichu;
        public String yundong;
    }

    /**
     * One element of data; its nested lists and alarm stay null when nothing fills them in.
     */
    public static class DayBean {
        public String air;
        public String air_level;
        public String air_tips;
        public AlarmBean alarm;
        public String date;
        public String day;
        public List<HoursBean> hours;
        public String humidity;
        public List<IndexBean> index;
        public String pressure;
        public String sunrise;
        public String sunset;
        public String tem;
        public String tem1;
        public String tem2;
        public String visibility;
        public String wea;
        public String wea_day;
        public String wea_day_img;
        public String wea_img;
        public String wea_night;
        public String wea_night_img;
        public String week;
        /**
         * A list of strings here, unlike the single win string in HoursBean.
         */
        public List<String> win;
        public String win_meter;
        public String win_speed;

        public static class AlarmBean {
            public String alarm_content;
            public String alarm_level;
            public String alarm_type;
        }

        public static class HoursBean {
            public String hours;
            public String tem;
            public String wea;
            public String wea_img;
            public String win;
            public String win_speed;
        }

        public static class IndexBean {
            public String desc;
            public String level;
            public String title;
        }
    }

    public String city;
    public String cityEn;
    public String cityid;
    public String country;
    public String countryEn;
    /**
     * Null until filled, so check before iterating.
     */
    public List<DayBean> data;
    public String update_time;

    /**
     * Separate from data; may be null when nothing fills it in.
     */
    public AqiBean aqi;
}
