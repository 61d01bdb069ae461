/*
 * Holds startHour and endHour strings plus a list of PeriodItem rounds.
 */
package com.meltelix.platform.flyControl.net.bean;

import java.util.List;

public class FlyTimeInfo {
    public String endHour;
    public List<PeriodItem> rounds;
    public String startHour;
}
