/*
 * Paging wrapper for BrateRix records with counters, flags and an orders array; each field is
 * public and each getter or setter only reads or writes it.
 */
package com.meltelix.platform.flyControl.net.bean;

import java.util.List;

/**
 * One page of BrateRix records. Ints default to 0, booleans to false, and records and orders stay
 * null until set.
 */
public class BrateRixResult {
    public int current;
    public boolean hitCount;
    public boolean optimizeCountSql;
    /**
     * getOrders returns this array itself, so writes into it by a caller change the stored orders.
     */
    public String[] orders;
    public int pages;
    /**
     * The list reference is shared with whoever set it; no copy is made.
     */
    public List<BrateRix> records;
    public boolean searchCount;
    /**
     * size, total and pages are stored separately; nothing derives pages from total and size.
     */
    public int size;
    public int total;

    
    public int getCurrent() {
        return this.current;
    }

    
    public boolean isHitCount() {
        return this.hitCount;
    }

    
    public boolean isOptimizeCountSql() {
        return this.optimizeCountSql;
    }

    
    public int getPages() {
        return this.pages;
    }

    
    public boolean isSearchCount() {
        return this.searchCount;
    }

    
    public List<BrateRix> getRecords() {
        return this.records;
    }

    
    public int getSize() {
        return this.size;
    }

    
    public int getTotal() {
        return this.total;
    }

    
    public String[] getOrders() {
        return this.orders;
    }

    
    public void setCurrent(int current) {
        this.current = current;
    }

    
    public void setHitCount(boolean hitCount) {
        this.hitCount = hitCount;
    }

    
    /**
     * Keeps the caller's array reference.
     */
    public void setOrders(String[] orders) {
        this.orders = orders;
    }

    
    public void setOptimizeCountSql(boolean optimizeCountSql) {
        this.optimizeCountSql = optimizeCountSql;
    }

    
    public void setPages(int pages) {
        this.pages = pages;
    }

    
    /**
     * Keeps the caller's list reference, so later edits to it show here.
     */
    public void setRecords(List<BrateRix> records) {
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
