/*
 * Immutable title, content and icon triple: the constructor fixes all three fields and the class
 * offers only getters.
 */
package com.meltelix.platform.flyControl.model.entity;

public final class WeatherDetailBean {
    private final String content;
    private final int icon;
    private final String title;

    /**
     * Argument order is title, content, icon, which differs from the field declaration order.
     */
    public WeatherDetailBean(String title, String content, int icon) {
        this.title = title;
        this.content = content;
        this.icon = icon;
    }

    public final String getContent() {
        return this.content;
    }

    public final int getIcon() {
        return this.icon;
    }

    public final String getTitle() {
        return this.title;
    }
}
