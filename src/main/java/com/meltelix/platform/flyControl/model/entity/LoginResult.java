/*
 * Login reply: a token, the user's UserInfo and a pilot-verified flag.
 */
package com.meltelix.platform.flyControl.model.entity;

import com.meltelix.platform.flyControl.net.bean.UserInfo;

public class LoginResult {
    public boolean pilotIsVerified;
    public String token;
    public UserInfo userInfo;
}
