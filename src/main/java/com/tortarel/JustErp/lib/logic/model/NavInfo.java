package com.tortarel.JustErp.lib.logic.model;

import com.alibaba.fastjson.JSONObject;

/**
 * One row of a menu or pick list: text shown, value kept, and how the row is drawn (nav arrow,
 * separator, info text, selected mark, background colour).
 */
public class NavInfo {
    private String text;
    private String value;
    private String href;
    private String bgColor;
    private boolean nav;
    private boolean spt;
    private boolean info;
    private boolean selected;
    private JSONObject jsonObj;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getHref() {
        return href;
    }

    public String getBgColor() {
        return bgColor;
    }

    public boolean isNav() {
        return nav;
    }

    public void setNav(boolean nav) {
        this.nav = nav;
    }

    /**
     * A separator row, drawn without text.
     */
    public boolean isSpt() {
        return spt;
    }

    public void setSpt(boolean spt) {
        this.spt = spt;
    }

    public boolean isInfo() {
        return info;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * The menu definition the row was built from.
     */
    public JSONObject getJsonObj() {
        return jsonObj;
    }
}
