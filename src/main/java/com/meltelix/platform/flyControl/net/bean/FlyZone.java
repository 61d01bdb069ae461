/*
 * Serializable zone record whose fields are public, with getters for all but grids and setters for
 * all but id and grids. toString returns name, so adapters or string concatenation show the zone's
 * name.
 */
package com.meltelix.platform.flyControl.net.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Serializing a FlyZone also writes grids, so the list and each ZoneGridItem in it must be
 * serializable or writeObject throws NotSerializableException; with no serialVersionUID declared,
 * changing members also changes the derived one.
 */
public class FlyZone implements Serializable {
    /**
     * distance and limitFlyHeight are the only numeric fields and read 0 until set.
     */
    public double distance;
    public String enabled;
    public String endTime;
    /**
     * Only reachable through the field; no accessor exists for it.
     */
    public List<ZoneGridItem> grids;
    /**
     * id has a getter but no setter, so changing it goes through the field.
     */
    public String id;
    public String images;
    public String limitFlyEndTime;
    public int limitFlyHeight;
    public String limitFlyStartTime;
    /**
     * Kept as a String, unlike limitFlyHeight, so numeric use needs parsing.
     */
    public String limitFlyUavCount;
    public String limitUavTypes;
    public String locate;
    public String name;
    public String reason;
    public String startTime;
    /**
     * zoneExtent is a String with a getter and setter; its format is not checked.
     */
    public String zoneExtent;
    public String zoneIntro;
    public String zoneType;

    
    public double getDistance() {
        return this.distance;
    }

    
    public String getEnabled() {
        return this.enabled;
    }

    
    public String getEndTime() {
        return this.endTime;
    }

    
    public String getId() {
        return this.id;
    }

    
    public String getImages() {
        return this.images;
    }

    
    public String getLimitFlyEndTime() {
        return this.limitFlyEndTime;
    }

    
    public int getLimitFlyHeight() {
        return this.limitFlyHeight;
    }

    
    public String getLimitFlyStartTime() {
        return this.limitFlyStartTime;
    }

    
    public String getLimitFlyUavCount() {
        return this.limitFlyUavCount;
    }

    
    public String getLimitUavTypes() {
        return this.limitUavTypes;
    }

    
    public String getLocate() {
        return this.locate;
    }

    
    public String getName() {
        return this.name;
    }

    
    public String getReason() {
        return this.reason;
    }

    
    public String getStartTime() {
        return this.startTime;
    }

    
    public String getZoneExtent() {
        return this.zoneExtent;
    }

    
    public String getZoneIntro() {
        return this.zoneIntro;
    }

    
    public String getZoneType() {
        return this.zoneType;
    }

    
    /**
     * Accepts any double, negative or NaN included; no check is made.
     */
    public void setDistance(double distance) {
        this.distance = distance;
    }

    
    public void setEnabled(String enabled) {
        this.enabled = enabled;
    }

    
    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    
    public void setImages(String images) {
        this.images = images;
    }

    
    public void setLimitFlyEndTime(String limitFlyEndTime) {
        this.limitFlyEndTime = limitFlyEndTime;
    }

    
    /**
     * Any int is stored, including 0 and negatives.
     */
    public void setLimitFlyHeight(int limitFlyHeight) {
        this.limitFlyHeight = limitFlyHeight;
    }

    
    public void setLimitFlyStartTime(String limitFlyStartTime) {
        this.limitFlyStartTime = limitFlyStartTime;
    }

    
    public void setLimitFlyUavCount(String limitFlyUavCount) {
        this.limitFlyUavCount = limitFlyUavCount;
    }

    
    public void setLimitUavTypes(String limitUavTypes) {
        this.limitUavTypes = limitUavTypes;
    }

    
    public void setLocate(String locate) {
        this.locate = locate;
    }

    
    public void setName(String name) {
        this.name = name;
    }

    
    public void setReason(String reason) {
        this.reason = reason;
    }

    
    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    
    public void setZoneExtent(String zoneExtent) {
        this.zoneExtent = zoneExtent;
    }

    
    public void setZoneIntro(String zoneIntro) {
        this.zoneIntro = zoneIntro;
    }

    
    public void setZoneType(String zoneType) {
        this.zoneType = zoneType;
    }

    /**
     * Returns name directly, so a zone without a name gives null here and "null" when
     * concatenated.
     */
    @Override
    public String toString() {
        return this.name;
    }
}
