/*
 * A province row for a picker: getPickerViewText gives its label, and cityList holds the cities,
 * each with its area names as plain strings.
 */
package com.meltelix.platform.flyControl.net.bean;

import java.util.List;

/**
 * One province of the region picker, with its cities and each city's areas.
 */
public class JsonBean implements com.contrarywind.interfaces.IPickerViewData {
    private List<CityBean> cityList;
    private String name;

    
    public List<CityBean> getCityList() {
        return this.cityList;
    }

    
    /**
     * The picker shows this text, so a province's label is its name.
     */
    public String getPickerViewText() {
        return this.name;
    }

    
    public void setCityList(List<CityBean> cityList) {
        this.cityList = cityList;
    }

    
    public void setName(String name) {
        this.name = name;
    }

    /**
     * The picker's second level; its area list is the third.
     */
    public static class CityBean {
        private List<String> area;
        private String name;

        
        public List<String> getArea() {
            return this.area;
        }

        
        public String getName() {
            return this.name;
        }

        
        public void setArea(List<String> area) {
            this.area = area;
        }

        
        public void setName(String name) {
            this.name = name;
        }
    }
}
