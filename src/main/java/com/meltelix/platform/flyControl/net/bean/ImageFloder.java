/*
 * Holds a folder's count, path and first image path, written through setters.
 */
package com.meltelix.platform.flyControl.net.bean;

/**
 * One image folder: its path, its newest image and how many images it holds.
 */
public class ImageFloder {
    /**
     * Stays 0 until setCount is called.
     */
    private int count;
    private String dir;
    private String firstImagePath;

    
    public void setCount(int count) {
        this.count = count;
    }

    
    public void setDir(String dir) {
        this.dir = dir;
    }

    
    public void setFirstImagePath(String firstImagePath) {
        this.firstImagePath = firstImagePath;
    }
}
