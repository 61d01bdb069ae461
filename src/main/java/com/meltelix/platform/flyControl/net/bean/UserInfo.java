/*
 * Public profile fields, with the pilot certification nested as a UavPilot.
 */
package com.meltelix.platform.flyControl.net.bean;

/**
 * The signed-in user's profile. pilotIsVerified is a Boolean that is null until the login result
 * or the stored user supplies it.
 */
public class UserInfo {
    public String avatar;
    public String birthday;
    public String id;
    public String nickName;
    public String phone;
    /**
     * Unboxing it while null throws, so test for null before using it as a boolean.
     */
    public Boolean pilotIsVerified;
    public String sex;
    public String signature;
    public UavPilot uavPilot;
    public String username;
}
