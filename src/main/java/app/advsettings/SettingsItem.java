/*
 * Describes one settings row: a tag reported to listeners, icon and text resources, whether
 * tapping selects it, and an optional trailing button or switch. The button exists once
 * setButtonValue is called, since hasButton tests for a non-null value, and enableSwitch shows the
 * switch with its initial state. Both can be set, in which case the adapter shows only the button.
 */
package app.advsettings;

/**
 * 表示一项设置
 */
public class SettingsItem {
    private Integer tag;
    private Integer icon;
    private Integer text;
    private Boolean selectable      = false;
    private Integer buttonValue = null;
    private Boolean switchVisible   = false;
    private Boolean switchOn        = false;

    public SettingsItem(Integer tag, Integer icon, Integer text, boolean selectable) {
        this.tag = tag;
        this.icon = icon;
        this.text = text;
        this.selectable = selectable;
    }

    public void setButtonValue(int value) {
        this.buttonValue = value;
    }

    public Integer getButtonValue() {
        return buttonValue;
    }

    public boolean isSwitchOn() {
        return switchOn;
    }

    public Integer getIcon() {
        return icon;
    }

    public Integer getTag() {
        return tag;
    }

    public Integer getText() {
        return text;
    }

    public boolean hasButton() {
        return (buttonValue != null);
    }

    public boolean hasSwitch() {
        return switchVisible;
    }

    public boolean isSelectable() {
        return selectable;
    }

    public void enableSwitch(boolean on) {
        switchVisible = true;
        switchOn = on;
    }
}
