/*
 * An aircraft record of public string fields plus a boolean mark; being Serializable, it can
 * travel in a Bundle.
 */
package com.meltelix.platform.flyControl.net.bean;

import java.io.Serializable;

/**
 * One aircraft of the user. checked is not read from JSON and starts false; the pickers set it.
 */
public class UavBean implements Serializable {
    public boolean checked;
    public String id;
    public String model;
    public String name;
    public String serialNumber;
    public String vendor;
}
