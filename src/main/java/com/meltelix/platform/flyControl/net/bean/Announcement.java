/*
 * Message record holding twenty-three public String fields such as sender, content, category and
 * timing. Each field also has a getter and setter that only read or write it, so code may use
 * either route; nothing is parsed or validated, and times stay text.
 */
package com.meltelix.platform.flyControl.net.bean;

public class Announcement {
    public String busId;
    public String busType;
    /**
     * cancelTime, endTime, startTime and sendTime are independent strings; nothing here keeps
     * startTime before endTime.
     */
    public String cancelTime;
    public String createBy;
    public String createTime;
    /**
     * delFlag is a String, not a boolean, so tests against it compare text.
     */
    public String delFlag;
    public String endTime;
    public String id;
    public String msgAbstract;
    public String msgCategory;
    public String msgContent;
    /**
     * msgType and msgCategory are separate fields and are never derived from each other.
     */
    public String msgType;
    public String openPage;
    public String openType;
    /**
     * priority is text, so sorting by it is lexical unless a caller converts it.
     */
    public String priority;
    public String sendStatus;
    public String sendTime;
    public String sender;
    public String startTime;
    /**
     * Spelled titile here and in getTitile and setTitile; a mapper matching by name sees this
     * spelling.
     */
    public String titile;
    public String updateBy;
    public String updateTime;
    public String userIds;

    
    /**
     * Getters return the stored reference, which is null until set.
     */
    public String getBusId() {
        return this.busId;
    }

    
    public String getBusType() {
        return this.busType;
    }

    
    public String getCancelTime() {
        return this.cancelTime;
    }

    
    public String getCreateBy() {
        return this.createBy;
    }

    
    /**
     * Times come back exactly as stored; no format is enforced.
     */
    public String getCreateTime() {
        return this.createTime;
    }

    
    public String getDelFlag() {
        return this.delFlag;
    }

    
    public String getEndTime() {
        return this.endTime;
    }

    
    public String getId() {
        return this.id;
    }

    
    public String getMsgAbstract() {
        return this.msgAbstract;
    }

    
    public String getMsgCategory() {
        return this.msgCategory;
    }

    
    public String getMsgContent() {
        return this.msgContent;
    }

    
    public String getMsgType() {
        return this.msgType;
    }

    
    public String getOpenPage() {
        return this.openPage;
    }

    
    public String getOpenType() {
        return this.openType;
    }

    
    public String getPriority() {
        return this.priority;
    }

    
    public String getSendStatus() {
        return this.sendStatus;
    }

    
    public String getSendTime() {
        return this.sendTime;
    }

    
    public String getSender() {
        return this.sender;
    }

    
    public String getStartTime() {
        return this.startTime;
    }

    
    public String getTitile() {
        return this.titile;
    }

    
    public String getUpdateBy() {
        return this.updateBy;
    }

    
    public String getUpdateTime() {
        return this.updateTime;
    }

    
    public String getUserIds() {
        return this.userIds;
    }

    
    /**
     * Setters assign without copies or checks, so null and empty strings are stored as given.
     */
    public void setBusId(String busId) {
        this.busId = busId;
    }

    
    public void setBusType(String busType) {
        this.busType = busType;
    }

    
    public void setCancelTime(String cancelTime) {
        this.cancelTime = cancelTime;
    }

    
    public void setCreateBy(String createBy) {
        this.createBy = createBy;
    }

    
    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    
    public void setDelFlag(String delFlag) {
        this.delFlag = delFlag;
    }

    
    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    
    public void setId(String id) {
        this.id = id;
    }

    
    public void setMsgAbstract(String msgAbstract) {
        this.msgAbstract = msgAbstract;
    }

    
    public void setMsgCategory(String msgCategory) {
        this.msgCategory = msgCategory;
    }

    
    public void setMsgContent(String msgContent) {
        this.msgContent = msgContent;
    }

    
    public void setMsgType(String msgType) {
        this.msgType = msgType;
    }

    
    public void setOpenPage(String openPage) {
        this.openPage = openPage;
    }

    
    public void setOpenType(String openType) {
        this.openType = openType;
    }

    
    public void setPriority(String priority) {
        this.priority = priority;
    }

    
    public void setSendStatus(String sendStatus) {
        this.sendStatus = sendStatus;
    }

    
    public void setSendTime(String sendTime) {
        this.sendTime = sendTime;
    }

    
    public void setSender(String sender) {
        this.sender = sender;
    }

    
    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    
    /**
     * Keeps the titile spelling so it pairs with getTitile.
     */
    public void setTitile(String titile) {
        this.titile = titile;
    }

    
    public void setUpdateBy(String updateBy) {
        this.updateBy = updateBy;
    }

    
    /**
     * updateTime and updateBy change only through their own setters or fields, never as a side
     * effect of other setters.
     */
    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    
    /**
     * Replaces the whole userIds string; nothing is merged.
     */
    public void setUserIds(String userIds) {
        this.userIds = userIds;
    }
}
