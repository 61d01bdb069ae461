/*
 * Wraps UavBean records in an ArrayList field, reachable directly and through a getter.
 */
package com.meltelix.platform.flyControl.net.bean;

import java.util.ArrayList;

/**
 * One page of UavBean records; records stays null until set.
 */
public class UavListInfo {
    public ArrayList<UavBean> records;

    
    public ArrayList<UavBean> getRecords() {
        return this.records;
    }
}
