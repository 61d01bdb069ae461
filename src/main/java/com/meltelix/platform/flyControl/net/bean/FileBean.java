/*
 * Serializable file entry holding a path, a during string and a lastModified long, with plain
 * getters and setters.
 */
package com.meltelix.platform.flyControl.net.bean;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so changing fields alters the derived one and breaks older
 * serialized forms.
 */
public class FileBean implements Serializable {
    private String during;
    private long lastModified;
    private String path;

    
    public String getDuring() {
        return this.during;
    }

    
    public long getLastModified() {
        return this.lastModified;
    }

    
    public String getPath() {
        return this.path;
    }

    
    public void setDuring(String during) {
        this.during = during;
    }

    
    public void setLastModified(long lastModified) {
        this.lastModified = lastModified;
    }

    
    public void setPath(String path) {
        this.path = path;
    }
}
