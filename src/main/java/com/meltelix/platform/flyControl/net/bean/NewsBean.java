/*
 * Public fields with matching getters carry a news item's text, header image, id, type text and
 * creation time, all as strings.
 */
package com.meltelix.platform.flyControl.net.bean;

/**
 * One news, notification or policy item. read is false when unset.
 */
public class NewsBean {
    public String content;
    /**
     * A plain string; no date parsing happens here.
     */
    public String createTime;
    public String headerImage;
    public String id;
    public String newsType_dictText;
    /**
     * Written only through the field; isRead returns it.
     */
    public boolean read;
    public String title;

    
    public String getContent() {
        return this.content;
    }

    
    public String getCreateTime() {
        return this.createTime;
    }

    
    public String getHeaderImage() {
        return this.headerImage;
    }

    
    public String getId() {
        return this.id;
    }

    
    public String getNewsType_dictText() {
        return this.newsType_dictText;
    }

    
    public String getTitle() {
        return this.title;
    }

    
    public boolean isRead() {
        return this.read;
    }
}
