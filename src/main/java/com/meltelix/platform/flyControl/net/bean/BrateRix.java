/*
 * Serializable record of twenty-seven public String fields; approvalStatus, createBy, drones,
 * flyAreaExtent and flyReason each sit beside a _dictText twin. Every field except zoneExtent has
 * a getter and setter that only read or write it, and nothing converts, validates or links the
 * values.
 */
package com.meltelix.platform.flyControl.net.bean;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java derives one from the class shape; adding, removing or
 * retyping members changes it, and older serialized copies then fail to load.
 */
public class BrateRix implements Serializable {
    public String approvalStatus;
    /**
     * Set independently of approvalStatus; changing one never updates the other.
     */
    public String approvalStatus_dictText;
    public String approvalTime;
    public String createBy;
    public String createBy_dictText;
    public String createTime;
    public String drones;
    public String drones_dictText;
    public String flyAreaExtent;
    public String flyAreaExtent_dictText;
    public String flyAreaLocate;
    public String flyEndTime;
    /**
     * Heights are Strings, so numeric comparison needs parsing; min is not checked against max.
     */
    public String flyMaxHeight;
    public String flyMinHeight;
    public String flyReason;
    /**
     * Separate from flyReason; nothing ties it to any particular flyReason value.
     */
    public String flyReasonOther;
    public String flyReason_dictText;
    /**
     * Start and end times are plain text with no ordering enforced between them.
     */
    public String flyStartTime;
    /**
     * id also has a setter, so it can be replaced after creation.
     */
    public String id;
    public String landingReportTime;
    public String reply;
    public String safetyAgreement;
    public String sysOrgCode;
    /**
     * takeoffReportTime and landingReportTime are stored as given; no order between them is
     * checked.
     */
    public String takeoffReportTime;
    public String updateBy;
    public String updateTime;
    /**
     * zoneExtent has no getter or setter, so it is read and written only through the public field.
     */
    public String zoneExtent;

    
    /**
     * Each getter returns the stored reference, null until something sets it.
     */
    public String getApprovalStatus() {
        return this.approvalStatus;
    }

    
    public String getApprovalStatus_dictText() {
        return this.approvalStatus_dictText;
    }

    
    public String getApprovalTime() {
        return this.approvalTime;
    }

    
    public String getCreateBy() {
        return this.createBy;
    }

    
    public String getCreateBy_dictText() {
        return this.createBy_dictText;
    }

    
    public String getCreateTime() {
        return this.createTime;
    }

    
    public String getDrones() {
        return this.drones;
    }

    
    public String getDrones_dictText() {
        return this.drones_dictText;
    }

    
    public String getFlyAreaExtent() {
        return this.flyAreaExtent;
    }

    
    public String getFlyAreaExtent_dictText() {
        return this.flyAreaExtent_dictText;
    }

    
    public String getFlyAreaLocate() {
        return this.flyAreaLocate;
    }

    
    public String getFlyEndTime() {
        return this.flyEndTime;
    }

    
    public String getFlyMaxHeight() {
        return this.flyMaxHeight;
    }

    
    public String getFlyMinHeight() {
        return this.flyMinHeight;
    }

    
    public String getFlyReason() {
        return this.flyReason;
    }

    
    public String getFlyReasonOther() {
        return this.flyReasonOther;
    }

    
    public String getFlyReason_dictText() {
        return this.flyReason_dictText;
    }

    
    public String getFlyStartTime() {
        return this.flyStartTime;
    }

    
    public String getId() {
        return this.id;
    }

    
    public String getLandingReportTime() {
        return this.landingReportTime;
    }

    
    public String getReply() {
        return this.reply;
    }

    
    public String getSafetyAgreement() {
        return this.safetyAgreement;
    }

    
    public String getSysOrgCode() {
        return this.sysOrgCode;
    }

    
    public String getTakeoffReportTime() {
        return this.takeoffReportTime;
    }

    
    public String getUpdateBy() {
        return this.updateBy;
    }

    
    public String getUpdateTime() {
        return this.updateTime;
    }

    
    /**
     * Setters store the argument unchanged; null and empty strings pass through.
     */
    public void setApprovalStatus(String approvalStatus) {
        this.approvalStatus = approvalStatus;
    }

    
    /**
     * Updates only the display twin; approvalStatus keeps its value.
     */
    public void setApprovalStatus_dictText(String approvalStatus_dictText) {
        this.approvalStatus_dictText = approvalStatus_dictText;
    }

    
    public void setApprovalTime(String approvalTime) {
        this.approvalTime = approvalTime;
    }

    
    public void setCreateBy(String createBy) {
        this.createBy = createBy;
    }

    
    public void setCreateBy_dictText(String createBy_dictText) {
        this.createBy_dictText = createBy_dictText;
    }

    
    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    
    public void setDrones(String drones) {
        this.drones = drones;
    }

    
    public void setDrones_dictText(String drones_dictText) {
        // Like the other _dictText setters, touches only its own field.
        this.drones_dictText = drones_dictText;
    }

    
    public void setFlyAreaExtent(String flyAreaExtent) {
        this.flyAreaExtent = flyAreaExtent;
    }

    
    public void setFlyAreaExtent_dictText(String flyAreaExtent_dictText) {
        this.flyAreaExtent_dictText = flyAreaExtent_dictText;
    }

    
    public void setFlyAreaLocate(String flyAreaLocate) {
        this.flyAreaLocate = flyAreaLocate;
    }

    
    public void setFlyEndTime(String flyEndTime) {
        this.flyEndTime = flyEndTime;
    }

    
    /**
     * Stored as text; a value below flyMinHeight is accepted.
     */
    public void setFlyMaxHeight(String flyMaxHeight) {
        this.flyMaxHeight = flyMaxHeight;
    }

    
    public void setFlyMinHeight(String flyMinHeight) {
        this.flyMinHeight = flyMinHeight;
    }

    
    public void setFlyReason(String flyReason) {
        this.flyReason = flyReason;
    }

    
    public void setFlyReasonOther(String flyReasonOther) {
        this.flyReasonOther = flyReasonOther;
    }

    
    public void setFlyReason_dictText(String flyReason_dictText) {
        this.flyReason_dictText = flyReason_dictText;
    }

    
    public void setFlyStartTime(String flyStartTime) {
        this.flyStartTime = flyStartTime;
    }

    
    public void setId(String id) {
        this.id = id;
    }

    
    /**
     * Stores the report time without comparing it to takeoffReportTime.
     */
    public void setLandingReportTime(String landingReportTime) {
        this.landingReportTime = landingReportTime;
    }

    
    public void setReply(String reply) {
        this.reply = reply;
    }

    
    public void setSafetyAgreement(String safetyAgreement) {
        this.safetyAgreement = safetyAgreement;
    }

    
    public void setSysOrgCode(String sysOrgCode) {
        this.sysOrgCode = sysOrgCode;
    }

    
    public void setTakeoffReportTime(String takeoffReportTime) {
        this.takeoffReportTime = takeoffReportTime;
    }

    
    public void setUpdateBy(String updateBy) {
        this.updateBy = updateBy;
    }

    
    /**
     * Last setter; zoneExtent has none, so code that copies a BrateRix through setters misses that
     * field.
     */
    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }
}
