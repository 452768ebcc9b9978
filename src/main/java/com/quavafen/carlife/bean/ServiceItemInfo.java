/*
 * Immutable service item that ServiceItemParser builds from the strings of one list entry plus an
 * optional badge.
 */
package com.quavafen.carlife.bean;

import com.quavafen.carlife.badge.BadgeInfo;

import java.io.Serializable;

/**
 * 服务项：主界面的 tab 或“我的”列表中的一项。value 是点击时的启动串。
 */
public class ServiceItemInfo implements Serializable {

    private String name;
    private String icon;
    /**
     * Read from the JSON key of the same name; the getter keeps the underscore.
     */
    private String af_icon;
    private String action;
    private String value;
    /**
     * Null when the entry had no badge object.
     */
    private BadgeInfo badge;

    /**
     * Stored as given; the parser passes empty strings, not null, for missing keys.
     */
    public ServiceItemInfo(String name, String icon, String af_icon, String action, String value,
            BadgeInfo badge) {
        this.name = name;
        this.icon = icon;
        this.af_icon = af_icon;
        this.action = action;
        this.value = value;
        this.badge = badge;
    }

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    public String getAf_icon() {
        return af_icon;
    }

    public String getAction() {
        return action;
    }

    public String getValue() {
        return value;
    }

    public BadgeInfo getBadge() {
        return badge;
    }
}
