/*
 * Five public string fields with no methods; each stays null until a parser or caller sets it.
 */
package com.meltelix.platform.flyControl.net.bean;

/**
 * The pilot certification of a user. approveStatus is "new" while under review, then "pass" or
 * "reject".
 */
public class UavPilot {
    public String approveStatus;
    public String company;
    public String idCardNo;
    public String realName;
    public String uavLicenseNumber;
}
