/*
 * Mutable description of one tool entry: a name, an icon and a background color, an on/off state,
 * a preference key paired with that state, and whether editing is allowed.
 */
package com.drademex.onetouch.model;

public class ToolOption {

    private String name;
    private int icon;
    private boolean state;
    private String statePreferenceKey;
    private boolean isEditingEnabled;
    private int backgroundColor;

    /**
     * Background color comes third, ahead of state, unlike the field order; icon and background
     * color are both ints, so swapping them still compiles.
     */
    public ToolOption(String name, int icon, int backgroundColor, boolean state, String statePreferenceKey, boolean isEditingEnabled) {
        this.name = name;
        this.icon = icon;
        this.backgroundColor= backgroundColor;
        this.state = state;
        this.statePreferenceKey = statePreferenceKey;
        this.isEditingEnabled = isEditingEnabled;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    /**
     * Returns only the in-memory value; nothing in this class reads or writes the preference named
     * by statePreferenceKey.
     */
    public boolean isState() {
        return state;
    }

    public void setState(boolean state) {
        this.state = state;
    }

    public String getStatePreferenceKey() {
        return statePreferenceKey;
    }

    public void setStatePreferenceKey(String statePreferenceKey) {
        this.statePreferenceKey = statePreferenceKey;
    }

    public boolean isEditingEnabled() {
        return isEditingEnabled;
    }

    public void setEditingEnabled(boolean editingEnabled) {
        isEditingEnabled = editingEnabled;
    }

    @Override
    public String toString() {
        return "ToolOption{" +
                "name='" + name + '\'' +
                ", icon=" + icon +
                ", state=" + state +
                ", statePreferenceKey='" + statePreferenceKey + '\'' +
                ", isEditingEnabled=" + isEditingEnabled +
                ", backgroundColor=" + backgroundColor +
                '}';
    }
}
