/*
 * Wraps a list of NewsBean in a public records field with a getter.
 */
package com.meltelix.platform.flyControl.net.bean;

import java.util.List;

/**
 * One page of NewsBean records; records stays null until set.
 */
public class NewsInfo {
    public List<NewsBean> records;

    
    public List<NewsBean> getRecords() {
        return this.records;
    }
}
