/*
 * One page of UavPilot records with paging counters; every field is public and each getter or
 * setter only reads or writes it, so both routes share the same state.
 */
package com.meltelix.platform.flyControl.model.entity;

import com.meltelix.platform.flyControl.net.bean.UavPilot;

import java.util.List;

public class UavPilotResult {
    public int current;
    public boolean hitCount;
    public int pages;
    /**
     * Stays null until set; getRecords returns this list itself, so changes made by a caller show
     * up here.
     */
    public List<UavPilot> records;
    public boolean searchCount;
    public int size;
    /**
     * Unset ints stay 0 and unset booleans stay false.
     */
    public int total;

    
    public int getCurrent() {
        return this.current;
    }

    
    public boolean isHitCount() {
        return this.hitCount;
    }

    
    public int getPages() {
        return this.pages;
    }

    
    public boolean isSearchCount() {
        return this.searchCount;
    }

    
    public List<UavPilot> getRecords() {
        return this.records;
    }

    
    public int getSize() {
        return this.size;
    }

    
    public int getTotal() {
        return this.total;
    }

    
    public void setCurrent(int current) {
        this.current = current;
    }

    
    public void setHitCount(boolean hitCount) {
        this.hitCount = hitCount;
    }

    
    public void setPages(int pages) {
        this.pages = pages;
    }

    
    /**
     * Stores the caller's list reference, not a copy.
     */
    public void setRecords(List<UavPilot> records) {
        this.records = records;
    }

    
    public void setSearchCount(boolean searchCount) {
        this.searchCount = searchCount;
    }

    
    public void setSize(int size) {
        this.size = size;
    }

    
    public void setTotal(int total) {
        this.total = total;
    }
}
