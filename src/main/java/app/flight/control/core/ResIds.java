package app.flight.control.core;

import com.meltelix.platform.flyControl.R;

/**
 * View ids of the zone map, about and settings screens.
 */
public final class ResIds {
    public static final int aboutItem = R.id.about_item;
    public static final int calendarSettingItem = R.id.calendar_setting_item;
    public static final int dateSelectorLayout = R.id.date_selector_layout;
    public static final int logoutItem = R.id.logout_item;
    public static final int messageSettingItem = R.id.message_setting_item;
    public static final int rvPeriods = R.id.rv_periods;
    public static final int storeItem = R.id.store_item;
    public static final int titleBar = R.id.title_bar;
    public static final int tvDate = R.id.tv_date;
    public static final int userAgreementItem = R.id.user_agreement_item;
    public static final int versionNameView = R.id.version_name_view;
}
