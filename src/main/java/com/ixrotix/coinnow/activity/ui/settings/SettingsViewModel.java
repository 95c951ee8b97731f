/*
 * Holds the state of the sound settings screen: lists of sound item maps and lists of sound names
 * for alarm and continuous sounds, plus selected indexes for the alarm, alarm down and continuous
 * sounds. The getters return the lists themselves, so callers fill and change them in place, since
 * there are no list setters. The indexes start at 0 and are never checked against the size of any
 * list.
 */
package com.ixrotix.coinnow.activity.ui.settings;

import androidx.lifecycle.ViewModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class SettingsViewModel extends ViewModel {
    /**
     * Each item list is kept beside a name list of strings, and nothing here ties their lengths or
     * order together.
     */
    private List<Map<String, String>> continuousSoundItems = new ArrayList();
    private List<String> continuousSoundNames = new ArrayList();
    private int alarmSoundDownIndex;
    private List<Map<String, String>> alarmSoundItems = new ArrayList();
    private List<String> alarmSoundNames = new ArrayList();
    private int alarmSoundIndex;
    private int continuousSoundIndex;

    public final int getAlarmSoundIndex() {
        return this.alarmSoundIndex;
    }

    public final int getContinuousSoundIndex() {
        return this.continuousSoundIndex;
    }

    public final int getAlarmSoundDownIndex() {
        return this.alarmSoundDownIndex;
    }

    public final List<Map<String, String>> getContinuousSoundItems() {
        return this.continuousSoundItems;
    }

    public final List<String> getContinuousSoundNames() {
        return this.continuousSoundNames;
    }

    public final List<Map<String, String>> getAlarmSoundItems() {
        return this.alarmSoundItems;
    }

    public final List<String> getAlarmSoundNames() {
        return this.alarmSoundNames;
    }

    public final void setAlarmSoundIndex(int index) {
        this.alarmSoundIndex = index;
    }

    public final void setContinuousSoundIndex(int index) {
        this.continuousSoundIndex = index;
    }

    public final void setAlarmSoundDownIndex(int index) {
        this.alarmSoundDownIndex = index;
    }
}
