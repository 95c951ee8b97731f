/*
 * A process-wide singleton holding a list and a timestamp string, both null until set. The fields
 * are plain and unsynchronized, so readers get whatever reference was stored last.
 */
package com.ixrotix.coinnow.widget;

import org.json.JSONArray;

/**
 * The widget's last price list and when it arrived, kept for the process: WidgetProvider stores
 * each price-list answer here and WidgetService draws its rows from it.
 */
public final class WidgetState {
    public static final WidgetState instance = new WidgetState();

    private JSONArray list;
    /**
     * Kept exactly as given; nothing here parses or formats it.
     */
    private String updatedAt;

    private WidgetState() {
    }

    public JSONArray getList() {
        return list;
    }

    public void setList(JSONArray list) {
        this.list = list;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }
}
