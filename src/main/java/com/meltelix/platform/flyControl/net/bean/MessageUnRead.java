package com.meltelix.platform.flyControl.net.bean;

/**
 * One unread approval message. No caller reads its fields, so none are declared.
 */
public class MessageUnRead {
}
