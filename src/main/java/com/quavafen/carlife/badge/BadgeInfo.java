/*
 * Serializable badge carried with a service item: display type, text and whether selecting the
 * item clears it.
 */
package com.quavafen.carlife.badge;

import java.io.Serializable;

/**
 * 角标：type 1 红点，type 2 数字文本；clearOnSelect 表示选中后清除。
 */
public class BadgeInfo implements Serializable {

    private int type;
    private String text;
    private boolean clearOnSelect;
    // Set by BadgeManager: the owner's type, action and value.
    String key;

    public BadgeInfo(int type, String text, boolean clearOnSelect) {
        this.type = type;
        this.text = text;
        this.clearOnSelect = clearOnSelect;
    }

    public int getType() {
        return type;
    }

    public String getText() {
        return text;
    }

    public boolean isClearOnSelect() {
        return clearOnSelect;
    }
}
